package com.fenvedor;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * One canvas tile hung on a wall. FACING points away from the wall and names the one paintable
 * face, whose paint the block entity mirrors; the block entity renderer draws the whole tile.
 */
public class CanvasBlock extends BaseEntityBlock {
    public static final MapCodec<CanvasBlock> CODEC = simpleCodec(CanvasBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * A slab one sixteenth thick against the wall behind, matching the slab the renderer draws.
     */
    private static final VoxelShape NORTH_SHAPE = Block.box(0.0D, 0.0D, 15.0D, 16.0D, 16.0D, 16.0D);
    /**
     * Each slab is NORTH_SHAPE turned so that it lies against the wall opposite FACING.
     */
    private static final VoxelShape SOUTH_SHAPE = Block.box(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 1.0D);
    private static final VoxelShape WEST_SHAPE = Block.box(15.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
    private static final VoxelShape EAST_SHAPE = Block.box(0.0D, 0.0D, 0.0D, 1.0D, 16.0D, 16.0D);

    public CanvasBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    public static boolean isPaintableFace(BlockState state, Direction face) {
        // Only the face equal to FACING takes paint; the other five never do.
        return state.getValue(FACING) == face;
    }

    /**
     * Canvases join up, down and sideways within their wall plane, never toward or away from the
     * wall.
     */
    public static Direction[] connectionDirections(Direction facing) {
        // Facing north, this gives UP, DOWN, EAST and WEST.
        return new Direction[] {Direction.UP, Direction.DOWN, facing.getClockWise(), facing.getCounterClockWise()};
    }

    public static boolean connectsToCanvas(BlockGetter level, BlockPos pos, Direction facing) {
        BlockState state = level.getBlockState(pos);
        // Joins only canvases on the same wall plane; one on a perpendicular wall never connects.
        return state.getBlock() instanceof CanvasBlock && state.getValue(FACING) == facing;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CanvasBlockEntity(pos, state);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Only walls take a canvas; it faces out of the clicked side.
        Direction face = context.getClickedFace();
        // Returning null refuses placement on floors and ceilings.
        return face.getAxis().isHorizontal() ? defaultBlockState().setValue(FACING, face) : null;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        // The support is the block behind the canvas, and its face toward the canvas must be
        // sturdy. Facing north, that is the north face of the block to the south.
        BlockPos support = pos.relative(facing.getOpposite());
        return level.getBlockState(support).isFaceSturdy(level, support, facing);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (state.getValue(FACING)) {
            case SOUTH -> SOUTH_SHAPE;
            case WEST -> WEST_SHAPE;
            case EAST -> EAST_SHAPE;
            // FACING is horizontal only, so this arm is always NORTH.
            default -> NORTH_SHAPE;
        };
    }

    /**
     * Paint carried by a placed canvas item goes into the world data, which draws it. It is
     * mirrored when the canvas now faces a wall whose u axis runs the other way for the viewer.
     */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Runs only on the server and only when the canvas holds paint.
        if (!(level instanceof ServerLevel serverLevel) || !(level.getBlockEntity(pos) instanceof CanvasBlockEntity canvas)
                || canvas.isPaintEmpty()) {
            return;
        }
        Direction facing = state.getValue(FACING);
        // A canvas with no saved facing counts as already facing this way, so its paint is not
        // mirrored.
        Direction savedFacing = canvas.savedFacing() == null ? facing : canvas.savedFacing();
        CanvasBundleItem.TileData[] tiles = {new CanvasBundleItem.TileData(canvas.frameBlockId(), canvas.copyPixels())};
        // The single tile is wrapped as a 1x1 bundle to reuse the bundle's facing transform.
        int[] pixels = new CanvasBundleItem.BundleData(1, 1, savedFacing, tiles).tileForFacing(0, 0, facing).copyPixels();
        canvas.setPixels(pixels);
        // The block entity, the world data and the tracking clients all get the same transformed
        // pixels.
        PaintedWorldData.get(serverLevel).setFace(pos, facing, pixels);
        PacketDistributor.sendToPlayersTrackingChunk(serverLevel, new ChunkPos(pos), new PaintFacePayload(pos, facing, pixels));
    }

    @Override
    public void playerDestroy(
            Level level,
            Player player,
            BlockPos pos,
            BlockState state,
            BlockEntity blockEntity,
            ItemStack tool
    ) {
        // The dropped canvas keeps its frame, paint and facing; creative breaking drops nothing.
        if (!level.isClientSide() && !player.getAbilities().instabuild) {
            // A fresh canvas item is dropped; the block entity's frame, paint and facing are
            // copied only when it is present.
            ItemStack stack = new ItemStack(FenveDor.CANVAS_ITEM.get());
            if (blockEntity instanceof CanvasBlockEntity canvas) {
                canvas.saveToItem(stack, level.registryAccess());
            }
            popResource(level, pos, stack);
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
}
