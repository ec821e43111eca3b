/*
 * Handles NeoForge events that move banner designs and custom banner colors between items, placed
 * banner or flag blocks and watching players. Right-clicking a design host with a design item
 * stores its pixels in the per-level BannerDesignWorldData, and right-clicking a 1x2 canvas with
 * paper turns that artwork into a design item. Breaking a host records a snapshot in
 * PENDING_DROPS, which onBlockDrops uses when the world data or block entity no longer holds the
 * data, writing it onto the dropped banner or flag item. Placing such an item copies the data back
 * onto the new block. Each server-side change is mirrored to players tracking the chunk through
 * payload packets.
 */
package com.fenvedor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "fenvedor")
public final class BannerDesignEvents {

    /**
     * Filled by onBlockBreak and consumed by onBlockDrops. The dimension is part of the key, so
     * the same position in two dimensions cannot collide.
     */
    private static final Map<DropSnapshotKey, BannerDropSnapshot> PENDING_DROPS = new ConcurrentHashMap<>();

    private BannerDesignEvents() {
    }

    /**
     * Has two branches: a design item used on a banner or flag applies the design, and plain paper
     * used on a canvas creates a design. The event is consumed on both sides, but only the server
     * changes state, and only when the player may build.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        ItemStack stack = player.getItemInHand(event.getHand());
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);

        int[] pixels = BannerDesignData.read(stack);
        if (pixels != null && isDesignHost(state)) {
            consume(event);
            if (!level.isClientSide() && player.mayBuild()) {
                applyDesign((ServerLevel) level, pos, state, pixels);
            }
            return;
        }

        // The pixels == null check sends paper that already carries a design tag into the first
        // branch instead.
        if (pixels == null && stack.is(Items.PAPER) && state.getBlock() instanceof CanvasBlock) {
            consume(event);
            if (!level.isClientSide() && player.mayBuild()) {
                createDesignFromCanvas((ServerLevel) level, player, event.getHand(), stack, pos, state);
            }
        }
    }

    @SubscribeEvent
    public static void onChunkSent(ChunkWatchEvent.Sent event) {
        ServerPlayer player = event.getPlayer();
        ServerLevel level = event.getLevel();

        PacketDistributor.sendToPlayer(player, new ClearChunkBannerDesignPayload(event.getPos()));
        PacketDistributor.sendToPlayer(player, new ClearChunkBannerColorPayload(event.getPos()));
        for (Map.Entry<BlockPos, int[]> entry : BannerDesignWorldData.get(level).designsInChunk(event.getPos())) {
            PacketDistributor.sendToPlayer(player, new BannerDesignPayload(entry.getKey(), entry.getValue()));
        }

        // Colors live on block entities rather than in the world data, so every block entity in
        // the chunk is checked.
        for (BlockEntity blockEntity : level.getChunk(event.getPos().x, event.getPos().z).getBlockEntities().values()) {
            if (!hasCustomBannerColors(blockEntity)) {
                continue;
            }

            PacketDistributor.sendToPlayer(player, BannerColorPayload.from(blockEntity.getBlockPos(), blockEntity));
        }
    }

    @SubscribeEvent
    public static void onChunkUnwatch(ChunkWatchEvent.UnWatch event) {
        PacketDistributor.sendToPlayer(event.getPlayer(), new ClearChunkBannerDesignPayload(event.getPos()));
        PacketDistributor.sendToPlayer(event.getPlayer(), new ClearChunkBannerColorPayload(event.getPos()));
    }

    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        if (!isDesignHost(event.getState())) {
            return;
        }

        BannerDesignWorldData data = BannerDesignWorldData.get(event.getLevel());
        BannerDropSnapshot snapshot = PENDING_DROPS.remove(snapshotKey(event.getLevel(), event.getPos()));
        int[] pixels = data.get(event.getPos());
        if (pixels == null && snapshot != null) {
            pixels = snapshot.pixels();
        }

        CompoundTag colors = CustomBannerColorData.copyBlockEntityColors(event.getLevel().getBlockEntity(event.getPos()));
        if ((colors == null || colors.isEmpty()) && snapshot != null) {
            colors = snapshot.colors();
        }
        boolean hasColors = colors != null && !colors.isEmpty();
        if (pixels == null && !hasColors) {
            return;
        }

        // Only the first banner or flag item among the drops receives the data, because the loop
        // breaks after it.
        for (ItemEntity drop : event.getDrops()) {
            ItemStack stack = drop.getItem();
            if (isDesignCarrierItem(stack)) {
                if (pixels != null) {
                    BannerDesignData.writeItemDesign(stack, pixels);
                }
                if (hasColors) {
                    CustomBannerColorData.copyColorsToItem(colors, stack);
                }
                break;
            }
        }

        // The data is cleared even when no carrier item was found among the drops, so nothing
        // stays behind at the empty position.
        if (pixels != null) {
            clearDesign(event.getLevel(), event.getPos());
        }
        if (hasColors) {
            clearCustomBannerColors(event.getLevel(), event.getPos());
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.isCanceled()
                || !(event.getLevel() instanceof ServerLevel level)
                || !isDesignHost(event.getState())) {
            return;
        }

        if (event.getPlayer() != null && event.getPlayer().getAbilities().instabuild) {
            clearDesign(level, event.getPos());
            clearCustomBannerColors(level, event.getPos());
            PENDING_DROPS.remove(snapshotKey(level, event.getPos()));
            return;
        }

        BannerDropSnapshot snapshot = createDropSnapshot(level, event.getPos());
        // Snapshots with neither pixels nor colors are not stored.
        if (!snapshot.isEmpty()) {
            PENDING_DROPS.put(snapshotKey(level, event.getPos()), snapshot);
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.isCanceled() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        BlockPos pos = event.getPos();
        BlockState state = event.getPlacedBlock();
        if (!isDesignHost(state)) {
            clearDesign(level, pos);
            clearCustomBannerColors(level, pos);
            return;
        }

        BlockEntity blockEntity = level.getBlockEntity(pos);
        ItemStack stack = placedBannerStack(event.getEntity(), state);
        // The return value of copyItemColorsToBlockEntity is treated as whether the item carried
        // colors; with no stack, the copy is skipped.
        boolean hasItemColors = stack != null && CustomBannerColorData.copyItemColorsToBlockEntity(stack, blockEntity);
        if (hasItemColors || hasCustomBannerColors(blockEntity)) {
            syncCustomBannerColors(level, pos, state, event.getEntity() instanceof ServerPlayer serverPlayer ? serverPlayer : null);
        } else {
            clearCustomBannerColors(level, pos);
        }

        // The design is applied only after the colors have been synced or cleared.
        int[] pixels = stack == null ? null : BannerDesignData.readItemDesign(stack);
        if (pixels != null) {
            applyDesign(level, pos, state, pixels);
        }
    }

    @SubscribeEvent
    public static void onFluidPlaceBlock(BlockEvent.FluidPlaceBlockEvent event) {
        // Returns early when the fluid produces a host block; otherwise any data at the position
        // is cleared.
        if (event.isCanceled() || !(event.getLevel() instanceof ServerLevel level) || isDesignHost(event.getState())) {
            return;
        }

        clearDesign(level, event.getPos());
        clearCustomBannerColors(level, event.getPos());
    }

    /**
     * Cancelling with a SUCCESS result and denying both block use and item use stops the normal
     * interaction for this click.
     */
    private static void consume(PlayerInteractEvent.RightClickBlock event) {
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setUseBlock(TriState.FALSE);
        event.setUseItem(TriState.FALSE);
    }

