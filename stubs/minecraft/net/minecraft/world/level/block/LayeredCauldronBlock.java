// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.LayeredCauldronBlock (plain: a water cauldron holding 1 to 3 levels).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LayeredCauldronBlock extends CauldronBlock {
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 1, 3);

    public LayeredCauldronBlock(Properties properties) {
        // Takes only properties; the game's constructor also takes precipitation and cauldron
        // interactions.
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }
}
