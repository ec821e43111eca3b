/*
 * Server-side event handlers that let a held pigment recolor placed blocks and items, and carry
 * that color through breaking and placing again. A right click with a pigment goes through
 * applyWorldDye, which picks one strategy per block kind: swap the block for the nearest colored
 * variant, write per-face pixel paint into PaintedWorldData and push it to tracking clients, or
 * both. Break handlers capture a block's paint into CAPTURED so the drop handler can write it onto
 * the dropped stack. Place handlers read it back from the held stack or from the right-click copy
 * kept in PLACEMENT_CAPTURES. Curtain and symmetric-sail paint is also queued in the pending lists
 * and replayed on later level ticks.
 */
package com.fenvedor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "fenvedor")
public final class CustomDyeObjectEvents {
    private static final int OBJECT_DYE_ALPHA = 160;
    private static final int BANNER_DYE_ALPHA = 255;
    /**
     * Alpha byte written into every dyed bed pixel; 96 is 0x60, so color 0x336699 is stored as
     * 0x60336699.
     */
    private static final int BED_DYE_ALPHA = 96;
    /**
     * On the head half, only pixels whose position along the bed's facing is at most 0.45 of the
     * block count as blanket; see dyesBedPixel.
     */
    private static final double BED_HEAD_BLANKET_END = 0.45D;
    /**
     * Side faces are dyed only on rows with y of at least 36, which is 28 of the 64 rows.
     */
    private static final int BED_SIDE_BLANKET_MIN_Y = 36;
    /**
     * Age limit in game ticks for a right-click capture: one taken at tick 100 is still used at
     * tick 120 but rejected at tick 121.
     */
    private static final long PLACEMENT_CAPTURE_TTL = 20L;
    /**
     * Paint captured at break time, keyed by dimension and position. The drop handler or the
     * canceled-break cleanup removes each entry.
     */
    private static final Map<CaptureKey, CapturedDyePaint> CAPTURED = new ConcurrentHashMap<>();
    /**
     * Holds one pending placement copy per player UUID. A newer right click overwrites the older
     * copy, and capturedPlacementDyeStack removes it when read.
     */
    private static final Map<PlacementCaptureKey, CapturedPlacementDye> PLACEMENT_CAPTURES = new ConcurrentHashMap<>();
    /**
     * Sail repaint entries waiting for their due game time. Every access happens inside a
     * synchronized block on this list.
     */
    private static final List<PendingSymmetricSailPaint> PENDING_SYMMETRIC_SAIL_PAINT = new ArrayList<>();
    /**
     * Curtain repaint entries waiting for their due game time, also only touched while
     * synchronized on the list.
     */
    private static final List<PendingCurtainPaint> PENDING_CURTAIN_PAINT = new ArrayList<>();

    private CustomDyeObjectEvents() {
    }

