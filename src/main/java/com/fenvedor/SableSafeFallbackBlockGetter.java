/*
 * A BlockGetter that reports air at every position, with no block entities and with air's fluid
 * state; one shared instance serves all callers.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public final class SableSafeFallbackBlockGetter implements BlockGetter {
    private static final SableSafeFallbackBlockGetter INSTANCE = new SableSafeFallbackBlockGetter();
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();

    private SableSafeFallbackBlockGetter() {}

    public static BlockGetter instance() {
        return INSTANCE;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return null;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return AIR;
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return AIR.getFluidState();
    }

    /**
     * A height of 384 from a minimum of -64 gives the fixed build range -64 through 319, whatever
     * level the caller is in.
     */
    @Override
    public int getHeight() {
        return 384;
    }

    @Override
    public int getMinBuildHeight() {
        return -64;
    }
}