    private static void createDesignFromCanvas(
            ServerLevel level,
            Player player,
            InteractionHand hand,
            ItemStack paperStack,
            BlockPos pos,
            BlockState state
    ) {
        int[] pixels = captureBannerArtwork(level, pos, state);
        // An all-zero capture is treated the same as a missing one.
        if (pixels == null || BannerDesignData.isEmpty(pixels)) {
            player.displayClientMessage(Component.literal("Banner designs need a 1 block wide, 2 blocks high canvas artwork."), true);
            return;
        }

        ItemStack designStack = new ItemStack(BannerDesignRegistry.bannerDesignItem());
        BannerDesignData.write(designStack, pixels);

        // A single paper is replaced in hand by the design. Otherwise one paper is used up and the
        // design goes to the inventory, or is dropped by the player when the inventory refuses it.
        if (paperStack.getCount() <= 1) {
            player.setItemInHand(hand, designStack);
        } else {
            paperStack.shrink(1);
            if (!player.getInventory().add(designStack)) {
                player.drop(designStack, false);
            }
        }

        level.playSound(null, player.blockPosition(), SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.PLAYERS, 0.8F, 1.2F);
    }

    private static int[] captureBannerArtwork(ServerLevel level, BlockPos clickedPos, BlockState clickedState) {
        // Callers only pass states whose block is a CanvasBlock, so FACING is present.
        Direction facing = clickedState.getValue(CanvasBlock.FACING);
        if (!(level.getBlockEntity(clickedPos) instanceof CanvasBlockEntity canvasEntity)) {
            return null;
        }

        // Prefer the stored artwork origin when it describes a 1x2 artwork
        BlockPos origin;
        if (canvasEntity.hasArtworkInfo()
                && canvasEntity.artworkWidth() == 1
                && canvasEntity.artworkHeight() == 2
                && canvasEntity.artworkOrigin() != null) {
            origin = canvasEntity.artworkOrigin();
        } else {
            // Without usable stored info, the pair is found by searching the connected canvases
            // around the clicked one.
            origin = connectedVerticalPairOrigin(level, clickedPos, facing);
        }
        if (origin == null) {
            return null;
        }

        return composeBannerPixels(level, origin, facing);
    }

