// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.FallingBlock (plain: falls two ticks after it is placed or loses its support).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlock extends Block implements Fallable {
    public FallingBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {
        level.scheduleTick(pos, this, 2);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        level.scheduleTick(pos, this, 2);
        return state;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Vanilla also lets a block on the lowest layer fall (y equal to the minimum build
        // height), but this stub needs y to be above it.
        if (level.getBlockState(pos.below()).canBeReplaced() && pos.getY() > level.getMinBuildHeight()) {
            falling(FallingBlockEntity.fall(level, pos, state));
        }
    }

    protected void falling(FallingBlockEntity entity) {
    }
}
