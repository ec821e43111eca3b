/*
 * Turns a player's click on the palette's top into one of ten circular color wells or a central
 * water well, then acts on that well according to the item used. The hit point is converted to
 * block-local x/z, and each north-facing well circle is rotated by FACING before being tested. A
 * brush loads a well's color, dye mixes into a well through PaintPaletteBlockEntity, bone meal
 * turns a well's color into a pigment item, and the water well clears a brush. Changes happen on
 * the server, while the client branches return SUCCESS early. Breaking or picking the block copies
 * the stored wells into the item, but only when any well holds a color.
 */
package com.fenvedor;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class PaintPaletteBlock extends BaseEntityBlock {
    public static final MapCodec<PaintPaletteBlock> CODEC = simpleCodec(PaintPaletteBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    /**
     * Pixel boxes on a 0–16 grid: a 14×14 tray top from y 11 to 14, a 4×4 post and a 10×10 base.
     * All three are centred, so the same shape fits every facing.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(1.0, 11.0, 1.0, 15.0, 14.0, 15.0),
            Block.box(6.0, 2.0, 6.0, 10.0, 11.0, 10.0),
            Block.box(3.0, 0.0, 3.0, 13.0, 2.0, 13.0));

    /**
     * Well centres are fractions of the block for a north-facing palette, with five wells near low
     * z and five near high z. The array index is the slot number in the block entity, so
     * reordering the array moves colors between wells. Adjacent circles don't overlap: for
     * example, (0.18, 0.25) and (0.34, 0.18) are about 0.175 apart, more than twice the 0.085
     * radius.
     */
    private static final WellSpot[] COLOR_WELLS = {
            new WellSpot(0.18, 0.25, 0.085), new WellSpot(0.34, 0.18, 0.085), new WellSpot(0.50, 0.16, 0.085),
            new WellSpot(0.66, 0.18, 0.085), new WellSpot(0.82, 0.25, 0.085), new WellSpot(0.18, 0.65, 0.085),
            new WellSpot(0.34, 0.78, 0.085), new WellSpot(0.50, 0.82, 0.085), new WellSpot(0.66, 0.78, 0.085),
            new WellSpot(0.82, 0.65, 0.085)
    };
    /**
     * It sits at the centre, so every rotation in orientedSpot leaves it at (0.5, 0.5). It is at
     * least 0.34 from any color well, so no hit can match both.
     */
    private static final WellSpot WATER_WELL = new WellSpot(0.50, 0.50, 0.13);

    public PaintPaletteBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is the orientation the well tables are written in, so the default state needs no
        // rotation.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PaintPaletteBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Only a block below with a sturdy upward face supports the palette.
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The palette faces the placer: a player looking north places a south-facing palette.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult result) {
        if (!(level.getBlockEntity(pos) instanceof PaintPaletteBlockEntity palette)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The hit location is in world coordinates; colorSlot and isWaterWell subtract the block
        // position themselves.
        int slot = colorSlot(state, pos, result.getLocation());
        boolean water = isWaterWell(state, pos, result.getLocation());
        // A click outside every well passes on, which lets useWithoutItem handle it.
        if (slot < 0 && !water) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        // The water well is checked before any color-well item. The brush may be in either hand,
        // and a click without a brush still succeeds, showing a hint so that nothing else reacts.
        if (water) {
            ItemStack brush = brushStack(player, stack, hand);
            if (!brush.isEmpty()) return useWaterWell(brush, level, pos, player);
            if (!level.isClientSide()) player.displayClientMessage(Component.translatable("message.fenvedor.palette_water_hint"), true);
            return ItemInteractionResult.SUCCESS;
        }
        // The checks run in the order brush, bone meal, dye, so an item that matches an earlier
        // check never reaches a later one.
        if (isBrush(stack)) return useBrushOnWell(stack, palette, slot, level, pos, player);

        if (stack.is(Items.BONE_MEAL)) return extractPigment(stack, hand, palette, slot, level, pos, player);

        // A non-null result is the dye value that is mixed into the well.
        Integer dye = DyeResolver.resolve(stack);
        if (dye != null) return addDyeToWell(stack, palette, slot, dye, level, pos, player);

        // With an empty clicked hand, a brush held in the other hand is used on the color well.
        ItemStack heldOrOffhand = stack.isEmpty() ? brushStack(player, stack, hand) : ItemStack.EMPTY;
        if (!heldOrOffhand.isEmpty()) return useBrushOnWell(heldOrOffhand, palette, slot, level, pos, player);
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult result) {
        // Only the offhand is inspected here. An offhand brush washes or loads, and offhand bone
        // meal extracts. Otherwise the water well shows a hint and a color well reports its name
        // and hex, or says it is empty.
        boolean water = isWaterWell(state, pos, result.getLocation());
        ItemStack offhand = player.getOffhandItem();
        if (water && isBrush(offhand)) return toInteractionResult(useWaterWell(offhand, level, pos, player));
        int slot = colorSlot(state, pos, result.getLocation());
        if (slot >= 0 && isBrush(offhand) && level.getBlockEntity(pos) instanceof PaintPaletteBlockEntity palette) {
            return toInteractionResult(useBrushOnWell(offhand, palette, slot, level, pos, player));
        }
        if (slot >= 0 && offhand.is(Items.BONE_MEAL) && level.getBlockEntity(pos) instanceof PaintPaletteBlockEntity palette) {
            return toInteractionResult(extractPigment(offhand, InteractionHand.OFF_HAND, palette, slot, level, pos, player));
        }
        if (water) {
            if (!level.isClientSide()) player.displayClientMessage(Component.translatable("message.fenvedor.palette_water_hint"), true);
            return InteractionResult.SUCCESS;
        }
        if (slot >= 0 && level.getBlockEntity(pos) instanceof PaintPaletteBlockEntity palette) {
            NamedPaintColor color = palette.color(slot);
            if (!level.isClientSide()) {
                player.displayClientMessage(color == null
                        ? Component.translatable("message.fenvedor.palette_empty_well")
                        : Component.literal(color.name() + " " + color.hex()), true);
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    private static InteractionResult toInteractionResult(ItemInteractionResult result) {
        // Both SUCCESS and CONSUME count as handled; for example, the CONSUME from a failed dye
        // mix becomes SUCCESS. Any other result becomes PASS.
        return result == ItemInteractionResult.SUCCESS || result == ItemInteractionResult.CONSUME ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        ItemStack stack = new ItemStack(FenveDor.PAINT_PALETTE_ITEM.get());
        // Well data is attached only when any well is colored, so an empty palette yields a plain
        // item.
        if (level.getBlockEntity(pos) instanceof PaintPaletteBlockEntity palette && palette.hasAnyColor()) {
            BlockItem.setBlockEntityData(stack, FenveDor.PAINT_PALETTE_BLOCK_ENTITY.get(), palette.saveCustomOnly(level.registryAccess()));
        }
        return stack;
    }

    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity, ItemStack tool) {
        // The stat and exhaustion apply on both sides. The drop is made only on the server, and
        // creative players get none.
        player.awardStat(Stats.BLOCK_MINED.get(this));
        player.causeFoodExhaustion(0.005F);
        if (level.isClientSide() || player.getAbilities().instabuild) return;
        ItemStack stack = new ItemStack(FenveDor.PAINT_PALETTE_ITEM.get());
        if (blockEntity instanceof PaintPaletteBlockEntity palette && palette.hasAnyColor()) {
            BlockItem.setBlockEntityData(stack, FenveDor.PAINT_PALETTE_BLOCK_ENTITY.get(), palette.saveCustomOnly(level.registryAccess()));
        }
        popResource(level, pos, stack);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    private ItemInteractionResult useWaterWell(ItemStack stack, Level level, BlockPos pos, Player player) {
        // The click is reported as SUCCESS on the client so it counts as handled, but only the
        // server clears the brush's stored color.
        if (!isBrush(stack)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (level.isClientSide()) return ItemInteractionResult.SUCCESS;
        PaintbrushItem.clearStoredColor(stack);
        player.displayClientMessage(Component.translatable("message.fenvedor.brush_washed"), true);
        level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 0.45F, 1.35F);
        return ItemInteractionResult.SUCCESS;
    }

    private ItemInteractionResult useBrushOnWell(ItemStack stack, PaintPaletteBlockEntity palette, int slot, Level level, BlockPos pos, Player player) {
        NamedPaintColor color = palette.color(slot);
        // An empty well still returns SUCCESS on both sides, so the click is consumed; only the
        // server sends the message.
        if (color == null) {
            if (!level.isClientSide()) player.displayClientMessage(Component.translatable("message.fenvedor.palette_empty_well"), true);
            return ItemInteractionResult.SUCCESS;
        }
        if (level.isClientSide()) return ItemInteractionResult.SUCCESS;
        PaintbrushItem.setStoredColor(stack, color);
        player.displayClientMessage(Component.translatable("message.fenvedor.brush_loaded", color.name()), true);
        level.playSound(null, pos, SoundEvents.BRUSH_GENERIC, SoundSource.BLOCKS, 0.45F, 1.15F);
        return ItemInteractionResult.SUCCESS;
    }

    /**
     * This is public so the bone meal event handler can call it. The well keeps its color;
     * extracting only spends bone meal. A single bone meal is replaced in the same hand by the
     * pigment. A larger stack is shrunk on a copy, so 5 bone meal become 4 in hand plus a pigment
     * given to the inventory or dropped.
     */
    public static ItemInteractionResult extractPigment(ItemStack stack, InteractionHand hand, PaintPaletteBlockEntity palette, int slot, Level level, BlockPos pos, Player player) {
        NamedPaintColor color = palette.color(slot);
        if (color == null) {
            if (!level.isClientSide()) player.displayClientMessage(Component.translatable("message.fenvedor.palette_empty_well"), true);
            return ItemInteractionResult.SUCCESS;
        }
        if (level.isClientSide()) return ItemInteractionResult.SUCCESS;
        ItemStack pigment = MixedPigmentItem.createStack(color);
        if (stack.getCount() == 1) {
            player.setItemInHand(hand, pigment);
        } else {
            ItemStack remaining = stack.copy();
            remaining.shrink(1);
            player.setItemInHand(hand, remaining);
            giveOrDrop(level, pos, player, pigment);
        }
        player.displayClientMessage(Component.translatable("message.fenvedor.pigment_extracted", color.name()), true);
        level.playSound(null, pos, SoundEvents.BONE_MEAL_USE, SoundSource.BLOCKS, 0.65F, 1.1F);
        return ItemInteractionResult.SUCCESS;
    }

    private ItemInteractionResult addDyeToWell(ItemStack stack, PaintPaletteBlockEntity palette, int slot, int dye, Level level, BlockPos pos, Player player) {
        // The well changes only on the server.
        if (level.isClientSide()) return ItemInteractionResult.SUCCESS;
        NamedPaintColor mixed = palette.mix(slot, dye);
        // When mix returns null, the dye is kept and CONSUME is returned.
        if (mixed == null) return ItemInteractionResult.CONSUME;
        // Creative players keep their dye.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        player.displayClientMessage(Component.translatable("message.fenvedor.palette_mixed", mixed.name()), true);
        level.playSound(null, pos, SoundEvents.DYE_USE, SoundSource.BLOCKS, 0.55F, 1.25F);
        return ItemInteractionResult.SUCCESS;
    }

    private static boolean isBrush(ItemStack stack) {
        // The vanilla brush and both mod brushes all count.
        return stack.is(Items.BRUSH) || stack.is(FenveDor.PAINTBRUSH.get()) || stack.is(FenveDor.LARGE_PAINTBRUSH.get());
    }

    private static ItemStack brushStack(Player player, ItemStack clicked, InteractionHand clickedHand) {
        // The clicked hand is preferred; the other hand is used only when the clicked one holds no
        // brush.
        if (isBrush(clicked)) return clicked;
        ItemStack other = player.getItemInHand(otherHand(clickedHand));
        return isBrush(other) ? other : ItemStack.EMPTY;
    }

    private static InteractionHand otherHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }

    public static int colorSlot(BlockPos pos, Vec3 hit) {
        // With no state, orientedSpot falls back to the north layout.
        return colorSlot(null, pos, hit);
    }

    public static int colorSlot(BlockState state, BlockPos pos, Vec3 hit) {
        // Only x and z are tested and y is ignored. Example: a hit at x 10.5, z 20.16 on a north
        // palette at (10, 64, 20) gives local (0.5, 0.16), which lies inside slot 2.
        double x = hit.x - pos.getX();
        double z = hit.z - pos.getZ();
        for (int i = 0; i < COLOR_WELLS.length; i++) {
            if (orientedSpot(COLOR_WELLS[i], state).contains(x, z)) return i;
        }
        // The first well that contains the hit wins, and -1 means no well was hit.
        return -1;
    }

    private static boolean isWaterWell(BlockPos pos, Vec3 hit) {
        return isWaterWell(null, pos, hit);
    }

    private static boolean isWaterWell(BlockState state, BlockPos pos, Vec3 hit) {
        // The water well uses the same local x/z test as the color wells.
        return orientedSpot(WATER_WELL, state).contains(hit.x - pos.getX(), hit.z - pos.getZ());
    }

    // Rotates a north-facing well position to match the block's facing.
    public static WellSpot orientedSpot(WellSpot spot, BlockState state) {
        // A null state, or one without FACING, is treated as north.
        Direction facing = state != null && state.hasProperty(FACING) ? state.getValue(FACING) : Direction.NORTH;
        // Example with well (0.18, 0.25): south gives (0.82, 0.75), west gives (0.25, 0.82) and
        // east gives (0.75, 0.18). The radius is unchanged.
        return switch (facing) {
            case SOUTH -> new WellSpot(1.0 - spot.x(), 1.0 - spot.z(), spot.radius());
            case WEST -> new WellSpot(spot.z(), 1.0 - spot.x(), spot.radius());
            case EAST -> new WellSpot(1.0 - spot.z(), spot.x(), spot.radius());
            default -> spot;
        };
    }

    private static void giveOrDrop(Level level, BlockPos pos, Player player, ItemStack stack) {
        // When the inventory cannot take the pigment, it drops at the palette's position.
        if (!player.getInventory().add(stack)) popResource(level, pos, stack);
    }

    public static WellSpot[] colorWells() {
        // The array index equals the slot number used by colorSlot and the block entity.
        return COLOR_WELLS;
    }

    public static WellSpot waterWell() {
        return WATER_WELL;
    }

    public record WellSpot(double x, double z, double radius) {
        public boolean contains(double hitX, double hitZ) {
            double dx = hitX - x;
            double dz = hitZ - z;
            // Squared distances avoid a square root, and the edge is inclusive: a hit exactly one
            // radius away counts.
            return dx * dx + dz * dz <= radius * radius;
        }
    }
}