    private static BlockPos connectedVerticalPairOrigin(ServerLevel level, BlockPos clickedPos, Direction facing) {
        Set<BlockPos> connected = connectedCanvases(level, clickedPos, facing);
        // Only a group of exactly two connected canvases qualifies; larger groups return more
        // positions and are rejected here.
        if (connected.size() != 2) {
            return null;
        }

        BlockPos first = connected.iterator().next();
        BlockPos second = null;
        for (BlockPos pos : connected) {
            if (!pos.equals(first)) {
                second = pos;
                break;
            }
        }

        if (second == null
                || first.getX() != second.getX()
                || first.getZ() != second.getZ()
                || Math.abs(first.getY() - second.getY()) != 1) {
            return null;
        }

        // The lower canvas is returned as the origin, because composeBannerPixels reads the origin
        // and the block above it.
        return first.getY() < second.getY() ? first : second;
    }

    private static Set<BlockPos> connectedCanvases(Level level, BlockPos clickedPos, Direction facing) {
        Set<BlockPos> visited = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        visited.add(clickedPos.immutable());
        queue.add(clickedPos.immutable());

        // Stop early once the group is clearly larger than a 1x2 pair
        while (!queue.isEmpty() && visited.size() <= 8) {
            BlockPos current = queue.removeFirst();
            for (Direction direction : CanvasBlock.connectionDirections(facing)) {
                BlockPos next = current.relative(direction).immutable();
                if (visited.contains(next) || !CanvasBlock.connectsToCanvas(level, next, facing)) {
                    continue;
                }

                visited.add(next);
                queue.add(next);
            }
        }

        return visited;
    }

    private static int[] composeBannerPixels(ServerLevel level, BlockPos origin, Direction facing) {
        int[] pixels = new int[BannerDesignData.PIXEL_COUNT];
        // Tile 0 is the origin and tile 1 is the block above. Either one not being a canvas with
        // the same facing, or lacking its block entity, fails the whole capture.
        for (int tile = 0; tile < 2; tile++) {
            BlockPos pos = origin.above(tile);
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof CanvasBlock) || state.getValue(CanvasBlock.FACING) != facing) {
                return null;
            }

            if (!(level.getBlockEntity(pos) instanceof CanvasBlockEntity canvasEntity)) {
                return null;
            }

