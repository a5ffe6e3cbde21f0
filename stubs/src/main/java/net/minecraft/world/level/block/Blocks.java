// Stand-in for Minecraft 1.20.1's Blocks (net.minecraft.world.level.block): the blocks westeros_core names.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block("minecraft:air");
    /** enchanting_table */
    public static final Block f_50201_ = new Block("minecraft:enchanting_table");
    public static final CropBlock WHEAT = new CropBlock("minecraft:wheat");

    private Blocks() {}
}
