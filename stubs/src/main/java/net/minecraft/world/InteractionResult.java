// Stand-in for Minecraft 1.20.1's InteractionResult (net.minecraft.world).
package net.minecraft.world;

public enum InteractionResult { SUCCESS, CONSUME, PASS, FAIL }
