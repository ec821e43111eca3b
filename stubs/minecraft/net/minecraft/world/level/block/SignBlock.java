// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.SignBlock (plain, written from the mod's calls).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public abstract class SignBlock extends BaseEntityBlock {
    /**
     * In the game, SignBlock has no ROTATION property and leaves getYRotationDegrees abstract;
     * standing signs supply both.
     */
    public static final IntegerProperty ROTATION = BlockStateProperties.ROTATION_16;

    protected SignBlock(Properties properties) {
        super(properties);
    }

    public float getYRotationDegrees(BlockState state) {
        return state.getValue(ROTATION) * 22.5F;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SignBlockEntity(pos, state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ROTATION);
    }
}
