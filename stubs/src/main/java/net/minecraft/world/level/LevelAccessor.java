// Stand-in for Minecraft 1.20.1's LevelAccessor (net.minecraft.world.level): what block events see of a level.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor {
    /** isClientSide */
    boolean m_5776_();
    /** getBlockState */
    BlockState m_8055_(BlockPos pos);
}
