// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.ConcretePowderBlock (plain, written from the mod's calls: sets into concrete beside water).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class ConcretePowderBlock extends FallingBlock {
    private final Block concrete;

    public ConcretePowderBlock(Block concrete, Properties properties) {
        super(properties);
        this.concrete = concrete;
    }

    @Override
    public void onLand(Level level, BlockPos pos, BlockState fallingState, BlockState landedOn, FallingBlockEntity entity) {
        if (landedOn.getFluidState().is(FluidTags.WATER) || touchesLiquid(level, pos)) level.setBlock(pos, concrete.defaultBlockState(), UPDATE_ALL);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        BlockGetter level = context.getLevel();
        return level.getBlockState(pos).getFluidState().is(FluidTags.WATER) || touchesLiquid(level, pos) ? concrete.defaultBlockState() : super.getStateForPlacement(context);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return touchesLiquid(level, pos) ? concrete.defaultBlockState() : super.updateShape(state, direction, neighbor, level, pos, neighborPos);
    }

    private static boolean touchesLiquid(BlockGetter level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos side = pos.relative(direction);
            BlockState state = level.getBlockState(side);
            if (direction != Direction.DOWN && state.getFluidState().is(FluidTags.WATER) && !state.isFaceSturdy(level, side, direction.getOpposite())) return true;
        }
        return false;
    }
}
