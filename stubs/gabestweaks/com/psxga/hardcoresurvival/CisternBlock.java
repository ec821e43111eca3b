// Stand-in for Gabe's Tweaks (com.psxga.hardcoresurvival): the cistern block, with the water "level" 0 to 3 the mod reads by name.
package com.psxga.hardcoresurvival;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CisternBlock extends Block {
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 3);

    public CisternBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }
}
