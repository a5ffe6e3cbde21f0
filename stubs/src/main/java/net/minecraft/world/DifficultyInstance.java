// Stand-in for Minecraft 1.20.1's DifficultyInstance (net.minecraft.world): passed to Mob spawn finalising.
package net.minecraft.world;

public class DifficultyInstance {
}
