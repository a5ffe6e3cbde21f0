// Stand-in for Minecraft 1.20.1's SpawnGroupData (net.minecraft.world.entity): Mob spawn-group marker.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
