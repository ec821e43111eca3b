// Stand-in for Copycats+ (com.copycatsplus.copycats): foundation.CopycatFacingBlock, a horizontal-facing copycat (the mod reads "facing" by name).
package com.copycatsplus.copycats.foundation;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public abstract class CopycatFacingBlock extends HorizontalDirectionalBlock {
    protected CopycatFacingBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
}
