// Stand-in for Minecraft 1.20.1's UseAnim (net.minecraft.world.item).
package net.minecraft.world.item;

public enum UseAnim { NONE, EAT, DRINK }