    /**
     * Runs after each level's tick, on the server only. Each pending list is drained just for the
     * ticking dimension, so entries for other dimensions wait for their own level.
     */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel() instanceof ServerLevel level) {
            tickPendingSymmetricSailPaint(level);
            tickPendingCurtainPaint(level);
        }
    }

    /**
     * Runs at HIGHEST priority, before onRightClickBlock can cancel the event. It stores a
     * one-item copy of a held dyed or dye-capable item, so onBlockPlace can still use it when no
     * held stack matches at placement time.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlockCapturePlacement(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        Player player = event.getEntity();
        // placementCaptureStack returns null for items that carry no dye data and cannot be given
        // any, so nothing is stored for ordinary items.
        ItemStack stack = placementCaptureStack(player.getItemInHand(event.getHand()));
        if (stack != null) {
            // Dimension and game time are stored so the capture is rejected if placement happens
            // in another dimension or more than PLACEMENT_CAPTURE_TTL ticks later.
            PLACEMENT_CAPTURES.put(PlacementCaptureKey.of(player), new CapturedPlacementDye(level.dimension().location(), level.getGameTime(), stack));
        }
    }

    /**
     * Handles a pigment used on a placed block, at HIGH priority, after the capture handler. A
     * held item with no pigment color goes to candle re-seeding instead.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        ItemStack held = player.getItemInHand(event.getHand());
        NamedPaintColor color = MixedPigmentItem.color(held);
        if (color == null) {
            seedCandleDyeFromRightClick(event);
            return;
        }

        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        // Clicking the paint palette block with pigment, or clicking any block no dye path
        // supports, returns without consuming the event.
        if (state.is(FenveDor.PAINT_PALETTE.get()) || !isDyeableWorldObject(state)) {
            return;
        }

        // The event is consumed on both client and server so neither side runs the normal block or
        // item use. Only the server then changes the world, and only for players allowed to build.
        consume(event);
        if (!level.isClientSide() && player.mayBuild()) {
            // begin and finish bracket the dye call for this position. Pigment is used up and the
            // sound played only when something actually changed.
            SableDirectDyeBridge.begin((ServerLevel) level, pos);
            // The player is passed only when it is a ServerPlayer, for sign text and banner color
            // sync; otherwise null.
            boolean changed = applyWorldDye((ServerLevel) level, pos, state, color, player instanceof ServerPlayer serverPlayer ? serverPlayer : null);
            SableDirectDyeBridge.finish((ServerLevel) level, pos);
            if (changed) {
                consumePigment(player, held);
                level.playSound(null, pos, SoundEvents.DYE_USE, SoundSource.BLOCKS, 0.6F, 1.15F);
            }
        }
    }

    /**
     * Dyes the item in the other hand when the pigment is used in the air. Runs on the server
     * only, for players allowed to build. Beds, variant-family items, portable dyeable items,
     * banners and items in the dyeable tag qualify. An empty hand or any other item returns
     * without consuming the event.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        ItemStack held = player.getItemInHand(event.getHand());
        NamedPaintColor color = MixedPigmentItem.color(held);
        if (color == null || event.getLevel().isClientSide() || !player.mayBuild()) {
            return;
        }

        InteractionHand targetHand = otherHand(event.getHand());
        ItemStack target = player.getItemInHand(targetHand);
        boolean banner = isBannerItem(target);
        boolean bed = target.is(ItemTags.BEDS);
        boolean variantTarget = CompatVariantBlocks.supportsTarget(target);
        boolean portableTarget = CustomDyeTargets.isPortableDyeableItem(target);
        if (target.isEmpty() || (!target.is(ItemTags.DYEABLE) && !banner && !bed && !variantTarget && !portableTarget)) {
            return;
        }

        // At most one of the three recolor results is computed, in bed, variant, portable order,
        // because each later one requires the earlier kinds to be false. A recolor that does not
        // apply stays EMPTY.
        ItemStack bedDyedStack = bed ? CustomBedCraftingRecipe.bedStackFor(color) : ItemStack.EMPTY;
        ItemStack variantDyedStack = !bed && variantTarget ? CompatVariantBlocks.recolor(target, color) : ItemStack.EMPTY;
        ItemStack portableDyedStack = !bed && !variantTarget && portableTarget ? DecorVariantItems.recolor(target, color) : ItemStack.EMPTY;
        // When the decor variant path gives nothing for a portable item, the native recolor is
        // tried next.
        if (!bed && !variantTarget && portableTarget && portableDyedStack.isEmpty()) {
            portableDyedStack = Compat25DyeSupport.recolorNativeItem(target, color);
        }
        // The first non-empty result wins. Otherwise the target itself is dyed when it is a single
        // item, or a one-item copy when it is a stack. For example, a stack of 5 dyeable items
        // yields a 1-item copy and leaves 4 behind.
        ItemStack dyed = !bedDyedStack.isEmpty() ? bedDyedStack
                : !variantDyedStack.isEmpty() ? variantDyedStack
                : !portableDyedStack.isEmpty() ? portableDyedStack
                : target.getCount() == 1 ? target : target.copyWithCount(1);
        // Banners take the ceiling-banner recolor when one exists and always get the custom base
        // color written. Beds and variant items with no recolor result stop here without using
        // pigment. A portable item with no recolored stack gets dyeObjectItem data, and plain
        // dyeable items get the dyed-color component.
        if (banner) {
            ItemStack recolored = Compat25DyeSupport.recolorCeilingBannerItem(dyed, color);
            if (!recolored.isEmpty()) {
                dyed = recolored;
            }
            dyeBannerItem(dyed, color);
        } else if (bed) {
            if (bedDyedStack.isEmpty()) {
                return;
            }
        } else if (variantTarget) {
            if (variantDyedStack.isEmpty()) {
                return;
            }
        } else if (portableTarget) {
            if (portableDyedStack.isEmpty()) {
                dyeObjectItem(dyed, color);
            }
        } else {
            dyeItem(dyed, color);
        }
        // A single target is replaced in its hand slot. From a larger stack one item is removed
        // and the dyed copy goes to the inventory, or is dropped at the player if it does not fit.
        if (target.getCount() == 1) {
            player.setItemInHand(targetHand, dyed);
        } else {
            target.shrink(1);
            if (!player.getInventory().add(dyed)) {
                player.drop(dyed, false);
            }
        }
        // Canceling with SUCCESS stops the pigment's normal item use once dyeing went through.
        consumePigment(player, held);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.getLevel().playSound(null, player.blockPosition(), SoundEvents.DYE_USE, SoundSource.PLAYERS, 0.55F, 1.15F);
    }

    /**
     * Captures paint before the block is broken. This runs at HIGHEST priority, so a later handler
     * may still cancel the break; onBlockBreakCanceledCleanup then drops the entry. Banner design
     * hosts are skipped because applyBannerDye keeps their look outside PaintedWorldData.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBlockBreakCapture(BlockEvent.BreakEvent event) {
        if (event.isCanceled() || !(event.getLevel() instanceof ServerLevel level) || isBannerDesignHost(event.getState()) || !isDyeableWorldObject(event.getState())) {
            return;
        }
        // Only breaks with no player, or by a player without instant build, are captured here.
        // Other breaks rely on the drop handler reading the world itself.
        if (event.getPlayer() == null || !event.getPlayer().getAbilities().instabuild) {
            PaintedWorldData data = PaintedWorldData.get(level);
            ListTag paint = PortableBlockPaintData.capture(data, event.getPos(), event.getState(), placedFacing(event.getState()));
            // An empty capture removes any stale entry for the position, so a later drop cannot
            // pick up old paint.
            if (paint != null && !paint.isEmpty()) {
                CAPTURED.put(CaptureKey.of(level, event.getPos()), new CapturedDyePaint(paint, singleVisiblePaintColor(data, event.getPos())));
            } else {
                CAPTURED.remove(CaptureKey.of(level, event.getPos()));
            }
        }
    }

    /**
     * Runs at LOWEST priority, after every other handler has had a chance to cancel, and removes
     * the capture for a break that will not happen.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockBreakCanceledCleanup(BlockEvent.BreakEvent event) {
        if (event.isCanceled() && event.getLevel() instanceof ServerLevel level) {
            CAPTURED.remove(CaptureKey.of(level, event.getPos()));
        }
    }

    /**
     * Writes the broken block's paint onto its matching dropped item. Runs at LOWEST priority so
     * it sees the final drop list.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockDrops(BlockDropsEvent event) {
        ServerLevel level = event.getLevel();
        BlockState state = event.getState();
        if (!isDyeableWorldObject(state) || isBannerDesignHost(state)) {
            return;
        }
        // remove makes the capture single use. Without a capture, paint is read from the world at
        // drop time. A captured list is copied so the stored tag is not shared with the stack.
        CapturedDyePaint captured = CAPTURED.remove(CaptureKey.of(level, event.getPos()));
        PaintedWorldData data = PaintedWorldData.get(level);
        ListTag paint = captured == null ? PortableBlockPaintData.capture(data, event.getPos(), state, placedFacing(state)) : captured.paint().copy();
        if (paint == null || paint.isEmpty()) {
            return;
        }
        // If no drop matches the block, the paint is discarded.
        ItemEntity drop = matchingDropEntity(event.getDrops(), state);
        if (drop == null) {
            return;
        }

        ItemStack stack = drop.getItem();
        // The single visible color names the item. For beds with mixed paint, the color is derived
        // from the paint list instead.
        NamedPaintColor color = captured == null ? singleVisiblePaintColor(data, event.getPos()) : captured.color();
        if (color == null && state.getBlock() instanceof BedBlock) {
            color = CustomDyeObjectData.colorFromPortablePaint(paint);
        }
        if (color != null) {
            // A block with a colored drop variant gets that variant item with the original count,
            // and the method returns before writing the paint list, so such drops carry only their
            // variant. Other items get the color and then the full paint list.
            ItemStack variantDrop = DecorVariantItems.recolorDrop(state, color);
            if (!variantDrop.isEmpty()) {
                variantDrop.setCount(stack.getCount());
                drop.setItem(variantDrop);
                return;
            }
            if (state.getBlock() instanceof BedBlock) {
                CustomDyeObjectData.writeBedItem(stack, color);
            } else {
                CustomDyeObjectData.write(stack, color);
            }
        }
        PortableBlockPaintData.write(stack, paint);
    }

    /**
     * Restores dye when an entity places a block; runs at LOWEST priority and skips canceled
     * placements. Candle seeding runs first for every placed block, even ones that fail the
     * dyeable check below.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.isCanceled() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        BlockPos pos = event.getPos();
        BlockState state = event.getPlacedBlock();
        seedCandleDyeFromBlockState(level, pos, state);
        if (!isDyeableWorldObject(state)) {
            return;
        }
        // The try/finally keeps begin and finish paired even when an early return or an exception
        // leaves the block.
        SableDirectDyeBridge.begin(level, pos);
        try {
            // Beds always lose any existing face paint on both halves first. They are dyed again
            // only when the source stack yields a color, either directly or from its portable
            // paint list.
            if (state.getBlock() instanceof BedBlock) {
                ItemStack sourceStack = placedDyeStack(event.getEntity(), state);
                if (sourceStack == null) {
                    sourceStack = capturedPlacementDyeStack(event.getEntity(), level, state);
                }
                NamedPaintColor color = sourceStack == null ? null : CustomDyeObjectData.read(sourceStack);
                if (color == null && sourceStack != null) {
                    color = CustomDyeObjectData.colorFromPortablePaint(PortableBlockPaintData.read(sourceStack));
                }
                clearBedPaint(level, pos, state);
                if (color != null) {
                    applyBedDye(level, pos, state, color);
                }
                return;
            }

            // The held stack is tried first and the right-click capture only as a fallback. With
            // neither, the block keeps the look it was placed with.
            ItemStack sourceStack = placedDyeStack(event.getEntity(), state);
            if (sourceStack == null) {
                sourceStack = capturedPlacementDyeStack(event.getEntity(), level, state);
            }
            if (sourceStack == null) {
                return;
            }
            restorePlacedDye(level, pos, state, sourceStack, CustomDyeObjectData.read(sourceStack), PortableBlockPaintData.read(sourceStack), null);
        } finally {
            SableDirectDyeBridge.finish(level, pos);
        }
    }

    /**
     * Entry point for callers outside this class. Rejects empty stacks, blocks with no dye path
     * and stacks that do not belong to the block, then delegates.
     */
    public static boolean restorePlacedDye(ServerLevel level, BlockPos pos, BlockState state, ItemStack stack, @Nullable ServerPlayer player) {
        if (stack == null || stack.isEmpty() || !isDyeableWorldObject(state) || !isStackForBlockState(stack, state)) {
            return false;
        }
        return restorePlacedDye(level, pos, state, stack, CustomDyeObjectData.read(stack), PortableBlockPaintData.read(stack), player);
    }

    /**
     * Steps run in this order: remember the candle color, copy banner colors, restore the portable
     * paint list, then apply the flat color. For most blocks a restored paint list is final and
     * the color step is skipped. shouldApplyColorAfterRestoringPaint names the kinds that still
     * get the color on top. With no paint list, the color alone is applied.
     */
    private static boolean restorePlacedDye(ServerLevel level, BlockPos pos, BlockState state, ItemStack stack, @Nullable NamedPaintColor color, @Nullable ListTag paint, @Nullable ServerPlayer player) {
        rememberCandleDye(level, pos, state, color);
        boolean restored = false;
        restored |= restorePlacedBannerColors(level, pos, state, stack, player);
        if (paint != null && !paint.isEmpty()) {
            restored = PortableBlockPaintData.restore(level, pos, state, paint, placedFacing(state));
            if (!shouldApplyColorAfterRestoringPaint(state, color)) {
                if (restored) {
                    level.sendBlockUpdated(pos, state, state, 2);
                }
                return restored;
            }
        }
        if (color != null) {
            restored |= applyWorldDye(level, pos, state, color, player);
        }
        return restored;
    }

    /**
     * A null color always gives false. Otherwise true only for awnings, beds, sails, seats,
     * symmetric sails, envelopes and curtains, which still go through applyWorldDye after their
     * paint is restored.
     */
    private static boolean shouldApplyColorAfterRestoringPaint(BlockState state, @Nullable NamedPaintColor color) {
        if (color == null) {
            return false;
        }
        if (isSupplementariesAwningBlock(state.getBlock())) {
            return true;
        }
        return state.getBlock() instanceof BedBlock
                || isCreateSailBlock(state.getBlock())
                || isCreateSeatBlock(state.getBlock())
                || isSimulatedSymmetricSailBlock(state.getBlock())
                || isAeronauticsEnvelopeBlock(state.getBlock())
                || isAnotherFurnitureCurtain(state);
    }

    /**
     * Cancels with SUCCESS and denies both the block's use and the item's use, so neither vanilla
     * interaction runs for this click.
     */
    private static void consume(PlayerInteractEvent.RightClickBlock event) {
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setUseBlock(TriState.FALSE);
        event.setUseItem(TriState.FALSE);
    }

    /**
     * Dispatches to one dye strategy, and the first matching check wins. Sign text therefore takes
     * precedence over banners and beds, and anything unmatched falls to generic face paint.
     * Returns whether anything changed.
     */
    private static boolean applyWorldDye(ServerLevel level, BlockPos pos, BlockState state, NamedPaintColor color, @Nullable ServerPlayer player) {
        if (SignTextDyeCompat.isTarget(level, pos)) {
            return SignTextDyeCompat.apply(level, pos, color, player);
        }
        if (isBannerDesignHost(state)) {
            return applyBannerDye(level, pos, state, color, player);
        }
        if (state.getBlock() instanceof BedBlock) {
            return applyBedDye(level, pos, state, color);
        }
        if (isCreateSailBlock(state.getBlock())) {
            return applyCreateSailDye(level, pos, state, color);
        }
        if (isCreateSeatBlock(state.getBlock())) {
            return applyCreateSeatDye(level, pos, state, color);
        }
        if (isSimulatedSymmetricSailBlock(state.getBlock())) {
            return applySimulatedSymmetricSailDye(level, pos, state, color);
        }
        if (isAeronauticsEnvelopeBlock(state.getBlock())) {
            return applyAeronauticsEnvelopeDye(level, pos, state, color);
        }
        if (isSupplementariesAwningBlock(state.getBlock())) {
            return applySupplementariesAwningDye(level, pos, state, color);
        }
        return applyBlockDye(level, pos, state, color);
    }

    /**
     * The block may first be swapped for the nearest colored banner. A real banner block entity
     * gets the custom base color and a sync. Other design hosts get the whole design array filled
     * with one opaque color, stored in BannerDesignWorldData and sent to clients tracking the
     * chunk. Both paths report a change even if the color was already set.
     */
    private static boolean applyBannerDye(ServerLevel level, BlockPos pos, BlockState state, NamedPaintColor color, @Nullable ServerPlayer owner) {
        BlockState actualState = Compat25DyeSupport.applyNearestBase(level, pos, state, color);
        if (level.getBlockEntity(pos) instanceof BannerBlockEntity banner) {
            CustomBannerColorData.writeBaseColor(banner, color);
            BannerDesignEvents.syncCustomBannerColors(level, pos, actualState, owner);
            return true;
        }
        int[] pixels = new int[8192];
        Arrays.fill(pixels, bannerDyeArgb(color));
        BannerDesignWorldData.get(level).set(pos, pixels);
        PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), new BannerDesignPayload(pos, pixels));
        level.sendBlockUpdated(pos, actualState, actualState, 2);
        return true;
    }

    /**
     * Each compat step may swap the block for its nearest colored base and returns the resulting
     * state, which feeds the next step. Steps that do not apply pass the state through, and the
     * final state decides the alpha and the face textures.
     */
    private static boolean applyBlockDye(ServerLevel level, BlockPos pos, BlockState state, NamedPaintColor color) {
        BlockState actualState = Compat25DyeSupport.applyNearestBase(level, pos, state, color);
        actualState = SupplementariesBuntingBaseCompat.applyNearestBase(level, pos, actualState, color);
        actualState = AnotherFurnitureBaseCompat.applyNearestBase(level, pos, actualState, color);
        actualState = applyVariantBase(level, pos, actualState, color);
        actualState = TerracottaDyeSupport.applyTerracottaBase(level, pos, actualState, color);
        actualState = CarpetDyeSupport.applyCarpetBase(level, pos, actualState, color);
        actualState = CandleDyeSupport.applyCandleBase(level, pos, actualState, color);
        actualState = ConcreteDyeSupport.applyConcreteBase(level, pos, actualState, color);
        // Candle memory and curtain replays use the final state rather than the clicked one.
        rememberCandleDye(level, pos, actualState, color);
        scheduleCurtainPaint(level, pos, actualState, color);
        PaintedWorldData data = PaintedWorldData.get(level);
        boolean changed = false;
        int dyeAlpha = CustomDyeTargets.objectDyeAlpha(actualState.getBlock());
        // All six faces get a full face at the block's alpha, and terracotta or concrete powder
        // may swap in textured pixels. Only faces whose stored data changed are sent to clients.
        for (Direction direction : Direction.values()) {
            int[] pixels = fullFace(color, dyeAlpha);
            pixels = TerracottaDyeSupport.texturedFaceIfTerracotta(actualState, color, dyeAlpha, pixels);
            pixels = ConcreteDyeSupport.powderTexturedFaceIfConcretePowder(actualState, color, dyeAlpha, pixels);
            if (data.setFace(pos, direction, pixels)) {
                PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), new PaintFacePayload(pos, direction, pixels));
                changed = true;
            }
        }
        // The paired half of a curtain gets the same plain full face; its base swap runs, but no
        // textured variants apply. Its block update is sent only if one of its faces changed.
        BlockPos otherPart = anotherFurnitureCurtainOtherPart(level, pos, actualState);
        if (otherPart != null) {
            BlockState otherState = level.getBlockState(otherPart);
            otherState = AnotherFurnitureBaseCompat.applyNearestBase(level, otherPart, otherState, color);
            boolean otherChanged = false;
            for (Direction direction : Direction.values()) {
                int[] pixels = fullFace(color, dyeAlpha);
                if (data.setFace(otherPart, direction, pixels)) {
                    PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(otherPart), new PaintFacePayload(otherPart, direction, pixels));
                    otherChanged = true;
                }
            }
            if (otherChanged) {
                level.sendBlockUpdated(otherPart, otherState, otherState, 2);
            }
            changed |= otherChanged;
        }
        // One block update for the clicked position after all faces, so clients redraw it once.
        if (changed) {
            level.sendBlockUpdated(pos, actualState, actualState, 2);
        }
        return changed;
    }

    /**
     * Finds the other half of a two-block curtain by reading the property named "vertical". The
     * value "down" pairs with the block above, anything else with the block below. Returns null
     * when the property is missing or the neighbor is not a curtain.
     */
    @Nullable
    private static BlockPos anotherFurnitureCurtainOtherPart(ServerLevel level, BlockPos pos, BlockState state) {
        if (!isAnotherFurnitureCurtain(state)) {
            return null;
        }
        Comparable<?> vertical = null;
        for (Property<?> property : state.getProperties()) {
            if (property.getName().equals("vertical")) {
                vertical = state.getValue(property);
                break;
            }
        }
        if (vertical == null) {
            return null;
        }
        BlockPos other = "down".equalsIgnoreCase(String.valueOf(vertical)) ? pos.above() : pos.below();
        return isAnotherFurnitureCurtain(level.getBlockState(other)) ? other.immutable() : null;
    }

    /**
     * Matches by registry id only: the "another_furniture" namespace and a path ending in
     * _curtain.
     */
    private static boolean isAnotherFurnitureCurtain(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return "another_furniture".equals(id.getNamespace()) && id.getPath().endsWith("_curtain");
    }

    // Queues the curtain paint to be replayed on the next two ticks.
    private static void scheduleCurtainPaint(ServerLevel level, BlockPos pos, BlockState state, NamedPaintColor color) {
        if (!isAnotherFurnitureCurtain(state)) {
            return;
        }
        ResourceLocation dimension = level.dimension().location();
        long gameTime = level.getGameTime();
        synchronized (PENDING_CURTAIN_PAINT) {
            PENDING_CURTAIN_PAINT.removeIf(pending -> pending.dimension().equals(dimension) && pending.pos().equals(pos));
            PENDING_CURTAIN_PAINT.add(new PendingCurtainPaint(dimension, pos, color, gameTime + 1L));
            PENDING_CURTAIN_PAINT.add(new PendingCurtainPaint(dimension, pos, color, gameTime + 2L));
        }
    }

    /**
     * Collects due entries for this dimension under the lock, walking backward so index removal
     * does not skip unvisited entries. It replays them after releasing the lock, so world updates
     * happen outside it.
     */
    private static void tickPendingCurtainPaint(ServerLevel level) {
        ResourceLocation dimension = level.dimension().location();
        long gameTime = level.getGameTime();
        ArrayList<PendingCurtainPaint> due = new ArrayList<>();
        synchronized (PENDING_CURTAIN_PAINT) {
            for (int index = PENDING_CURTAIN_PAINT.size() - 1; index >= 0; index--) {
                PendingCurtainPaint pending = PENDING_CURTAIN_PAINT.get(index);
                if (pending.dimension().equals(dimension) && pending.dueGameTime() <= gameTime) {
                    due.add(pending);
                    PENDING_CURTAIN_PAINT.remove(index);
                }
            }
        }
        for (PendingCurtainPaint pending : due) {
            replayCurtainPaint(level, pending);
        }
    }

    /**
     * If the saved position is no longer a curtain, the block above and then the block below are
     * tried, so the replay lands on an adjacent curtain. If none of the three is a curtain, the
     * entry is dropped.
     */
    private static void replayCurtainPaint(ServerLevel level, PendingCurtainPaint pending) {
        BlockPos primaryPos = pending.pos();
        BlockState primaryState = level.getBlockState(primaryPos);
        if (!isAnotherFurnitureCurtain(primaryState)) {
            BlockPos above = primaryPos.above();
            if (isAnotherFurnitureCurtain(level.getBlockState(above))) {
                primaryPos = above;
                primaryState = level.getBlockState(primaryPos);
            } else {
                BlockPos below = primaryPos.below();
                if (!isAnotherFurnitureCurtain(level.getBlockState(below))) {
                    return;
                }
                primaryPos = below;
                primaryState = level.getBlockState(primaryPos);
            }
        }
        paintCurtainPart(level, primaryPos, primaryState, pending.color());
        BlockPos otherPos = anotherFurnitureCurtainOtherPart(level, primaryPos, level.getBlockState(primaryPos));
        if (otherPos != null) {
            paintCurtainPart(level, otherPos, level.getBlockState(otherPos), pending.color());
        }
    }

    /**
     * Same face fill as applyBlockDye for one curtain half, without textured variants. Sends a
     * block update only when a face changed.
     */
    private static void paintCurtainPart(ServerLevel level, BlockPos pos, BlockState state, NamedPaintColor color) {
        if (!isAnotherFurnitureCurtain(state)) {
            return;
        }
        BlockState actualState = AnotherFurnitureBaseCompat.applyNearestBase(level, pos, state, color);
        PaintedWorldData data = PaintedWorldData.get(level);
        int dyeAlpha = CustomDyeTargets.objectDyeAlpha(actualState.getBlock());
        boolean changed = false;
        for (Direction direction : Direction.values()) {
            int[] pixels = fullFace(color, dyeAlpha);
            if (data.setFace(pos, direction, pixels)) {
                PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), new PaintFacePayload(pos, direction, pixels));
                changed = true;
            }
        }
        if (changed) {
            level.sendBlockUpdated(pos, actualState, actualState, 2);
        }
    }

    /**
     * Swaps wool and shulker-box blocks, including compat variants that report a decor color, for
     * the family member nearest the color. Block entity data is saved before setBlock and loaded
     * into the new block entity; if the load throws, the new block keeps its default data. Returns
     * the state now in the world.
     */
    private static BlockState applyVariantBase(ServerLevel level, BlockPos pos, BlockState state, NamedPaintColor color) {
        CompatVariantBlocks.Family family = null;
        if (state.is(BlockTags.WOOL) || CompatVariantBlocks.decorDyeColor(state, CompatVariantBlocks.Family.WOOL) != null) {
            family = CompatVariantBlocks.Family.WOOL;
        } else if (state.is(BlockTags.SHULKER_BOXES) || CompatVariantBlocks.decorDyeColor(state, CompatVariantBlocks.Family.SHULKER_BOX) != null) {
            family = CompatVariantBlocks.Family.SHULKER_BOX;
        }
        if (family == null) {
            return state;
        }
        Block targetBlock = CompatVariantBlocks.nearestBlock(family, color);
        if (targetBlock == null || targetBlock == state.getBlock()) {
            return state;
        }
        BlockState newState = copySharedProperties(targetBlock.defaultBlockState(), state);
        BlockEntity previousBlockEntity = level.getBlockEntity(pos);
        CompoundTag previousData = previousBlockEntity == null ? null : previousBlockEntity.saveWithFullMetadata(level.registryAccess());
        level.setBlock(pos, newState, 2);
        if (previousData != null) {
            BlockEntity nextBlockEntity = level.getBlockEntity(pos);
            if (nextBlockEntity != null) {
                try {
                    nextBlockEntity.loadWithComponents(previousData, level.registryAccess());
                    nextBlockEntity.setChanged();
                } catch (RuntimeException ignored) {
                }
            }
        }
        return level.getBlockState(pos);
    }

    /**
     * Swaps to the nearest colored sail, copying shared properties, then forces an opaque paint of
     * the up face. Returns true if either step changed something.
     */
    private static boolean applyCreateSailDye(ServerLevel level, BlockPos pos, BlockState state, NamedPaintColor color) {
        Block targetBlock = nearestCreateSailBlock(color);
        BlockState newState = state;
        boolean stateChanged = false;
        if (targetBlock != null && targetBlock != state.getBlock()) {
            newState = copySharedProperties(targetBlock.defaultBlockState(), state);
            level.setBlock(pos, newState, 2);
            stateChanged = true;
        }
        boolean paintChanged = forceCreateSailPaint(level, pos, newState, color);
        return paintChanged || stateChanged;
    }

    private static boolean forceCreateSailPaint(ServerLevel level, BlockPos pos, BlockState state, NamedPaintColor color) {
        return forcePaintFace(level, pos, state, Direction.UP, createSailPixels(color));
    }

    private static boolean forceSimulatedSymmetricSailPaint(ServerLevel level, BlockPos pos, BlockState state, NamedPaintColor color) {
        return forceSimulatedSymmetricSailPaint(level, pos, state, createSailPixels(color));
    }

    /**
     * Paints the face on the positive side of the sail's axis, and also the up face when that is a
     * different face. For example, axis X paints EAST and UP, while axis Y paints only UP.
     */
    private static boolean forceSimulatedSymmetricSailPaint(ServerLevel level, BlockPos pos, BlockState state, int[] pixels) {
        Direction primary = simulatedSymmetricSailPaintFace(state);
        boolean changed = forcePaintFace(level, pos, state, primary, pixels);
        if (primary != Direction.UP) {
            changed |= forcePaintFace(level, pos, state, Direction.UP, pixels);
        }
        return changed;
    }

    /**
     * Unlike the other paint paths, the face is sent to clients and a block update issued even
     * when setFace reports no change. The return value still reflects only the stored change.
     */
    private static boolean forcePaintFace(ServerLevel level, BlockPos pos, BlockState state, Direction direction, int[] pixels) {
        PaintedWorldData data = PaintedWorldData.get(level);
        boolean changed = data.setFace(pos, direction, pixels);
        PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), new PaintFacePayload(pos, direction, pixels));
        level.sendBlockUpdated(pos, state, state, 2);
        return changed;
    }

    /**
     * Seats use the portable paint restore with the sail dye list rather than a forced face.
     */
    private static boolean applyCreateSailPaint(ServerLevel level, BlockPos pos, BlockState state, NamedPaintColor color) {
        boolean restored = PortableBlockPaintData.restore(level, pos, state, PortableBlockPaintData.createSailDye(color), placedFacing(state));
        if (restored) {
            level.sendBlockUpdated(pos, state, state, 2);
        }
        return restored;
    }

    /**
     * Same variant swap as for sails, but over seat blocks; the paint comes from
     * applyCreateSailPaint.
     */
    private static boolean applyCreateSeatDye(ServerLevel level, BlockPos pos, BlockState state, NamedPaintColor color) {
        Block targetBlock = nearestCreateSeatBlock(color);
        BlockState newState = state;
        boolean stateChanged = false;
        if (targetBlock != null && targetBlock != state.getBlock()) {
            newState = copySharedProperties(targetBlock.defaultBlockState(), state);
            level.setBlock(pos, newState, 2);
            stateChanged = true;
        }
        boolean paintChanged = applyCreateSailPaint(level, pos, newState, color);
        return paintChanged || stateChanged;
    }

    /**
     * Order matters here. Connected sails' paint is captured before the clicked sail is swapped
     * and painted, then written back to every captured sail except the clicked one. Replays for
     * the clicked sail and each neighbor are then queued, so the same pixels are applied again on
     * the following ticks.
     */
    private static boolean applySimulatedSymmetricSailDye(ServerLevel level, BlockPos pos, BlockState state, NamedPaintColor color) {
        List<CapturedBlockPaint> connectedPaint = captureConnectedSimulatedSymmetricSailPaint(level, pos, state);
        boolean changed = applySingleSimulatedSymmetricSailDye(level, pos, state, color);
        restoreConnectedSimulatedSymmetricSailPaint(level, connectedPaint, pos);
        scheduleSimulatedSymmetricSailPaint(level, pos, level.getBlockState(pos), createSailPixels(color));
        scheduleConnectedSimulatedSymmetricSailPaint(level, connectedPaint, pos);
        return changed;
    }

    /**
     * Swaps one symmetric sail for the nearest colored variant and forces its opaque paint,
     * without touching neighbors.
     */
    private static boolean applySingleSimulatedSymmetricSailDye(ServerLevel level, BlockPos pos, BlockState state, NamedPaintColor color) {
        Block targetBlock = nearestSimulatedSymmetricSailBlock(color);
        BlockState newState = state;
        boolean stateChanged = false;
        if (targetBlock != null && targetBlock != state.getBlock()) {
            newState = copySharedProperties(targetBlock.defaultBlockState(), state);
            level.setBlock(pos, newState, 2);
            stateChanged = true;
        }
        boolean paintChanged = forceSimulatedSymmetricSailPaint(level, pos, newState, color);
        return paintChanged || stateChanged;
    }

    // Walks connected sails on the same axis (at most 256 steps) and copies their current paint.
    private static List<CapturedBlockPaint> captureConnectedSimulatedSymmetricSailPaint(ServerLevel level, BlockPos start, BlockState startState) {
        if (!isSimulatedSymmetricSailBlock(startState.getBlock())) {
            return List.of();
        }
        Direction.Axis axis = axis(startState);
        if (axis == null) {
            return List.of();
        }
        PaintedWorldData data = PaintedWorldData.get(level);
        ArrayList<CapturedBlockPaint> captured = new ArrayList<>();
        ArrayList<BlockPos> frontier = new ArrayList<>();
        HashSet<BlockPos> visited = new HashSet<>();
        frontier.add(start);
        int budget = 256;
        // The budget counts every position taken from the frontier, including revisits and
        // non-sails, so at most 256 pops happen and fewer sails may be captured. The search is
        // depth first, moves only in directions off the sail's axis, and admits only blocks with
        // the same axis. For axis Y, for example, it spreads north, south, east and west.
        while (!frontier.isEmpty() && budget-- > 0) {
            BlockPos current = frontier.remove(frontier.size() - 1);
            if (!visited.add(current)) {
                continue;
            }
            BlockState currentState = level.getBlockState(current);
            if (axis(currentState) != axis || !isSimulatedSymmetricSailBlock(currentState.getBlock())) {
                continue;
            }
            // Sails with no paint on either face are walked through but not recorded.
            int[] pixels = copySimulatedSymmetricSailPaint(data, current, currentState);
            if (pixels != null) {
                captured.add(new CapturedBlockPaint(current, currentState, pixels));
            }
            for (Direction direction : Direction.values()) {
                if (direction.getAxis() != axis) {
                    frontier.add(current.relative(direction));
                }
            }
        }
        return captured;
    }

    /**
     * A captured neighbor that is still a symmetric sail, but now a different block, is set back
     * to its captured state before its pixels are forced again. Positions that stopped being sails
     * are skipped.
     */
    private static void restoreConnectedSimulatedSymmetricSailPaint(ServerLevel level, List<CapturedBlockPaint> captured, BlockPos skipPos) {
        for (CapturedBlockPaint entry : captured) {
            if (entry.pos().equals(skipPos)) {
                continue;
            }
            BlockState state = level.getBlockState(entry.pos());
            if (!isSimulatedSymmetricSailBlock(state.getBlock())) {
                continue;
            }
            if (state.getBlock() != entry.state().getBlock()) {
                state = entry.state();
                level.setBlock(entry.pos(), state, 2);
            }
            forceSimulatedSymmetricSailPaint(level, entry.pos(), state, entry.pixels());
        }
    }

    private static void scheduleConnectedSimulatedSymmetricSailPaint(ServerLevel level, List<CapturedBlockPaint> captured, BlockPos skipPos) {
        for (CapturedBlockPaint entry : captured) {
            if (!entry.pos().equals(skipPos)) {
                scheduleSimulatedSymmetricSailPaint(level, entry.pos(), entry.state(), entry.pixels());
            }
        }
    }

    // Queues the sail paint to be replayed on the current and next two ticks.
    private static void scheduleSimulatedSymmetricSailPaint(ServerLevel level, BlockPos pos, BlockState state, int[] pixels) {
        if (!isSimulatedSymmetricSailBlock(state.getBlock())) {
            return;
        }
        // Removing earlier entries for the position first keeps at most three pending replays per
        // position, and the newest pixels win.
        long immediateGameTime = level.getGameTime();
        ResourceLocation dimension = level.dimension().location();
        synchronized (PENDING_SYMMETRIC_SAIL_PAINT) {
            removePendingSymmetricSailPaint(dimension, pos);
            PENDING_SYMMETRIC_SAIL_PAINT.add(new PendingSymmetricSailPaint(dimension, pos, state, pixels, immediateGameTime));
            PENDING_SYMMETRIC_SAIL_PAINT.add(new PendingSymmetricSailPaint(dimension, pos, state, pixels, immediateGameTime + 1L));
            PENDING_SYMMETRIC_SAIL_PAINT.add(new PendingSymmetricSailPaint(dimension, pos, state, pixels, immediateGameTime + 2L));
        }
    }

    private static void removePendingSymmetricSailPaint(ResourceLocation dimension, BlockPos pos) {
        PENDING_SYMMETRIC_SAIL_PAINT.removeIf(pending -> pending.dimension().equals(dimension) && pending.pos().equals(pos));
    }

    /**
     * Same drain pattern as tickPendingCurtainPaint: backward index removal under the lock, then
     * replays outside it.
     */
    private static void tickPendingSymmetricSailPaint(ServerLevel level) {
        long gameTime = level.getGameTime();
        ResourceLocation dimension = level.dimension().location();
        ArrayList<PendingSymmetricSailPaint> due = new ArrayList<>();
        synchronized (PENDING_SYMMETRIC_SAIL_PAINT) {
            for (int index = PENDING_SYMMETRIC_SAIL_PAINT.size() - 1; index >= 0; index--) {
                PendingSymmetricSailPaint pending = PENDING_SYMMETRIC_SAIL_PAINT.get(index);
                if (pending.dimension().equals(dimension) && pending.dueGameTime() <= gameTime) {
                    due.add(pending);
                    PENDING_SYMMETRIC_SAIL_PAINT.remove(index);
                }
            }
        }
        for (PendingSymmetricSailPaint pending : due) {
            replaySimulatedSymmetricSailPaint(level, pending);
        }
    }

    /**
     * If a different sail block now stands at the position, the replay first restores the
     * scheduled block and then forces the pixels. If the position is no longer a sail at all, the
     * entry is dropped.
     */
    private static void replaySimulatedSymmetricSailPaint(ServerLevel level, PendingSymmetricSailPaint pending) {
        BlockState state = level.getBlockState(pending.pos());
        if (!isSimulatedSymmetricSailBlock(state.getBlock())) {
            return;
        }
        if (state.getBlock() != pending.state().getBlock()) {
            state = pending.state();
            level.setBlock(pending.pos(), state, 2);
        }
        forceSimulatedSymmetricSailPaint(level, pending.pos(), state, pending.pixels());
    }

    /**
     * Opaque fill: the color's alpha byte is replaced by 0xFF, so 0x80336699 becomes 0xFF336699.
     * The array has 4096 entries, one per pixel of a 64 by 64 face.
     */
    private static int[] createSailPixels(NamedPaintColor color) {
        int[] pixels = new int[4096];
        Arrays.fill(pixels, 0xFF000000 | (color.argb() & 0x00FFFFFF));
        return pixels;
    }

    /**
     * The encased-shaft form is kept when swapping envelopes. After the swap the block gets the
     * generic face paint.
     */
    private static boolean applyAeronauticsEnvelopeDye(ServerLevel level, BlockPos pos, BlockState state, NamedPaintColor color) {
        Block targetBlock = nearestAeronauticsEnvelopeBlock(color, isAeronauticsEnvelopeEncasedShaftBlock(state.getBlock()));
        BlockState newState = state;
        boolean stateChanged = false;
        if (targetBlock != null && targetBlock != state.getBlock()) {
            newState = copySharedProperties(targetBlock.defaultBlockState(), state);
            level.setBlock(pos, newState, 2);
            stateChanged = true;
        }
        return applyBlockDye(level, pos, newState, color) || stateChanged;
    }

    /**
     * Awnings swap to the nearest awning block, then receive generic face paint.
     */
    private static boolean applySupplementariesAwningDye(ServerLevel level, BlockPos pos, BlockState state, NamedPaintColor color) {
        Block targetBlock = AwningDyeCompat.nearestBlock(color);
        BlockState newState = state;
        boolean stateChanged = false;
        if (targetBlock != null && targetBlock != state.getBlock()) {
            newState = copySharedProperties(targetBlock.defaultBlockState(), state);
            level.setBlock(pos, newState, 2);
            stateChanged = true;
        }
        return applyBlockDye(level, pos, newState, color) || stateChanged;
    }

    /**
     * Prefers the sail mapped from the nearest decor color. If that sail is not registered, it
     * scans all dye colors for the registered sail whose visible color is closest in squared RGB
     * distance. Ties keep the earlier dye color because the comparison is strict. Returns null
     * when no sail is registered.
     */
    @Nullable
    private static Block nearestCreateSailBlock(NamedPaintColor color) {
        DyeColor baseDye = createSailBaseDye(color);
        Block exact = createSailBlock(baseDye);
        if (exact != null) {
            return exact;
        }
        int rgb = color.argb() & 0x00FFFFFF;
        Block nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (DyeColor dye : DyeColor.values()) {
            Block block = createSailBlock(dye);
            if (block == null) {
                continue;
            }
            int distance = colorDistance(rgb, FacePaint.visibleArgb(dye.getTextureDiffuseColor()) & 0x00FFFFFF);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = block;
            }
        }
        return nearest;
    }

    /**
     * Looks up the registry id built from the dye name, e.g. RED gives create:red_sail. Returns
     * null when no such block is registered.
     */
    @Nullable
    private static Block createSailBlock(DyeColor color) {
        net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("create", color.getName() + "_sail");
        return BuiltInRegistries.BLOCK.getOptional(id).orElse(null);
    }

    /**
     * Same selection as nearestCreateSailBlock, over seat blocks.
     */
    @Nullable
    private static Block nearestCreateSeatBlock(NamedPaintColor color) {
        DyeColor baseDye = createSailBaseDye(color);
        Block exact = createSeatBlock(baseDye);
        if (exact != null) {
            return exact;
        }
        int rgb = color.argb() & 0x00FFFFFF;
        Block nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (DyeColor dye : DyeColor.values()) {
            Block block = createSeatBlock(dye);
            if (block == null) {
                continue;
            }
            int distance = colorDistance(rgb, FacePaint.visibleArgb(dye.getTextureDiffuseColor()) & 0x00FFFFFF);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = block;
            }
        }
        return nearest;
    }

    @Nullable
    private static Block createSeatBlock(DyeColor color) {
        net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("create", color.getName() + "_seat");
        return BuiltInRegistries.BLOCK.getOptional(id).orElse(null);
    }

    /**
     * Same selection as nearestCreateSailBlock, over symmetric sails.
     */
    @Nullable
    private static Block nearestSimulatedSymmetricSailBlock(NamedPaintColor color) {
        DyeColor baseDye = createSailBaseDye(color);
        Block exact = simulatedSymmetricSailBlock(baseDye);
        if (exact != null) {
            return exact;
        }
        int rgb = color.argb() & 0x00FFFFFF;
        Block nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (DyeColor dye : DyeColor.values()) {
            Block block = simulatedSymmetricSailBlock(dye);
            if (block == null) {
                continue;
            }
            int distance = colorDistance(rgb, FacePaint.visibleArgb(dye.getTextureDiffuseColor()) & 0x00FFFFFF);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = block;
            }
        }
        return nearest;
    }

    @Nullable
    private static Block simulatedSymmetricSailBlock(DyeColor color) {
        net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("simulated", color.getName() + "_symmetric_sail");
        return BuiltInRegistries.BLOCK.getOptional(id).orElse(null);
    }

    /**
     * Collapses the decor palette to vanilla dye colors. Light and dark shades of red, orange,
     * yellow, cyan, purple and brown share one dye, while green, blue and pink split into two dyes
     * each. Dark gray becomes GRAY, and any other nearest decor color falls back to WHITE.
     */
    private static DyeColor createSailBaseDye(NamedPaintColor color) {
        DecorDyeColor decor = DecorDyeColor.nearest(color);
        if (decor == DecorDyeColor.LIGHT_RED || decor == DecorDyeColor.DARK_RED) {
            return DyeColor.RED;
        }
        if (decor == DecorDyeColor.LIGHT_ORANGE || decor == DecorDyeColor.DARK_ORANGE) {
            return DyeColor.ORANGE;
        }
        if (decor == DecorDyeColor.LIGHT_YELLOW || decor == DecorDyeColor.DARK_YELLOW) {
            return DyeColor.YELLOW;
        }
        if (decor == DecorDyeColor.LIGHT_GREEN) {
            return DyeColor.LIME;
        }
        if (decor == DecorDyeColor.DARK_GREEN) {
            return DyeColor.GREEN;
        }
        if (decor == DecorDyeColor.LIGHT_CYAN || decor == DecorDyeColor.DARK_CYAN) {
            return DyeColor.CYAN;
        }
        if (decor == DecorDyeColor.LIGHT_BLUE) {
            return DyeColor.LIGHT_BLUE;
        }
        if (decor == DecorDyeColor.DARK_BLUE) {
            return DyeColor.BLUE;
        }
        if (decor == DecorDyeColor.LIGHT_PURPLE || decor == DecorDyeColor.DARK_PURPLE) {
            return DyeColor.PURPLE;
        }
        if (decor == DecorDyeColor.LIGHT_PINK) {
            return DyeColor.PINK;
        }
        if (decor == DecorDyeColor.DARK_PINK) {
            return DyeColor.MAGENTA;
        }
        if (decor == DecorDyeColor.LIGHT_BROWN || decor == DecorDyeColor.DARK_BROWN) {
            return DyeColor.BROWN;
        }
        if (decor == DecorDyeColor.DARK_GRAY) {
            return DyeColor.GRAY;
        }
        return DyeColor.WHITE;
    }

    /**
     * Same selection as nearestCreateSailBlock over envelopes, keeping the encased-shaft form when
     * requested.
     */
    @Nullable
    private static Block nearestAeronauticsEnvelopeBlock(NamedPaintColor color, boolean encasedShaft) {
        DyeColor baseDye = createSailBaseDye(color);
        Block exact = aeronauticsEnvelopeBlock(baseDye, encasedShaft);
        if (exact != null) {
            return exact;
        }
        int rgb = color.argb() & 0x00FFFFFF;
        Block nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (DyeColor dye : DyeColor.values()) {
            Block block = aeronauticsEnvelopeBlock(dye, encasedShaft);
            if (block == null) {
                continue;
            }
            int distance = colorDistance(rgb, FacePaint.visibleArgb(dye.getTextureDiffuseColor()) & 0x00FFFFFF);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = block;
            }
        }
        return nearest;
    }

    @Nullable
    private static Block aeronauticsEnvelopeBlock(DyeColor color, boolean encasedShaft) {
        net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("aeronautics", color.getName() + (encasedShaft ? "_envelope_encased_shaft" : "_envelope"));
        return BuiltInRegistries.BLOCK.getOptional(id).orElse(null);
    }

    /**
     * Squared Euclidean distance over the three 8-bit channels, ignoring the alpha byte. For
     * example, 0xFF0000 against 0x800000 gives 127 squared, 16129. The maximum, 3 times 255
     * squared, is 195075 and fits in an int.
     */
    private static int colorDistance(int rgb, int other) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        int or = (other >> 16) & 0xFF;
        int og = (other >> 8) & 0xFF;
        int ob = other & 0xFF;
        int dr = r - or;
        int dg = g - og;
        int db = b - ob;
        return dr * dr + dg * dg + db * db;
    }

    /**
     * Classifies blocks by registry namespace and path suffix alone.
     */
    private static boolean isCreateSailBlock(Block block) {
        net.minecraft.resources.ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        return "create".equals(id.getNamespace()) && id.getPath().endsWith("_sail");
    }

    private static boolean isCreateSeatBlock(Block block) {
        net.minecraft.resources.ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        return "create".equals(id.getNamespace()) && id.getPath().endsWith("_seat");
    }

    private static boolean isSimulatedSymmetricSailBlock(Block block) {
        net.minecraft.resources.ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        return "simulated".equals(id.getNamespace()) && id.getPath().endsWith("_symmetric_sail");
    }

    /**
     * Returns null for states without the axis property; callers treat that as no axis.
     */
    @Nullable
    private static Direction.Axis axis(BlockState state) {
        return state.hasProperty(BlockStateProperties.AXIS) ? state.getValue(BlockStateProperties.AXIS) : null;
    }

    /**
     * Maps X to EAST, Y to UP and Z to SOUTH; without an axis the up face is used.
     */
    private static Direction simulatedSymmetricSailPaintFace(BlockState state) {
        Direction.Axis axis = axis(state);
        return axis == null ? Direction.UP : Direction.get(Direction.AxisDirection.POSITIVE, axis);
    }

    /**
     * Reads the primary face and falls back to UP. Returns null when neither face is painted.
     */
    @Nullable
    private static int[] copySimulatedSymmetricSailPaint(PaintedWorldData data, BlockPos pos, BlockState state) {
        Direction primary = simulatedSymmetricSailPaintFace(state);
        int[] pixels = data.copyFace(pos, primary);
        if (pixels == null && primary != Direction.UP) {
            pixels = data.copyFace(pos, Direction.UP);
        }
        return pixels;
    }

    private static boolean isAeronauticsEnvelopeBlock(Block block) {
        net.minecraft.resources.ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        String path = id.getPath();
        return "aeronautics".equals(id.getNamespace())
                && (path.endsWith("_envelope") || path.endsWith("_envelope_encased_shaft"));
    }

    private static boolean isAeronauticsEnvelopeEncasedShaftBlock(Block block) {
        net.minecraft.resources.ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        return "aeronautics".equals(id.getNamespace()) && id.getPath().endsWith("_envelope_encased_shaft");
    }

    @Nullable
    private static Block redSupplementariesAwningBlock() {
        net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("supplementaries", "awning_red");
        return BuiltInRegistries.BLOCK.getOptional(id).orElse(null);
    }

    private static boolean isSupplementariesAwningBlock(Block block) {
        return FenveDorAwningCompat.isAnyAwning(block);
    }

    /**
     * Starts from the target state and copies every property the source has that the target also
     * has, such as facing. Properties found on only one side keep the target's values.
     */
    private static BlockState copySharedProperties(BlockState target, BlockState source) {
        BlockState result = target;
        for (Property<?> property : source.getProperties()) {
            if (result.hasProperty(property)) {
                result = copyProperty(result, source, property);
            }
        }
        return result;
    }

    private static <T extends Comparable<T>> BlockState copyProperty(BlockState target, BlockState source, Property<T> property) {
        return target.setValue(property, source.getValue(property));
    }

    /**
     * Swaps both halves to the nearest colored bed and repaints their blankets. Returns false
     * without any change when no bed block is found for the color.
     */
    private static boolean applyBedDye(ServerLevel level, BlockPos pos, BlockState state, NamedPaintColor color) {
        Block targetBlock = CompatVariantBlocks.nearestBlock(CompatVariantBlocks.Family.BED, color);
        if (targetBlock == null || !(targetBlock instanceof BedBlock)) {
            return false;
        }

        BedPart part = state.getValue(BedBlock.PART);
        Direction facing = state.getValue(BedBlock.FACING);
        boolean occupied = state.getValue(BedBlock.OCCUPIED);
        BlockPos otherPos = otherBedPart(level, pos, state);
        BlockState otherState = otherPos == null ? null : level.getBlockState(otherPos);
        // The new state keeps the clicked half's part, facing and occupancy; the other half later
        // also takes the clicked half's facing.
        BlockState target = targetBlock.defaultBlockState()
                .setValue(BedBlock.PART, part)
                .setValue(BedBlock.FACING, facing)
                .setValue(BedBlock.OCCUPIED, occupied);
        // The non-short-circuit | makes clearPaintBlock run even when the block is already being
        // replaced, so old paint is always wiped. The block is rewritten when it differs or when
        // paint was cleared.
        boolean changed = state.getBlock() != targetBlock | clearPaintBlock(level, pos);
        if (changed) {
            // Flag 18 combines client sync (2) with skipping neighbor shape updates (16).
            // Replacing one half while the other is still the old bed then does not make the bed's
            // pairing check remove either half.
            level.setBlock(pos, target, 18);
        }
        changed |= applyBedPartDye(level, pos, target, color);

        if (otherPos != null && otherState != null) {
            BedPart otherPart = otherState.getValue(BedBlock.PART);
            boolean otherOccupied = otherState.getValue(BedBlock.OCCUPIED);
            BlockState otherTarget = targetBlock.defaultBlockState()
                    .setValue(BedBlock.PART, otherPart)
                    .setValue(BedBlock.FACING, facing)
                    .setValue(BedBlock.OCCUPIED, otherOccupied);
            changed |= clearPaintBlock(level, otherPos);
            if (otherState.getBlock() != targetBlock) {
                level.setBlock(otherPos, otherTarget, 18);
                changed = true;
            }
            changed |= applyBedPartDye(level, otherPos, otherTarget, color);
        }
        return changed;
    }

    /**
     * Returns false and sends nothing when no paint was stored. Otherwise clients get a face of 0
     * pixels for each of the six directions, the same value singleVisiblePaintColor skips as
     * unpainted.
     */
    private static boolean clearPaintBlock(ServerLevel level, BlockPos pos) {
        PaintedWorldData data = PaintedWorldData.get(level);
        if (!data.clearBlock(pos)) {
            return false;
        }
        int[] empty = new int[4096];
        for (Direction direction : Direction.values()) {
            PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), new PaintFacePayload(pos, direction, empty));
        }
        return true;
    }

    /**
     * otherBedPart only finds a partner of the same block. If it finds none, the expected neighbor
     * is checked for any bed with the opposite part, so paint is also cleared on a half of a
     * different bed color.
     */
    private static boolean clearBedPaint(ServerLevel level, BlockPos pos, BlockState state) {
        boolean changed = clearPaintBlock(level, pos);
        BlockPos otherPart = otherBedPart(level, pos, state);
        if (otherPart == null && state.getBlock() instanceof BedBlock) {
            BedPart part = state.getValue(BedBlock.PART);
            Direction facing = state.getValue(BedBlock.FACING);
            BlockPos expected = pos.relative(part == BedPart.FOOT ? facing : facing.getOpposite());
            BlockState expectedState = level.getBlockState(expected);
            if (expectedState.getBlock() instanceof BedBlock && expectedState.getValue(BedBlock.PART) != part) {
                otherPart = expected;
            }
        }
        if (otherPart != null) {
            changed |= clearPaintBlock(level, otherPart);
        }
        return changed;
    }

    /**
     * Writes the blanket face for each direction and sends only changed faces, followed by one
     * block update.
     */
    private static boolean applyBedPartDye(ServerLevel level, BlockPos partPos, BlockState partState, NamedPaintColor color) {
        PaintedWorldData data = PaintedWorldData.get(level);
        boolean changed = false;
        for (Direction direction : Direction.values()) {
            int[] pixels = bedFace(color, partState, direction);
            if (data.setFace(partPos, direction, pixels)) {
                PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(partPos), new PaintFacePayload(partPos, direction, pixels));
                changed = true;
            }
        }
        if (changed) {
            level.sendBlockUpdated(partPos, partState, partState, 2);
        }
        return changed;
    }

    /**
     * Builds a 64 by 64 face where only blanket pixels get the bed color at BED_DYE_ALPHA. All
     * other pixels stay 0, that is, unpainted.
     */
    private static int[] bedFace(NamedPaintColor color, BlockState state, Direction faceDirection) {
        int[] pixels = new int[4096];
        int dyedArgb = objectDyeArgb(color, BED_DYE_ALPHA);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                if (dyesBedPixel(state, faceDirection, x, y)) {
                    pixels[FacePaint.index(x, y)] = dyedArgb;
                }
            }
        }
        return pixels;
    }

    /**
     * The bottom face is never dyed. The foot half is blanket everywhere, and the head half only
     * where its position along the facing is at most BED_HEAD_BLANKET_END. Top faces dye every
     * blanket pixel. On the head half the face pointing the way the bed faces is skipped, and
     * other side faces dye only rows from BED_SIDE_BLANKET_MIN_Y on. For example, the top face of
     * a north-facing head dyes rows 35 to 63.
     */
    private static boolean dyesBedPixel(BlockState state, Direction faceDirection, int x, int y) {
        if (faceDirection == Direction.DOWN) {
            return false;
        }
        BedPart part = state.getValue(BedBlock.PART);
        Direction bedFacing = state.getValue(BedBlock.FACING);
        double alongFacing = bedAlongFacing(faceDirection, bedFacing, x, y);
        boolean blanketSide = part == BedPart.FOOT || alongFacing <= BED_HEAD_BLANKET_END;
        if (!blanketSide) {
            return false;
        }
        if (faceDirection == Direction.UP) {
            return true;
        }
        if (part == BedPart.HEAD && faceDirection == bedFacing) {
            return false;
        }
        return y >= BED_SIDE_BLANKET_MIN_Y;
    }

    /**
     * Maps a face pixel to block coordinates px and pz in 0..1 and returns how far that point lies
     * along the bed's facing. Vertical faces fix one horizontal coordinate at the face plane and
     * use the pixel's x for the other. For example, on the top face of a bed facing NORTH, row 35
     * gives pz = 35.5/64 ≈ 0.555, so 1 - 0.555 ≈ 0.445, which is within 0.45.
     */
    private static double bedAlongFacing(Direction faceDirection, Direction bedFacing, int x, int y) {
        double u = (x + 0.5D) / 64.0D;
        double v = (y + 0.5D) / 64.0D;
        double px;
        double pz;
        switch (faceDirection) {
            case UP, DOWN -> {
                px = u;
                pz = v;
            }
            case NORTH -> {
                px = u;
                pz = 0.0D;
            }
            case SOUTH -> {
                px = u;
                pz = 1.0D;
            }
            case WEST -> {
                px = 0.0D;
                pz = u;
            }
            default -> {
                px = 1.0D;
                pz = u;
            }
        }
        return switch (bedFacing) {
            case NORTH -> 1.0D - pz;
            case SOUTH -> pz;
            case WEST -> 1.0D - px;
            case EAST -> px;
            default -> 0.0D;
        };
    }

    /**
     * A uniform 4096-pixel face in one color at the given alpha.
     */
    private static int[] fullFace(NamedPaintColor color, int alpha) {
        int[] pixels = new int[4096];
        Arrays.fill(pixels, objectDyeArgb(color, alpha));
        return pixels;
    }

    private static int objectDyeArgb(NamedPaintColor color) {
        return objectDyeArgb(color, OBJECT_DYE_ALPHA);
    }

    /**
     * Replaces the color's alpha byte with the low 8 bits of the given alpha; alpha 160 and color
     * 0x336699 give 0xA0336699.
     */
    private static int objectDyeArgb(NamedPaintColor color, int alpha) {
        return ((alpha & 0xFF) << 24) | (color.argb() & 0x00FFFFFF);
    }

    private static int bannerDyeArgb(NamedPaintColor color) {
        return 0xFF000000 | (color.argb() & 0x00FFFFFF);
    }

    /**
     * Stores the RGB as the vanilla dyed-color component and also writes the custom color data.
     */
    private static void dyeItem(ItemStack stack, NamedPaintColor color) {
        stack.set(DataComponents.DYED_COLOR, new DyedItemColor(color.argb() & 0x00FFFFFF, true));
        CustomDyeObjectData.write(stack, color);
    }

    /**
     * Decor variant items receive variant data only. Other items get the dyed-color component, the
     * custom color and a full-block paint list at the item's object alpha.
     */
    static void dyeObjectItem(ItemStack stack, NamedPaintColor color) {
        if (DecorVariantItems.supportsTarget(stack)) {
            DecorVariantItems.applyVariantData(stack, color);
        } else {
            stack.set(DataComponents.DYED_COLOR, new DyedItemColor(color.argb() & 0x00FFFFFF, true));
            CustomDyeObjectData.write(stack, color);
            PortableBlockPaintData.write(stack, PortableBlockPaintData.fullBlockDye(color, CustomDyeTargets.objectDyeAlpha(stack)));
        }
    }

    private static void dyeBannerItem(ItemStack stack, NamedPaintColor color) {
        CustomBannerColorData.writeBaseColor(stack, color);
    }

    /**
     * From the foot the partner lies one block along the facing, and from the head one block
     * against it. It counts only if it is the same bed block with the opposite part; otherwise the
     * result is null.
     */
    @Nullable
    private static BlockPos otherBedPart(ServerLevel level, BlockPos pos, BlockState state) {
        if (!(state.getBlock() instanceof BedBlock)) {
            return null;
        }
        BedPart part = state.getValue(BedBlock.PART);
        Direction facing = state.getValue(BedBlock.FACING);
        BlockPos other = pos.relative(part == BedPart.FOOT ? facing : facing.getOpposite());
        BlockState otherState = level.getBlockState(other);
        return otherState.getBlock() == state.getBlock() && otherState.getValue(BedBlock.PART) != part ? other : null;
    }

    /**
     * Players with instant build keep their pigment.
     */
    private static void consumePigment(Player player, ItemStack held) {
        if (!player.getAbilities().instabuild) {
            held.shrink(1);
        }
    }

    private static InteractionHand otherHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }

    /**
     * Passing any one check is enough. Blocks without a block item are rejected before the final
     * portable-dyeable test.
     */
    private static boolean isDyeableWorldObject(BlockState state) {
        if (Compat25DyeSupport.isWorldTarget(state)) {
            return true;
        }
        if (FenveDorAwningCompat.isAnyAwning(state.getBlock())) {
            return true;
        }
        if (SignTextDyeCompat.isSupportedBlock(state)) {
            return true;
        }
        if (AmendmentsCarpetSupport.isAmendmentsCarpetBlock(state.getBlock())) {
            return true;
        }
        if (isBannerDesignHost(state) || state.getBlock() instanceof BedBlock) {
            return true;
        }
        if (state.is(BlockTags.WOOL) || state.is(BlockTags.WOOL_CARPETS) || state.is(BlockTags.BEDS) || state.is(BlockTags.BANNERS)
                || state.is(BlockTags.SHULKER_BOXES)) {
            return true;
        }
        Block block = state.getBlock();
        if (isSimulatedSymmetricSailBlock(block)) {
            return true;
        }
        if (!PaintedBlockKinds.hasBlockItem(block)) {
            return false;
        }
        return CustomDyeTargets.isPortableDyeableBlock(block);
    }

    private static boolean pathLooksDyeable(String path) {
        return CustomDyeTargets.pathLooksDyeable(path);
    }

    /**
     * Banner-like blocks handled by applyBannerDye rather than by face paint: vanilla banners and
     * the supplementaries flag block.
     */
    private static boolean isBannerDesignHost(BlockState state) {
        return state.getBlock() instanceof AbstractBannerBlock || isSupplementariesFlagBlock(state);
    }

    /**
     * Compares the class name as a string, so this code needs no compile-time reference to that
     * class.
     */
    private static boolean isSupplementariesFlagBlock(BlockState state) {
        return state.getBlock().getClass().getName().equals("net.mehvahdjukaar.supplementaries.common.block.blocks.FlagBlock");
    }

    private static boolean isSupplementariesFlagItem(ItemStack stack) {
        return stack.getItem().getClass().getName().equals("net.mehvahdjukaar.supplementaries.common.items.FlagItem");
    }

    private static boolean isBannerItem(ItemStack stack) {
        return stack.getItem() instanceof BannerItem || stack.is(ItemTags.BANNERS) || isSupplementariesFlagItem(stack);
    }

    /**
     * Looks for the drop that should carry the paint. It tries an item for this exact state first,
     * then any banner or flag item for banner tags, then any bed for beds, then any candle item
     * for skull candles. Returns null if none matches.
     */
    @Nullable
    private static ItemEntity matchingDropEntity(Iterable<ItemEntity> drops, BlockState state) {
        Block block = state.getBlock();
        for (ItemEntity drop : drops) {
            if (isStackForBlockState(drop.getItem(), state)) {
                return drop;
            }
        }
        if (state.is(BlockTags.BANNERS)) {
            for (ItemEntity drop : drops) {
                ItemStack stack = drop.getItem();
                if (stack.getItem() instanceof BannerItem || stack.is(ItemTags.BANNERS) || isSupplementariesFlagItem(stack)) {
                    return drop;
                }
            }
        }
        if (block instanceof BedBlock) {
            for (ItemEntity drop : drops) {
                if (drop.getItem().is(ItemTags.BEDS)) {
                    return drop;
                }
            }
        }
        if (Compat25DyeSupport.isSkullCandle(state)) {
            for (ItemEntity drop : drops) {
                if (Compat25DyeSupport.isCandleStack(drop.getItem())) {
                    return drop;
                }
            }
        }
        return null;
    }

    /**
     * The banner-color stack wins for design hosts. Otherwise the main hand and then the off hand
     * are checked for a stack with paint or dye data that belongs to the placed block. For beds, a
     * bed item color also counts.
     */
    @Nullable
    private static ItemStack placedDyeStack(Entity entity, BlockState state) {
        ItemStack bannerColorStack = bannerColorPlacementStack(entity, state);
        if (bannerColorStack != null) {
            return bannerColorStack;
        }
        if (!(entity instanceof Player player)) {
            return null;
        }
        for (ItemStack stack : new ItemStack[] { player.getMainHandItem(), player.getOffhandItem() }) {
            if (PortableBlockPaintData.read(stack) != null || CustomDyeObjectData.has(stack)
                    || (state.getBlock() instanceof BedBlock && CustomDyeObjectData.readBedItemColor(stack) != null)) {
                if (isStackForBlockState(stack, state)) {
                    return stack;
                }
            }
        }
        return null;
    }

    /**
     * Returns a one-item copy or null, never the held stack itself. Any item with custom banner
     * colors is copied as it is. Portable items, beds and banners are copied when they already
     * hold dye data. Items without data but with a color from generatedNameColor get that color
     * written onto the copy, so onBlockPlace can restore it.
     */
    @Nullable
    private static ItemStack placementCaptureStack(ItemStack stack) {
        if (stack != null && !stack.isEmpty() && CustomBannerColorData.has(stack)) {
            return stack.copyWithCount(1);
        }
        if (stack == null || stack.isEmpty() || (!CustomDyeTargets.isPortableDyeableItem(stack) && !stack.is(ItemTags.BEDS) && !stack.is(ItemTags.BANNERS))) {
            return null;
        }
        boolean hasDyeData = PortableBlockPaintData.read(stack) != null || CustomDyeObjectData.has(stack) || CustomDyeObjectData.readBedItemColor(stack) != null;
        if (hasDyeData) {
            return stack.copyWithCount(1);
        }
        NamedPaintColor color = DecorVariantItems.generatedNameColor(stack);
        if (color == null) {
            return null;
        }
        ItemStack captured = stack.copyWithCount(1);
        if (DecorVariantItems.supportsTarget(captured)) {
            DecorVariantItems.applyVariantData(captured, color);
        } else if (captured.is(ItemTags.BEDS)) {
            CustomDyeObjectData.writeBedItem(captured, color);
        } else {
            dyeObjectItem(captured, color);
        }
        return captured;
    }

    /**
     * Single use: the capture is removed whether or not it is accepted. It is rejected when it
     * came from another dimension, is older than PLACEMENT_CAPTURE_TTL ticks or does not belong to
     * the placed block.
     */
    @Nullable
    private static ItemStack capturedPlacementDyeStack(Entity entity, ServerLevel level, BlockState state) {
        if (!(entity instanceof Player player)) {
            return null;
        }
        CapturedPlacementDye captured = PLACEMENT_CAPTURES.remove(PlacementCaptureKey.of(player));
        if (captured == null
                || !captured.dimension().equals(level.dimension().location())
                || level.getGameTime() - captured.gameTime() > PLACEMENT_CAPTURE_TTL) {
            return null;
        }
        ItemStack stack = captured.stack();
        return isStackForBlockState(stack, state) ? stack : null;
    }

    /**
     * Decides whether a stack is the item form of a placed state; the checks run in order and the
     * first decisive one wins. Design hosts accept banners, flags or custom banner colors. Then
     * come carpet compat, skull candles, decor variants, banner tags, beds, the same block item or
     * a bunting placement variant, and finally the wool and wool-carpet tags.
     */
    private static boolean isStackForBlockState(ItemStack stack, BlockState state) {
        if (stack != null && !stack.isEmpty() && isBannerDesignHost(state)) {
            return isBannerItem(stack) || CustomBannerColorData.has(stack);
        }
        if (AmendmentsCarpetSupport.isCarpetStackForAmendmentsBlock(stack, state)) {
            return true;
        }
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        if (Compat25DyeSupport.isSkullCandle(state) && Compat25DyeSupport.isCandleStack(stack)) {
            return true;
        }
        if (DecorVariantItems.isStackForBlockState(stack, state)) {
            return true;
        }
        if (state.is(BlockTags.BANNERS)) {
            return stack.getItem() instanceof BannerItem || stack.is(ItemTags.BANNERS) || isSupplementariesFlagItem(stack);
        }
        if (state.getBlock() instanceof BedBlock) {
            return stack.is(ItemTags.BEDS);
        }
        if (stack.getItem() instanceof BlockItem blockItem) {
            if (blockItem.getBlock() == state.getBlock()) {
                return true;
            }
            if (isPlacementVariantStack(blockItem.getBlock(), state.getBlock())) {
                return true;
            }
        }
        if (state.is(BlockTags.WOOL)) {
            return stack.is(ItemTags.WOOL);
        }
        if (state.is(BlockTags.WOOL_CARPETS)) {
            return stack.is(ItemTags.WOOL_CARPETS);
        }
        return false;
    }

    /**
     * Blocks from the same namespace match when their paths agree after wall-bunting
     * normalization.
     */
    private static boolean isPlacementVariantStack(Block itemBlock, Block stateBlock) {
        net.minecraft.resources.ResourceLocation itemId = BuiltInRegistries.BLOCK.getKey(itemBlock);
        net.minecraft.resources.ResourceLocation stateId = BuiltInRegistries.BLOCK.getKey(stateBlock);
        if (!itemId.getNamespace().equals(stateId.getNamespace())) {
            return false;
        }
        return normalizedPlacementPath(itemId.getPath()).equals(normalizedPlacementPath(stateId.getPath()));
    }

    /**
     * Turns a wall bunting path into the plain form, e.g. bunting_wall_red becomes bunting_red;
     * other paths are unchanged.
     */
    private static String normalizedPlacementPath(String path) {
        final String BUNTING_WALL = "bunting_wall_";
        return path.startsWith(BUNTING_WALL) ? "bunting_" + path.substring(BUNTING_WALL.length()) : path;
    }

    /**
     * Wrapper that reads the level's paint data.
     */
    @Nullable
    static NamedPaintColor visiblePaintColor(ServerLevel level, BlockPos pos) {
        return singleVisiblePaintColor(PaintedWorldData.get(level), pos);
    }

    /**
     * Returns the nearest named color only when every non-zero pixel on all six faces shows the
     * same RGB after visibleArgb; alpha differences are ignored. Any second RGB returns null at
     * once, and a block with no painted pixel also gives null.
     */
    @Nullable
    private static NamedPaintColor singleVisiblePaintColor(PaintedWorldData data, BlockPos pos) {
        Integer first = null;
        for (Direction direction : Direction.values()) {
            int[] pixels = data.copyFace(pos, direction);
            if (pixels == null) {
                continue;
            }
            for (int pixel : pixels) {
                if (pixel == 0) {
                    continue;
                }
                int visibleArgb = FacePaint.visibleArgb(pixel);
                if (first == null) {
                    first = visibleArgb;
                } else if ((first & 0x00FFFFFF) != (visibleArgb & 0x00FFFFFF)) {
                    return null;
                }
            }
        }
        return first == null ? null : NamedPaintColor.nearest(first);
    }

    /**
     * Facing used to orient stored paint, with SOUTH passed as the fallback.
     */
    private static Direction placedFacing(BlockState state) {
        return PortableBlockPaintData.persistentFacing(state, Direction.SOUTH);
    }

    /**
     * Last color applied to each candle position, keyed by dimension and position; a later dye
     * overwrites the entry.
     */
    private static final java.util.Map<CaptureKey, NamedPaintColor> candleDyeMemory = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Ignores null colors and non-candle blocks.
     */
    private static void rememberCandleDye(ServerLevel level, BlockPos pos, BlockState state, NamedPaintColor color) {
        if (color == null || !CandleDyeSupport.isCandleBlock(state.getBlock())) return;
        candleDyeMemory.put(CaptureKey.of(level, pos), color);
    }

    /**
     * Prefers the remembered color, then the color of the candle's variant, then the painted
     * faces.
     */
    public static NamedPaintColor visibleCandlePaintColor(ServerLevel level, BlockPos pos, BlockState state) {
        NamedPaintColor remembered = candleDyeMemory.get(CaptureKey.of(level, pos));
        if (remembered != null) return remembered;
        DecorDyeColor candleColor = CompatVariantBlocks.decorDyeColor(state, CompatVariantBlocks.Family.CANDLE);
        return candleColor != null ? candleColor.paintColor() : visiblePaintColor(level, pos);
    }

    /**
     * A null color is replaced by the candle variant's own color, and with neither nothing
     * happens. The color is remembered before applyWorldDye runs, so later reads see it.
     */
    public static boolean seedCandleDye(ServerLevel level, BlockPos pos, BlockState state, NamedPaintColor color) {
        if (!isCandleDyeSeedTarget(state)) return false;
        NamedPaintColor nearest = color;
        if (nearest == null) {
            DecorDyeColor candleColor = CompatVariantBlocks.decorDyeColor(state, CompatVariantBlocks.Family.CANDLE);
            if (candleColor == null) return false;
            nearest = candleColor.paintColor();
        }
        rememberCandleDye(level, pos, state, nearest);
        return applyWorldDye(level, pos, state, nearest, null);
    }

    private static boolean seedCandleDyeFromBlockState(ServerLevel level, BlockPos pos, BlockState state) {
        return seedCandleDye(level, pos, state, null);
    }

    /**
     * Reached from onRightClickBlock when the held item has no pigment color. On the server, and
     * for players allowed to build, it applies the candle's visible color again without consuming
     * the event; non-candle blocks are left alone.
     */
    private static void seedCandleDyeFromRightClick(PlayerInteractEvent.RightClickBlock event) {
        Level raw = event.getLevel();
        if (!(raw instanceof ServerLevel level) || !event.getEntity().mayBuild()) return;
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        seedCandleDye(level, pos, state, visibleCandlePaintColor(level, pos, state));
    }

    /**
     * Carpet compat capture at HIGHEST priority, before the dye handlers.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAmendmentsCarpetRightClickCapture(PlayerInteractEvent.RightClickBlock event) {
        AmendmentsCarpetSupport.captureFromRightClick(event);
    }

    /**
     * Runs at LOWEST priority with receiveCanceled, so the restore still happens when an earlier
     * handler, including the consume in onRightClickBlock, canceled the click.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onAmendmentsCarpetRightClickRestore(PlayerInteractEvent.RightClickBlock event) {
        AmendmentsCarpetSupport.restoreFromRightClick(event);
    }

    @SubscribeEvent
    public static void onAmendmentsCarpetLevelTick(LevelTickEvent.Post event) {
        AmendmentsCarpetSupport.restorePendingOnLevelTick(event);
    }

    /**
     * Copies custom banner colors from the item to the placed block entity. Returns false when the
     * stack has none, the block is not a design host, there is no block entity or the copy reports
     * failure.
     */
    private static boolean restorePlacedBannerColors(ServerLevel level, BlockPos pos, BlockState state, ItemStack stack, @Nullable ServerPlayer owner) {
        if (stack == null) {
            return false;
        }
        if (stack.isEmpty() || !isBannerDesignHost(state) || !CustomBannerColorData.has(stack)) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null || !CustomBannerColorData.copyItemColorsToBlockEntity(stack, blockEntity)) {
            return false;
        }
        BannerDesignEvents.syncCustomBannerColors(level, pos, state, owner);
        level.sendBlockUpdated(pos, state, state, 2);
        return true;
    }

    /**
     * The main hand wins over the off hand. Each must carry custom banner colors and belong to the
     * block.
     */
    @Nullable
    private static ItemStack bannerColorPlacementStack(Entity entity, BlockState state) {
        if (!(entity instanceof Player player) || !isBannerDesignHost(state)) {
            return null;
        }
        ItemStack mainHand = player.getMainHandItem();
        if (CustomBannerColorData.has(mainHand) && isStackForBlockState(mainHand, state)) {
            return mainHand;
        }
        ItemStack offHand = player.getOffhandItem();
        if (CustomBannerColorData.has(offHand) && isStackForBlockState(offHand, state)) {
            return offHand;
        }
        return null;
    }

    /**
     * Matches candle blocks directly or by their registry path.
     */
    private static boolean isCandleDyeSeedTarget(BlockState state) {
        if (state == null) return false;
        if (CandleDyeSupport.isCandleBlock(state.getBlock())) return true;

        net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return id != null && CandleDyeSupport.isCandlePath(id.getPath());
    }

    /**
     * Passes the position of every chunk loaded on the server to the awning migration.
     */
    @SubscribeEvent
    public static void fenveDor$migrateAwningChunk(ChunkEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level) {
            AwningDyeCompat.migrateChunk(level, event.getChunk().getPos());
        }
    }

    /**
     * Key with an immutable copy of the position, so a mutable BlockPos passed in cannot change a
     * map key afterwards.
     */
    private record CaptureKey(net.minecraft.resources.ResourceLocation dimension, BlockPos pos) {
        static CaptureKey of(ServerLevel level, BlockPos pos) {
            return new CaptureKey(level.dimension().location(), pos.immutable());
        }
    }

    /**
     * Holds a copy of the paint list, so later edits to the source tag do not reach the capture.
     */
    private record CapturedDyePaint(ListTag paint, @Nullable NamedPaintColor color) {
        private CapturedDyePaint(ListTag paint, @Nullable NamedPaintColor color) {
            this.paint = paint.copy();
            this.color = color;
        }
    }

    /**
     * The stack is copied on construction, so later changes to the held stack do not alter the
     * capture.
     */
    private record CapturedPlacementDye(net.minecraft.resources.ResourceLocation dimension, long gameTime, ItemStack stack) {
        private CapturedPlacementDye(net.minecraft.resources.ResourceLocation dimension, long gameTime, ItemStack stack) {
            this.dimension = dimension;
            this.gameTime = gameTime;
            this.stack = stack.copy();
        }
    }

    /**
     * Keyed by player UUID, so each player has at most one capture.
     */
    private record PlacementCaptureKey(UUID playerId) {
        static PlacementCaptureKey of(Player player) {
            return new PlacementCaptureKey(player.getUUID());
        }
    }

    /**
     * Pixels are copied to exactly 4096 entries: shorter arrays are padded with zeros and longer
     * ones cut.
     */
    private record CapturedBlockPaint(BlockPos pos, BlockState state, int[] pixels) {
        private CapturedBlockPaint(BlockPos pos, BlockState state, int[] pixels) {
            this.pos = pos.immutable();
            this.state = state;
            this.pixels = Arrays.copyOf(pixels, 4096);
        }
    }

    /**
     * Each entry owns its own pixel copy, so the three replays queued per position do not share an
     * array with the caller.
     */
    private record PendingSymmetricSailPaint(net.minecraft.resources.ResourceLocation dimension, BlockPos pos, BlockState state, int[] pixels, long dueGameTime) {
        private PendingSymmetricSailPaint(net.minecraft.resources.ResourceLocation dimension, BlockPos pos, BlockState state, int[] pixels, long dueGameTime) {
            this.dimension = dimension;
            this.pos = pos.immutable();
            this.state = state;
            this.pixels = Arrays.copyOf(pixels, 4096);
            this.dueGameTime = dueGameTime;
        }
    }

    /**
     * The position is stored immutable, as in the other records.
     */
    private record PendingCurtainPaint(net.minecraft.resources.ResourceLocation dimension, BlockPos pos, NamedPaintColor color, long dueGameTime) {
        private PendingCurtainPaint(net.minecraft.resources.ResourceLocation dimension, BlockPos pos, NamedPaintColor color, long dueGameTime) {
            this.dimension = dimension;
            this.pos = pos.immutable();
            this.color = color;
            this.dueGameTime = dueGameTime;
        }
    }
}
