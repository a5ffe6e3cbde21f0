// Stand-in for Minecraft 1.20.1's TooltipFlag (net.minecraft.world.item).
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
