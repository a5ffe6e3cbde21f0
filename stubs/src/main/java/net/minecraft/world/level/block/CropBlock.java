// Stand-in for Minecraft 1.20.1's CropBlock (net.minecraft.world.level.block): a block whose state carries an age.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class CropBlock extends Block {
    public CropBlock(String name) { super(name); }

    public int getMaxAge() { return 7; }

    /** isMaxAge */
    public boolean m_52307_(BlockState state) { return state.age() >= getMaxAge(); }

    /** growCrops: ages the crop by 2 to 5 stages (capped) and stores the new state. */
    public void m_52263_(Level level, BlockPos pos, BlockState state) {
        int age = Math.min(getMaxAge(), state.age() + 2 + level.f_46441_.m_188503_(4));
        level.setBlock(pos, state.withAge(age));
    }
}
