// Stand-in for Copycats+ (com.copycatsplus.copycats): content.copycat.slope_layer.CopycatSlopeLayerBlock (matched by its class name; 1 to 8 layers).
package com.copycatsplus.copycats.content.copycat.slope_layer;

import com.copycatsplus.copycats.foundation.CopycatFacingBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CopycatSlopeLayerBlock extends CopycatFacingBlock {
    public static final IntegerProperty LAYERS = IntegerProperty.create("layers", 1, 8);

    public CopycatSlopeLayerBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LAYERS);
    }
}