            int[] tilePixels = canvasEntity.copyPixels();
            // The lower canvas fills the bottom half of the design
            int offsetY = tile == 0 ? 64 : 0;
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    // For example, pixel (5, 10) of the lower tile lands in design row 64 + 10 =
                    // 74, at index 74 * 64 + 5 = 4741.
                    pixels[BannerDesignData.index(x, offsetY + y)] = tilePixels[FacePaint.index(x, y)];
                }
            }
        }

        return pixels;
    }

    private static void applyDesign(ServerLevel level, BlockPos pos, BlockState state, int[] pixels) {
        // When set reports false, no packet, block update or sound is sent.
        if (!BannerDesignWorldData.get(level).set(pos, pixels)) {
            return;
        }

        PacketDistributor.sendToPlayersTrackingChunk(
                level,
                new ChunkPos(pos),
                new BannerDesignPayload(pos, pixels)
        );
        level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        level.playSound(null, pos, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.8F, 1.2F);
    }

    /**
     * Unlike onBlockPlace, this rejects all-zero designs, returning false so nothing is applied.
     */
    public static boolean restorePlacedDesign(ServerLevel level, BlockPos pos, BlockState state, ItemStack stack) {
        if (!isDesignHost(state)) {
            return false;
        }

        int[] pixels = BannerDesignData.readItemDesign(stack);
        if (pixels == null || BannerDesignData.isEmpty(pixels)) {
            return false;
        }

        applyDesign(level, pos, state, pixels);
        return true;
    }

    /**
     * Tries the clicked position first, then the neighbour across the clicked face, then the other
     * neighbours, stopping at the first host block that matches the stack. With a null face, all
     * six neighbours are tried.
     */
    public static boolean restorePlacedBannerDataNear(
            ServerLevel level,
            BlockPos clickedPos,
            @Nullable Direction clickedFace,
            ItemStack stack,
            @Nullable ServerPlayer blockColorsSender
    ) {
        // The stack must carry a design or colors, or there is nothing to restore.
        if (stack == null || stack.isEmpty() || (!BannerDesignData.hasItemDesign(stack) && !CustomBannerColorData.has(stack))) {
            return false;
        }

        if (restorePlacedBannerDataAt(level, clickedPos, stack, blockColorsSender)) {
            return true;
        }

        if (clickedFace != null && restorePlacedBannerDataAt(level, clickedPos.relative(clickedFace), stack, blockColorsSender)) {
            return true;
        }

        for (Direction direction : Direction.values()) {
            if (direction == clickedFace) {
                continue;
            }

            if (restorePlacedBannerDataAt(level, clickedPos.relative(direction), stack, blockColorsSender)) {
                return true;
            }
        }

        return false;
    }

    private static boolean restorePlacedBannerDataAt(
            ServerLevel level,
            BlockPos pos,
            ItemStack stack,
            @Nullable ServerPlayer blockColorsSender
    ) {
        BlockState state = level.getBlockState(pos);
        if (!isDesignHost(state) || !isStackForPlacedDesignHost(stack, state)) {
            return false;
        }

        BlockEntity blockEntity = level.getBlockEntity(pos);
        boolean hasColors = CustomBannerColorData.copyItemColorsToBlockEntity(stack, blockEntity);
        // Colors are synced when the item supplied them or the block entity already had them;
        // otherwise a clear is broadcast.
        if (hasColors || hasCustomBannerColors(blockEntity)) {
            syncCustomBannerColors(level, pos, state, blockColorsSender);
        } else {
            clearCustomBannerColors(level, pos);
        }

        // Returns true once a matching host is found, even if restorePlacedDesign applies no
        // design.
        restorePlacedDesign(level, pos, state, stack);
        return true;
    }

    private static boolean isStackForPlacedDesignHost(ItemStack stack, BlockState state) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }

        // A banner block accepts any BannerItem, not only the item for that exact block.
        if (isBanner(state)) {
            return stack.getItem() instanceof BannerItem;
        }

        if (isSupplementariesFlagBlock(state)) {
            return isSupplementariesFlagItem(stack);
        }

        return stack.getItem() instanceof BlockItem blockItem && blockItem.getBlock() == state.getBlock();
    }

    private static void clearDesign(ServerLevel level, BlockPos pos) {
        // The clear is broadcast only when the world data reports it removed an entry.
        if (!BannerDesignWorldData.get(level).clear(pos)) {
            return;
        }

        PacketDistributor.sendToPlayersTrackingChunk(
                level,
                new ChunkPos(pos),
                new ClearBannerDesignPayload(pos)
        );
    }

    public static void syncCustomBannerColors(ServerLevel level, BlockPos pos, BlockState state) {
        syncCustomBannerColors(level, pos, state, null);
    }

    /**
     * If the block entity no longer has custom colors, this turns into a clear. Otherwise the
     * payload goes to tracking players and, when given, directly to blockColorsSender as well.
     */
    public static void syncCustomBannerColors(
            ServerLevel level,
            BlockPos pos,
            BlockState state,
            @Nullable ServerPlayer blockColorsSender
    ) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!hasCustomBannerColors(blockEntity)) {
            clearCustomBannerColors(level, pos);
            return;
        }

        BannerColorPayload payload = BannerColorPayload.from(pos, blockEntity);
        PacketDistributor.sendToPlayersTrackingChunk(
                level,
                new ChunkPos(pos),
                payload
        );
        if (blockColorsSender != null) {
            PacketDistributor.sendToPlayer(blockColorsSender, payload);
        }
        // Uses UPDATE_ALL, where applyDesign uses UPDATE_CLIENTS.
        level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
    }

    /**
     * Broadcasts without checking whether any colors existed at the position.
     */
    private static void clearCustomBannerColors(ServerLevel level, BlockPos pos) {
        PacketDistributor.sendToPlayersTrackingChunk(
                level,
                new ChunkPos(pos),
                new ClearBannerColorPayload(pos)
        );
    }

    private static boolean isBanner(BlockState state) {
        return state.getBlock() instanceof AbstractBannerBlock;
    }

    private static boolean isDesignHost(BlockState state) {
        return isBanner(state) || isSupplementariesFlagBlock(state);
    }

    private static boolean isSupplementariesFlagBlock(BlockState state) {
        // Compared by exact runtime class name, so a subclass of that block does not match.
        return state.getBlock().getClass().getName().equals("net.mehvahdjukaar.supplementaries.common.block.blocks.FlagBlock");
    }

    private static boolean isSupplementariesFlagItem(ItemStack stack) {
        return stack.getItem().getClass().getName().equals("net.mehvahdjukaar.supplementaries.common.items.FlagItem");
    }

    private static boolean isDesignCarrierItem(ItemStack stack) {
        return stack.getItem() instanceof BannerItem || isSupplementariesFlagItem(stack);
    }

    /**
     * True when a base color exists or at least one pattern color is present.
     */
    private static boolean hasCustomBannerColors(BlockEntity blockEntity) {
        return CustomBannerColorData.readBaseColor(blockEntity) != null
                || CustomBannerColorData.readPatternColors(blockEntity).length > 0;
    }

    private static BannerDropSnapshot createDropSnapshot(ServerLevel level, BlockPos pos) {
        return new BannerDropSnapshot(
                BannerDesignWorldData.get(level).get(pos),
                CustomBannerColorData.copyBlockEntityColors(level.getBlockEntity(pos))
        );
    }

    private static DropSnapshotKey snapshotKey(ServerLevel level, BlockPos pos) {
        // The position is made immutable so the map key cannot change after insertion.
        return new DropSnapshotKey(level.dimension().location(), pos.immutable());
    }

    /**
     * The main hand is checked before the off hand. A stack is returned only if it carries a
     * design or colors and fits the placed block; non-player placers get null.
     */
    private static ItemStack placedBannerStack(Entity entity, BlockState state) {
        if (!(entity instanceof Player player)) {
            return null;
        }

        ItemStack mainHand = player.getMainHandItem();
        if ((BannerDesignData.hasItemDesign(mainHand) || CustomBannerColorData.has(mainHand))
                && ((isBanner(state) && mainHand.getItem() instanceof BannerItem)
                || (isSupplementariesFlagBlock(state) && isSupplementariesFlagItem(mainHand))
                || (mainHand.getItem() instanceof BlockItem blockItem && blockItem.getBlock() == state.getBlock()))) {
            return mainHand;
        }

        ItemStack offHand = player.getOffhandItem();
        if ((BannerDesignData.hasItemDesign(offHand) || CustomBannerColorData.has(offHand))
                && ((isBanner(state) && offHand.getItem() instanceof BannerItem)
                || (isSupplementariesFlagBlock(state) && isSupplementariesFlagItem(offHand))
                || (offHand.getItem() instanceof BlockItem blockItem && blockItem.getBlock() == state.getBlock()))) {
            return offHand;
        }

        return null;
    }

    private record DropSnapshotKey(ResourceLocation dimension, BlockPos pos) {
    }

    /**
     * Either part may be null; the snapshot counts as empty when there are no pixels and the
     * colors are absent or an empty tag.
     */
    private record BannerDropSnapshot(@Nullable int[] pixels, @Nullable CompoundTag colors) {
        private boolean isEmpty() {
            return pixels == null && (colors == null || colors.isEmpty());
        }
    }
}
