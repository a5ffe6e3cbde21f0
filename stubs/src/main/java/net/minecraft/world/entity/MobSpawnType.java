// Stand-in for Minecraft 1.20.1's MobSpawnType (net.minecraft.world.entity).
package net.minecraft.world.entity;

public enum MobSpawnType { COMMAND }
