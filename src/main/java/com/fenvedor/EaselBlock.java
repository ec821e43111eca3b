/*
 * Defines a placeable easel that holds either one banner or a set of canvas tiles, stored in its
 * EaselBlockEntity. Right-clicks are routed by the held item: banners and canvas items are placed
 * at the spot computed by EaselBlockEntity.hitFor, a canvas bundle restores a saved set, and a
 * sneaking empty hand takes the contents back as a banner or as a new bundle. Breaking the block
 * in survival drops the easel together with its contents in the same form. Client calls return
 * early, and all inventory, sound and block entity changes run on the server.
 */
package com.fenvedor;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class EaselBlock extends BaseEntityBlock {
    public static final MapCodec<EaselBlock> CODEC = simpleCodec(EaselBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Outline shapes are three blocks wide (-16 to 32 pixels) and 56 pixels tall. Each is a
     * 3-pixel slab along the edge named by FACING, which placement turns toward the player.
     */
    private static final VoxelShape NORTH_SHAPE = Block.box(-16.0D, 0.0D, -1.0D, 32.0D, 56.0D, 2.0D);
    private static final VoxelShape SOUTH_SHAPE = Block.box(-16.0D, 0.0D, 14.0D, 32.0D, 56.0D, 17.0D);
    private static final VoxelShape WEST_SHAPE = Block.box(-1.0D, 0.0D, -16.0D, 2.0D, 56.0D, 32.0D);
    private static final VoxelShape EAST_SHAPE = Block.box(14.0D, 0.0D, -16.0D, 17.0D, 56.0D, 32.0D);
    /**
     * Collision uses only a small central post, 10 by 24 by 10 pixels, regardless of facing, far
     * smaller than the outline.
     */
    private static final VoxelShape COLLISION_SHAPE = Block.box(3.0D, 0.0D, 3.0D, 13.0D, 24.0D, 13.0D);

    public EaselBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EaselBlockEntity(pos, state);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces the placing player: a player looking north places an easel facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Requires a sturdy top face on the block directly below.
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Any value other than the three listed uses the north shape.
        return switch (state.getValue(FACING)) {
            case SOUTH -> SOUTH_SHAPE;
            case WEST -> WEST_SHAPE;
            case EAST -> EAST_SHAPE;
            default -> NORTH_SHAPE;
        };
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return COLLISION_SHAPE;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected ItemInteractionResult useItemOn(
            ItemStack stack,
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hitResult
    ) {
        // Without the expected block entity, vanilla handling takes over.
        if (!(level.getBlockEntity(pos) instanceof EaselBlockEntity easel)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        // Computed on both sides from the clicked position. Banner and canvas placement both need
        // a non-null hit.
        EaselBlockEntity.Hit hit = EaselBlockEntity.hitFor(state, pos, hitResult.getLocation());
        // Banners only go on an empty easel. The hit gates this branch but is not passed on. If
        // setBanner fails, CONSUME ends the click without using the item. Creative players keep
        // their banner.
        if (stack.getItem() instanceof BannerItem && easel.isEmpty() && hit != null) {
            if (level.isClientSide()) {
                return ItemInteractionResult.SUCCESS;
            }
            if (easel.setBanner(stack)) {
                if (!player.getAbilities().instabuild) stack.shrink(1);
                level.playSound(null, pos, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.75F, 1.0F);
                return ItemInteractionResult.SUCCESS;
            }
            return ItemInteractionResult.CONSUME;
        }

        // While a banner is shown, canvas items are swallowed here so they cannot be placed
        // alongside it.
        if (easel.hasBanner() && stack.is(FenveDor.CANVAS_ITEM.get())) {
            return ItemInteractionResult.CONSUME;
        }

        if (stack.is(FenveDor.CANVAS_ITEM.get()) && hit != null) {
            if (level.isClientSide()) {
                return ItemInteractionResult.SUCCESS;
            }
            // setTileNearHit takes the hit. If it fails, the item is kept and CONSUME stops
            // further handling.
            if (easel.setTileNearHit(hit, EaselBlockEntity.Tile.fromCanvasItem(stack))) {
                if (!player.getAbilities().instabuild) stack.shrink(1);
                level.playSound(null, pos, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.75F, 1.0F);
                return ItemInteractionResult.SUCCESS;
            }
            return ItemInteractionResult.CONSUME;
        }

        if (stack.is(FenveDor.CANVAS_BUNDLE.get()) && easel.isEmpty()) {
            CanvasBundleItem.BundleData data = CanvasBundleItem.read(stack);
            // Checked before the client shortcut, so both sides pass an unreadable bundle on to
            // default handling in the same way.
            if (data == null) {
                return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
            }
            if (level.isClientSide()) {
                return ItemInteractionResult.SUCCESS;
            }
            // Only reached when the easel is empty. The item is used only if loadBundle succeeds.
            if (easel.loadBundle(data)) {
                if (!player.getAbilities().instabuild) stack.shrink(1);
                level.playSound(null, pos, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.75F, 0.9F);
                return ItemInteractionResult.SUCCESS;
            }
            return ItemInteractionResult.CONSUME;
        }

        // Sneaking with an empty hand takes everything back. A banner comes off alone; otherwise
        // the tiles leave as one bundle. The bundle data is taken and handed over before
        // clearTiles runs, and in this branch a creative player also receives it.
        if (stack.isEmpty() && player.isShiftKeyDown() && !easel.isEmpty()) {
            if (level.isClientSide()) {
                return ItemInteractionResult.SUCCESS;
            }
            if (easel.hasBanner()) {
                ItemStack bannerStack = easel.removeBannerStack();
                if (!bannerStack.isEmpty()) {
                    giveOrDrop(level, pos, player, bannerStack);
                }
                level.playSound(null, pos, SoundEvents.WOOL_BREAK, SoundSource.BLOCKS, 0.75F, 1.1F);
                return ItemInteractionResult.SUCCESS;
            }
            CanvasBundleItem.BundleData bundleData = easel.createBundleData();
            // Null bundle data leaves the tiles in place, and CONSUME ends the click.
            if (bundleData == null) {
                return ItemInteractionResult.CONSUME;
            }
            giveOrDrop(level, pos, player, CanvasBundleItem.createStack(bundleData));
            easel.clearTiles();
            level.playSound(null, pos, SoundEvents.WOOL_BREAK, SoundSource.BLOCKS, 0.75F, 1.1F);
            return ItemInteractionResult.SUCCESS;
        }

        // An empty hand without sneaking only shows the pickup hint on the action bar, sent from
        // the server.
        if (stack.isEmpty() && !easel.isEmpty()) {
            if (!level.isClientSide()) {
                player.displayClientMessage(Component.translatable("message.fenvedor.easel_pickup_hint"), true);
            }
            return ItemInteractionResult.CONSUME;
        }

        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            BlockHitResult hitResult
    ) {
        // Mirrors the empty-hand branches of useItemOn. A missing block entity or an empty easel
        // passes so that normal block use continues.
        if (!(level.getBlockEntity(pos) instanceof EaselBlockEntity easel)) {
            return InteractionResult.PASS;
        }
        if (easel.isEmpty()) {
            return InteractionResult.PASS;
        }
        if (!player.isShiftKeyDown()) {
            if (!level.isClientSide()) {
                player.displayClientMessage(Component.translatable("message.fenvedor.easel_pickup_hint"), true);
            }
            return InteractionResult.CONSUME;
        }
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        if (easel.hasBanner()) {
            ItemStack bannerStack = easel.removeBannerStack();
            if (!bannerStack.isEmpty()) {
                giveOrDrop(level, pos, player, bannerStack);
            }
            level.playSound(null, pos, SoundEvents.WOOL_BREAK, SoundSource.BLOCKS, 0.75F, 1.1F);
            return InteractionResult.SUCCESS;
        }

        CanvasBundleItem.BundleData bundleData = easel.createBundleData();
        if (bundleData == null) {
            return InteractionResult.CONSUME;
        }
        // Unlike the sneak branch in useItemOn, creative players get no bundle here, yet the tiles
        // are still cleared below.
        if (!player.getAbilities().instabuild) {
            ItemStack bundle = CanvasBundleItem.createStack(bundleData);
            if (!player.getInventory().add(bundle)) {
                popResource(level, pos, bundle);
            }
        }

        easel.clearTiles();
        level.playSound(null, pos, SoundEvents.WOOL_BREAK, SoundSource.BLOCKS, 0.75F, 1.1F);
        return InteractionResult.SUCCESS;
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        // Pick-block yields a plain easel item without its contents.
        return new ItemStack(FenveDor.EASEL_ITEM.get());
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
        // Survival breaks only: drops the easel item, then either the banner or the tiles packed
        // as one bundle, never both, because the banner branch returns early. In creative this
        // method drops nothing.
        if (!level.isClientSide() && !player.getAbilities().instabuild) {
            popResource(level, pos, new ItemStack(FenveDor.EASEL_ITEM.get()));
            if (blockEntity instanceof EaselBlockEntity easel) {
                if (easel.hasBanner()) {
                    ItemStack bannerStack = easel.removeBannerStack();
                    if (!bannerStack.isEmpty()) {
                        popResource(level, pos, bannerStack);
                    }
                    return;
                }
                CanvasBundleItem.BundleData bundleData = easel.createBundleData();
                if (bundleData != null) {
                    popResource(level, pos, CanvasBundleItem.createStack(bundleData));
                }
            }
        }
    }

    /**
     * Tries the inventory first. If add returns false, the stack is popped into the world at the
     * easel's position.
     */
    private static void giveOrDrop(Level level, BlockPos pos, Player player, ItemStack stack) {
        if (!player.getInventory().add(stack)) {
            popResource(level, pos, stack);
        }
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Keeps the facing consistent when the block state is rotated, so the outline shape
        // rotates with it.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Registers FACING. The constructor's default state and every setValue call on FACING rely
        // on it.
        builder.add(FACING);
    }
}
