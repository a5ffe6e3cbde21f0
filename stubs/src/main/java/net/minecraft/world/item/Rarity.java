// Stand-in for Minecraft 1.20.1's Rarity (net.minecraft.world.item).
package net.minecraft.world.item;

public enum Rarity { COMMON, UNCOMMON, RARE, EPIC }
