// Stand-in for Minecraft 1.20.1's BlockState (net.minecraft.world.level.block.state): a block plus its age property.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

/**
 * Unlike Minecraft's, this state holds only a block and an age, and it compares by value rather
 * than by instance.
 */
public final class BlockState {
    private final Block block;
    private final int age;

    public BlockState(Block block, int age) { this.block = block; this.age = age; }

    /** getBlock */
    public Block m_60734_() { return block; }
    /** is */
    public boolean m_60713_(Block b) { return block == b; }

    public int age() { return age; }
    public BlockState withAge(int a) { return new BlockState(block, a); }

    @Override public boolean equals(Object o) { return o instanceof BlockState s && s.block == block && s.age == age; }
    @Override public int hashCode() { return block.hashCode() * 31 + age; }
    @Override public String toString() { return age == 0 ? block.toString() : block + "[age=" + age + "]"; }
}
