// Stand-in for Minecraft 1.20.1's Enemy (net.minecraft.world.entity.monster): marks hostile mobs.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
