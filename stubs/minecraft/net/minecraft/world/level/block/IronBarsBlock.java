// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.IronBarsBlock (plain: glass panes; sides join other panes and sturdy faces).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The pane shapes and side joining match vanilla, except that vanilla panes also join walls and
 * ignore the sturdy faces of certain blocks.
 */
public class IronBarsBlock extends Block {
    private static final Direction[] SIDES = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    public IronBarsBlock(Properties properties) {
        super(properties);
        BlockState state = defaultBlockState().setValue(BlockStateProperties.WATERLOGGED, false);
        for (Direction side : SIDES) state = state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(side), false);
        registerDefaultState(state);
    }

    private static boolean attachesTo(BlockGetter level, BlockPos pos, Direction side) {
        BlockState state = level.getBlockState(pos);
        return state.getBlock() instanceof IronBarsBlock || state.isFaceSturdy(level, pos, side.getOpposite());
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Vanilla also sets waterlogged from the fluid at the clicked position, but placement here
        // always leaves it false.
        BlockState state = defaultBlockState();
        BlockPos pos = context.getClickedPos();
        for (Direction side : SIDES) state = state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(side), attachesTo(context.getLevel(), pos.relative(side), side));
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return direction.getAxis().isHorizontal() ? state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(direction), attachesTo(level, neighborPos, direction)) : state;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape shape = box(7, 0, 7, 9, 16, 9);
        for (Direction side : SIDES) {
            int x = side.getStepX() * 8 + 8, z = side.getStepZ() * 8 + 8;
            if (state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(side))) shape = Shapes.or(shape, box(Math.min(x, 7), 0, Math.min(z, 7), Math.max(x, 9), 16, Math.max(z, 9)));
        }
        return shape;
    }

    @Override
    protected boolean skipRendering(BlockState state, BlockState neighbor, Direction side) {
        if (!neighbor.is(this)) return false;
        return !side.getAxis().isHorizontal() || state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(side)) && neighbor.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(side.getOpposite()));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        for (Direction side : SIDES) builder.add(PipeBlock.PROPERTY_BY_DIRECTION.get(side));
        builder.add(BlockStateProperties.WATERLOGGED);
    }
}
