/*
 * Handles player clicks on a cauldron or, when a block with the cistern registry id is registered,
 * on that cistern instead, using it as a dye bath whose mixed color is stored per position in
 * CauldronPaintData. The right-click handler tries one action per click in a fixed order: pour a
 * paint bucket, draw paint into an empty bucket, top up with water, then brush, bone meal, the
 * item dyeing paths, and finally adding a dye. All world changes happen on the server, and each
 * color change is pushed to clients tracking the chunk as a payload. Break, place and chunk-watch
 * events clear or resend those payloads so clients drop stale colors. Block-state helpers look up
 * the integer level property by name, so the same code serves both vanilla cauldrons and the
 * cistern.
 */
package com.fenvedor;

import java.util.Collection;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "fenvedor")
public final class CauldronMixingEvents {
    /**
     * Registry id of the optional cistern block. Whether it is present in the block registry
     * decides which block acts as the dye bath.
     */
    private static final ResourceLocation GABES_CISTERN_ID =
            ResourceLocation.fromNamespaceAndPath("gabes_tweaks", "cistern");
    /**
     * Name of the integer property read and written on both the water cauldron and the cistern. It
     * is matched by name, not by a property object, so either block's level property is found.
     */
    private static final String WATER_LEVEL_PROPERTY = "level";
    /**
     * Sent as the ARGB value of the overlay payload after a dye bath is topped up with plain
     * water. It is not stored in CauldronPaintData, so clearIfNeeded alone never removes it.
     */
    private static final int DEFAULT_WATER_OVERLAY_COLOR = 20936420;

    private CauldronMixingEvents() {
    }

    /**
     * Highest priority so this handler sees the click before lower-priority listeners. Each branch
     * that acts calls consume and returns, so at most one action happens per click. Branches that
     * check mayBuild still consume on the client and for players who cannot build, which blocks
     * the click without changing anything. A branch that returns without consuming lets normal
     * interaction go ahead.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);

        Player player = event.getEntity();
        InteractionHand hand = event.getHand();
        ItemStack stack = player.getItemInHand(hand);
        NamedPaintColor bucketColor = PaintBucketData.color(stack);
        // Checked before the container tests because an empty vanilla cauldron also accepts a
        // paint bucket, while isDyeMixingContainer would reject it.
        if (bucketColor != null && shouldPourPaintBucketIntoDyeBath(state)) {
            consume(event);
            if (!level.isClientSide() && player.mayBuild()) {
                pourPaintBucketIntoDyeBath((ServerLevel) level, pos, state, stack, hand, player, bucketColor);
            }
            return;
        }

        // Only runs on a container that holds water, so an empty cauldron never yields paint.
        if (stack.is(Items.BUCKET) && isDyeMixingContainer(state) && hasDyeBathWater(state)) {
            // The client cannot read the stored colors (the lookup needs a ServerLevel), so it
            // always consumes. The server then decides whether anything happens.
            if (level.isClientSide()) {
                consume(event);
                return;
            }

            // On the server, if no color is stored or the player cannot build, the event is left
            // alone and the empty bucket behaves as it normally would.
            NamedPaintColor well = CauldronPaintData.get((ServerLevel) level).get(pos);
            if (well != null && player.mayBuild()) {
                consume(event);
                pullPaintIntoBucket((ServerLevel) level, pos, state, stack, hand, player, well);
            }
            return;
        }

        // Like the paint bucket, this accepts an empty vanilla cauldron, so it must run before the
        // container check below.
        if (stack.is(Items.WATER_BUCKET) && shouldFillDyeBathToTop(state)) {
            consume(event);
            if (!level.isClientSide() && player.mayBuild()) {
                fillDyeBathToTop((ServerLevel) level, pos, state, stack, hand, player);
            }
            return;
        }

        // Clicking any other block still drops color data stored at that position, so leftover
        // entries for blocks that are no longer dye baths get cleaned up.
        if (!isDyeMixingContainer(state)) {
            clearIfNeeded(level, pos);
            return;
        }
        // A cistern at level 0 keeps no color; for vanilla cauldrons this test is always true.
        if (!hasDyeBathWater(state)) {
            clearIfNeeded(level, pos);
            return;
        }
        // A water bucket gets here only on a cistern at level 3 or higher, because lower levels
        // are taken by the fill branch. Both the overlay and the stored color are cleared, and the
        // event is not consumed, so the cistern's own bucket handling still runs.
        if (shouldClearCisternColorForWaterChange(state, stack)) {
            clearClientOverlay(level, pos);
            clearIfNeeded(level, pos);
            return;
        }

        // Brushes and bone meal skip the mayBuild check, so any player can load a brush or take
        // out pigment.
        if (isBrush(stack)) {
            consume(event);
            if (!level.isClientSide()) {
                useBrush((ServerLevel) level, pos, stack, player);
            }
            return;
        }

        if (stack.is(Items.BONE_MEAL)) {
            consume(event);
            if (!level.isClientSide()) {
                extractPigment((ServerLevel) level, pos, stack, hand, player);
            }
            return;
        }

        if (WearableDyeTargets.isExactDyeTarget(stack)) {
            consume(event);
            if (!level.isClientSide() && player.mayBuild()) {
                dyeWearable((ServerLevel) level, pos, stack, player);
            }
            return;
        }

        if (isBannerLikeItem(stack)) {
            consume(event);
            if (!level.isClientSide() && player.mayBuild()) {
                dyeBanner((ServerLevel) level, pos, stack, hand, player);
            }
            return;
        }

        if (stack.is(ItemTags.BEDS)) {
            consume(event);
            if (!level.isClientSide() && player.mayBuild()) {
                dyeBed((ServerLevel) level, pos, stack, hand, player);
            }
            return;
        }

        if (CustomObjectDyeRecipe.isGabesWool(stack)) {
            consume(event);
            if (!level.isClientSide() && player.mayBuild()) {
                dyeGabesWool((ServerLevel) level, pos, stack, hand, player);
            }
            return;
        }

        if (CompatVariantBlocks.supportsTarget(stack)) {
            consume(event);
            if (!level.isClientSide() && player.mayBuild()) {
                dyeCompatVariant((ServerLevel) level, pos, stack, hand, player);
            }
            return;
        }

        if (CustomDyeTargets.isPortableDyeableItem(stack)) {
            consume(event);
            if (!level.isClientSide() && player.mayBuild()) {
                dyePortableObject((ServerLevel) level, pos, stack, hand, player);
            }
            return;
        }

        // A null result means the item is not a dye, and the click is left unconsumed.
        Integer dye = DyeResolver.resolve(stack);
        if (dye == null) {
            return;
        }

        consume(event);
        if (level.isClientSide() || !player.mayBuild()) {
            return;
        }

        addDye((ServerLevel) level, pos, stack, dye, player);
    }

    /**
     * Lowest priority so the clear runs after other handlers have had their turn. The
     * unconditional overlay clear also removes a water overlay, which has no stored entry.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        clearClientOverlay(event.getLevel(), event.getPos());
        clearIfNeeded(event.getLevel(), event.getPos());
    }

    /**
     * Placing anything that is not a watered dye bath wipes color left at that position. A watered
     * bath keeps whatever is stored there.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!isDyeMixingContainer(event.getPlacedBlock()) || !hasDyeBathWater(event.getPlacedBlock())) {
            clearClientOverlay(event.getLevel(), event.getPos());
            clearIfNeeded(event.getLevel(), event.getPos());
        }
    }

    /**
     * Sends a whole-chunk clear first, then one payload per stored color. A client reloading a
     * chunk therefore drops colors it kept from an earlier view before receiving the current ones.
     */
    @SubscribeEvent
    public static void onChunkSent(ChunkWatchEvent.Sent event) {
        ServerPlayer player = event.getPlayer();
        ServerLevel level = event.getLevel();
        PacketDistributor.sendToPlayer(player, new ClearChunkCauldronColorPayload(event.getPos()));
        for (Map.Entry<BlockPos, NamedPaintColor> entry : CauldronPaintData.get(level).colorsInChunk(event.getPos())) {
            PacketDistributor.sendToPlayer(player, new CauldronColorPayload(entry.getKey(), entry.getValue().argb()));
        }
    }

    /**
     * Clients drop every color in a chunk they stop watching; onChunkSent resends them if the
     * chunk is watched again.
     */
    @SubscribeEvent
    public static void onChunkUnwatch(ChunkWatchEvent.UnWatch event) {
        PacketDistributor.sendToPlayer(event.getPlayer(), new ClearChunkCauldronColorPayload(event.getPos()));
    }

    /**
     * mix combines the new dye with the stored color and returns the result. When it returns null
     * nothing is used up, yet the click was already consumed. In survival one dye is used: a stack
     * of 16 becomes 15.
     */
    private static void addDye(ServerLevel level, BlockPos pos, ItemStack stack, int dyeId, Player player) {
        NamedPaintColor mixed = CauldronPaintData.get(level).mix(pos, dyeId);
        if (mixed == null) {
            return;
        }

        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }

        // The acting player is passed so the payload also goes to them directly, on top of the
        // chunk trackers.
        syncColor(level, pos, mixed, player instanceof ServerPlayer serverPlayer ? serverPlayer : null);
        player.displayClientMessage(Component.translatable("message.fenvedor.palette_mixed", mixed.name()), true);
        level.playSound(null, pos, SoundEvents.DYE_USE, SoundSource.BLOCKS, 0.55f, 1.25f);
    }

    /**
     * The stored color is left in place, so one bath can yield pigment again and again. There is
     * no creative check here: one bone meal is used in every game mode.
     */
    private static void extractPigment(ServerLevel level, BlockPos pos, ItemStack stack, InteractionHand hand, Player player) {
        NamedPaintColor mixed = CauldronPaintData.get(level).get(pos);
        if (mixed == null) {
            player.displayClientMessage(Component.translatable("message.fenvedor.palette_empty_well"), true);
            return;
        }

        ItemStack extracted = MixedPigmentItem.createStack(mixed);
        // With a single bone meal the pigment takes its slot. With 5, the hand gets a copy holding
        // 4 and the pigment goes to the inventory or drops at the bath.
        if (stack.getCount() == 1) {
            player.setItemInHand(hand, extracted);
        } else {
            ItemStack remainingBoneMeal = stack.copy();
            remainingBoneMeal.shrink(1);
            player.setItemInHand(hand, remainingBoneMeal);
            giveOrDrop(level, pos, player, extracted);
        }

        player.displayClientMessage(Component.translatable("message.fenvedor.pigment_extracted", mixed.name()), true);
        level.playSound(null, pos, SoundEvents.BONE_MEAL_USE, SoundSource.BLOCKS, 0.65f, 1.1f);
    }

    /**
     * The item is recolored in place through WearableDyeTargets, so the whole stack is dyed at
     * once and nothing is used up.
     */
    private static void dyeWearable(ServerLevel level, BlockPos pos, ItemStack stack, Player player) {
        NamedPaintColor mixed = CauldronPaintData.get(level).get(pos);
        if (mixed == null) {
            player.displayClientMessage(Component.translatable("message.fenvedor.palette_empty_well"), true);
            return;
        }

        WearableDyeTargets.dyeInPlace(stack, mixed);
        player.displayClientMessage(Component.translatable("message.fenvedor.wearable_dyed", mixed.name()), true);
        level.playSound(null, pos, SoundEvents.DYE_USE, SoundSource.BLOCKS, 0.55f, 1.25f);
    }

    private static void dyeBanner(ServerLevel level, BlockPos pos, ItemStack stack, InteractionHand hand, Player player) {
        NamedPaintColor mixed = CauldronPaintData.get(level).get(pos);
        if (mixed == null) {
            player.displayClientMessage(Component.translatable("message.fenvedor.palette_empty_well"), true);
            return;
        }

        // Only one banner is dyed per click. With 3 banners in survival, the held stack drops to 2
        // and one dyed banner goes to the inventory or drops. In creative the held stack stays at
        // 3 and a dyed copy is still handed out.
        ItemStack dyedBanner = stack.copyWithCount(1);
        CustomBannerColorData.writeBaseColor(dyedBanner, mixed);
        if (stack.getCount() == 1) {
            player.setItemInHand(hand, dyedBanner);
        } else {
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            giveOrDrop(level, pos, player, dyedBanner);
        }

        player.displayClientMessage(Component.translatable("message.fenvedor.wearable_dyed", mixed.name()), true);
        level.playSound(null, pos, SoundEvents.DYE_USE, SoundSource.BLOCKS, 0.55f, 1.25f);
    }

    private static void dyeBed(ServerLevel level, BlockPos pos, ItemStack stack, InteractionHand hand, Player player) {
        NamedPaintColor mixed = CauldronPaintData.get(level).get(pos);
        if (mixed == null) {
            player.displayClientMessage(Component.translatable("message.fenvedor.palette_empty_well"), true);
            return;
        }

        // The result depends only on the mixed color, not on which bed was held. An empty stack
        // means no bed exists for this color, and the held bed is left as it is.
        ItemStack dyedBed = CustomBedCraftingRecipe.bedStackFor(mixed);
        if (dyedBed.isEmpty()) {
            return;
        }

        if (stack.getCount() == 1) {
            player.setItemInHand(hand, dyedBed);
        } else {
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            giveOrDrop(level, pos, player, dyedBed);
        }

        player.displayClientMessage(Component.translatable("message.fenvedor.wearable_dyed", mixed.name()), true);
        level.playSound(null, pos, SoundEvents.DYE_USE, SoundSource.BLOCKS, 0.55f, 1.25f);
    }

    private static void dyeGabesWool(ServerLevel level, BlockPos pos, ItemStack stack, InteractionHand hand, Player player) {
        NamedPaintColor mixed = CauldronPaintData.get(level).get(pos);
        if (mixed == null) {
            player.displayClientMessage(Component.translatable("message.fenvedor.palette_empty_well"), true);
            return;
        }

        // An empty result means the wool could not be recolored, and nothing changes.
        ItemStack dyedWool = CustomObjectDyeRecipe.dyeGabesWool(stack, mixed);
        if (dyedWool.isEmpty()) {
            return;
        }

        if (stack.getCount() == 1) {
            player.setItemInHand(hand, dyedWool);
        } else {
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            giveOrDrop(level, pos, player, dyedWool);
        }

        player.displayClientMessage(Component.translatable("message.fenvedor.wearable_dyed", mixed.name()), true);
        level.playSound(null, pos, SoundEvents.DYE_USE, SoundSource.BLOCKS, 0.55f, 1.25f);
    }

    private static void dyeCompatVariant(ServerLevel level, BlockPos pos, ItemStack stack, InteractionHand hand, Player player) {
        NamedPaintColor mixed = CauldronPaintData.get(level).get(pos);
        if (mixed == null) {
            player.displayClientMessage(Component.translatable("message.fenvedor.palette_empty_well"), true);
            return;
        }

        // An empty result means this variant has no recolored form, and the held item is kept.
        ItemStack dyed = CompatVariantBlocks.recolor(stack, mixed);
        if (dyed.isEmpty()) {
            return;
        }

        if (stack.getCount() == 1) {
            player.setItemInHand(hand, dyed);
        } else {
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            giveOrDrop(level, pos, player, dyed);
        }

        player.displayClientMessage(Component.translatable("message.fenvedor.wearable_dyed", mixed.name()), true);
        level.playSound(null, pos, SoundEvents.DYE_USE, SoundSource.BLOCKS, 0.55f, 1.25f);
    }

    private static void dyePortableObject(ServerLevel level, BlockPos pos, ItemStack stack, InteractionHand hand, Player player) {
        NamedPaintColor mixed = CauldronPaintData.get(level).get(pos);
        if (mixed == null) {
            player.displayClientMessage(Component.translatable("message.fenvedor.palette_empty_well"), true);
            return;
        }

        // If there is no decor variant for the color, the object is dyed directly. With a single
        // item the held stack itself is changed and put back in the hand; otherwise a one-item
        // copy is dyed.
        ItemStack dyed = DecorVariantItems.recolor(stack, mixed);
        if (dyed.isEmpty()) {
            dyed = stack.getCount() == 1 ? stack : stack.copyWithCount(1);
            CustomDyeObjectEvents.dyeObjectItem(dyed, mixed);
        }

        if (stack.getCount() == 1) {
            player.setItemInHand(hand, dyed);
        } else {
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            giveOrDrop(level, pos, player, dyed);
        }

        player.displayClientMessage(Component.translatable("message.fenvedor.wearable_dyed", mixed.name()), true);
        level.playSound(null, pos, SoundEvents.DYE_USE, SoundSource.BLOCKS, 0.55f, 1.25f);
    }

    /**
     * Any brush, including the vanilla one, takes the stored color. An empty well washes the brush
     * by clearing its stored color instead of showing the empty-well message.
     */
    private static void useBrush(ServerLevel level, BlockPos pos, ItemStack stack, Player player) {
        NamedPaintColor mixed = CauldronPaintData.get(level).get(pos);
        if (mixed == null) {
            PaintbrushItem.clearStoredColor(stack);
            player.displayClientMessage(Component.translatable("message.fenvedor.brush_washed"), true);
            level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 0.45f, 1.35f);
            return;
        }

        PaintbrushItem.setStoredColor(stack, mixed);
        player.displayClientMessage(Component.translatable("message.fenvedor.brush_loaded", mixed.name()), true);
        level.playSound(null, pos, SoundEvents.BRUSH_GENERIC, SoundSource.BLOCKS, 0.45f, 1.15f);
    }

    private static void pullPaintIntoBucket(
            ServerLevel level,
            BlockPos pos,
            BlockState state,
            ItemStack stack,
            InteractionHand hand,
            Player player,
            NamedPaintColor mixed
    ) {
        // A full or partly filled water cauldron becomes a plain empty cauldron, and a cistern
        // drops to level 0. All water goes into the bucket, whatever the level.
        BlockState emptyState = emptyDyeBathState(state);
        if (emptyState == null) {
            return;
        }

        level.setBlock(pos, emptyState, Block.UPDATE_ALL);
        // The stored color is removed after the block changes, so the emptied bath keeps no
        // leftover color.
        clearIfNeeded(level, pos);
        // Uses the creative-swap variant, so a creative player also gets the paint bucket in place
        // of the empty bucket.
        replaceConsumedItemWithCreativeSwap(level, pos, player, hand, stack, PaintBucketData.createStack(mixed));
        player.displayClientMessage(Component.translatable("message.fenvedor.paint_bucket_filled", mixed.name()), true);
        level.playSound(null, pos, SoundEvents.BUCKET_FILL, SoundSource.BLOCKS, 1.0f, 1.0f);
    }

    /**
     * The bath is filled to the top whatever its level, and the bucket's color replaces any stored
     * color rather than mixing with it.
     */
    private static void pourPaintBucketIntoDyeBath(
            ServerLevel level,
            BlockPos pos,
            BlockState state,
            ItemStack stack,
            InteractionHand hand,
            Player player,
            NamedPaintColor bucketColor
    ) {
        BlockState filledState = fullDyeBathState(state);
        if (filledState == null) {
            return;
        }

        level.setBlock(pos, filledState, Block.UPDATE_ALL);
        CauldronPaintData.get(level).set(pos, bucketColor);
        syncColor(level, pos, bucketColor, player instanceof ServerPlayer serverPlayer ? serverPlayer : null);
        replaceConsumedItem(level, pos, player, hand, stack, new ItemStack(Items.BUCKET));
        player.displayClientMessage(Component.translatable("message.fenvedor.paint_bucket_emptied", bucketColor.name()), true);
        level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1.0f, 1.0f);
    }

    /**
     * The stored color is cleared before the block change and overlay, so the clear payload is
     * sent ahead of the water overlay payload and does not erase it. The overlay itself is not
     * stored.
     */
    private static void fillDyeBathToTop(
            ServerLevel level,
            BlockPos pos,
            BlockState state,
            ItemStack stack,
            InteractionHand hand,
            Player player
    ) {
        BlockState filledState = fullDyeBathState(state);
        if (filledState == null) {
            return;
        }

        clearIfNeeded(level, pos);
        level.setBlock(pos, filledState, Block.UPDATE_ALL);
        syncWaterOverlay(level, pos, player);
        replaceConsumedItem(level, pos, player, hand, stack, new ItemStack(Items.BUCKET));
        level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1.0f, 1.0f);
    }

    /**
     * Creative players keep their item and get no replacement. In survival one item is used: a
     * lone water bucket turns into an empty bucket in the hand, while from a stack of 2 one
     * remains held and the empty bucket goes to the inventory or drops.
     */
    private static void replaceConsumedItem(
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            ItemStack stack,
            ItemStack replacement
    ) {
        if (player.getAbilities().instabuild) {
            return;
        }

        stack.shrink(1);
        if (stack.isEmpty()) {
            player.setItemInHand(hand, replacement);
        } else {
            giveOrDrop(level, pos, player, replacement);
        }
    }

    /**
     * Same as replaceConsumedItem in survival. In creative the held item is swapped for the
     * replacement without shrinking, so a creative player holding an empty bucket ends up with the
     * paint bucket.
     */
    private static void replaceConsumedItemWithCreativeSwap(
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            ItemStack stack,
            ItemStack replacement
    ) {
        if (player.getAbilities().instabuild) {
            player.setItemInHand(hand, replacement);
            return;
        }

        replaceConsumedItem(level, pos, player, hand, stack, replacement);
    }

    /**
     * Cancelling and denying both block and item use stops the block's own interaction and the
     * item's use from running. The SUCCESS result reports the click as handled.
     */
    private static void consume(PlayerInteractEvent.RightClickBlock event) {
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setUseBlock(TriState.FALSE);
        event.setUseItem(TriState.FALSE);
    }

    /**
     * Accepts a BlockGetter so event levels can be passed straight in; only a ServerLevel is acted
     * on. Clients are notified only when clear reports that an entry was removed. The block update
     * with identical old and new states asks clients to redraw the block.
     */
    private static void clearIfNeeded(BlockGetter level, BlockPos pos) {
        if (level instanceof ServerLevel serverLevel && CauldronPaintData.get(serverLevel).clear(pos)) {
            PacketDistributor.sendToPlayersTrackingChunk(
                    serverLevel,
                    new ChunkPos(pos),
                    new ClearCauldronColorPayload(pos)
            );
            serverLevel.sendBlockUpdated(pos, serverLevel.getBlockState(pos), serverLevel.getBlockState(pos), Block.UPDATE_ALL);
        }
    }

    /**
     * Sends the clear unconditionally, unlike clearIfNeeded. This covers overlays with no stored
     * entry, such as the water overlay.
     */
    private static void clearClientOverlay(BlockGetter level, BlockPos pos) {
        if (level instanceof ServerLevel serverLevel) {
            PacketDistributor.sendToPlayersTrackingChunk(
                    serverLevel,
                    new ChunkPos(pos),
                    new ClearCauldronColorPayload(pos)
            );
        }
    }

    /**
     * Broadcasts to players tracking the chunk and also sends straight to the given player when
     * one is passed. It then sends a block update so the new tint is redrawn.
     */
    private static void syncColor(ServerLevel level, BlockPos pos, NamedPaintColor color, ServerPlayer player) {
        CauldronColorPayload payload = new CauldronColorPayload(pos, color.argb());
        PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), payload);
        if (player != null) {
            PacketDistributor.sendToPlayer(player, payload);
        }
        level.sendBlockUpdated(pos, level.getBlockState(pos), level.getBlockState(pos), Block.UPDATE_ALL);
    }

    private static void syncWaterOverlay(ServerLevel level, BlockPos pos, Player player) {
        CauldronColorPayload payload = new CauldronColorPayload(pos, DEFAULT_WATER_OVERLAY_COLOR);
        PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), payload);
        if (player instanceof ServerPlayer serverPlayer) {
            PacketDistributor.sendToPlayer(serverPlayer, payload);
        }
        level.sendBlockUpdated(pos, level.getBlockState(pos), level.getBlockState(pos), Block.UPDATE_ALL);
    }

    /**
     * When the cistern is registered, only the cistern counts and vanilla water cauldrons are
     * excluded from dyeing.
     */
    private static boolean isDyeMixingContainer(BlockState state) {
        if (hasGabesCistern()) {
            return isGabesCistern(state);
        }
        return state.is(Blocks.WATER_CAULDRON);
    }

    /**
     * A cistern missing the level property is treated as level 0 and can be filled. A water
     * cauldron missing it is treated as full (3). A water cauldron at level 2 qualifies and is
     * raised to 3.
     */
    private static boolean shouldFillDyeBathToTop(BlockState state) {
        if (hasGabesCistern()) {
            return isGabesCistern(state) && integerStateValue(state, WATER_LEVEL_PROPERTY, 0) < 3;
        }
        if (state.is(Blocks.CAULDRON)) {
            return true;
        }
        return state.is(Blocks.WATER_CAULDRON) && integerStateValue(state, WATER_LEVEL_PROPERTY, 3) < 3;
    }

    private static boolean shouldPourPaintBucketIntoDyeBath(BlockState state) {
        if (hasGabesCistern()) {
            return isGabesCistern(state);
        }
        return state.is(Blocks.CAULDRON) || state.is(Blocks.WATER_CAULDRON);
    }

    /**
     * An empty vanilla cauldron becomes a water cauldron at level 3. Returns null for any block it
     * cannot fill, and callers then do nothing.
     */
    private static BlockState fullDyeBathState(BlockState state) {
        if (isGabesCistern(state)) {
            return withIntegerStateValue(state, WATER_LEVEL_PROPERTY, 3);
        }
        if (state.is(Blocks.CAULDRON)) {
            return withIntegerStateValue(Blocks.WATER_CAULDRON.defaultBlockState(), WATER_LEVEL_PROPERTY, 3);
        }
        if (state.is(Blocks.WATER_CAULDRON)) {
            return withIntegerStateValue(state, WATER_LEVEL_PROPERTY, 3);
        }
        return null;
    }

    /**
     * Returns null for blocks that cannot be emptied, including an empty cauldron.
     */
    private static BlockState emptyDyeBathState(BlockState state) {
        if (isGabesCistern(state)) {
            return withIntegerStateValue(state, WATER_LEVEL_PROPERTY, 0);
        }
        if (state.is(Blocks.WATER_CAULDRON)) {
            return Blocks.CAULDRON.defaultBlockState();
        }
        return null;
    }

    /**
     * Non-cistern states always pass, so this is only meaningful together with
     * isDyeMixingContainer. A cistern without an integer level property counts as dry.
     */
    private static boolean hasDyeBathWater(BlockState state) {
        if (!isGabesCistern(state)) {
            return true;
        }
        Integer level = integerStateValue(state, WATER_LEVEL_PROPERTY);
        return level != null && level > 0;
    }

    /**
     * An empty bucket only triggers a clear on a cistern at level 3 or higher.
     */
    private static boolean shouldClearCisternColorForWaterChange(BlockState state, ItemStack stack) {
        if (!isGabesCistern(state)) {
            return false;
        }
        Integer waterLevel = integerStateValue(state, WATER_LEVEL_PROPERTY);
        return stack.is(Items.WATER_BUCKET)
                || stack.is(Items.BUCKET) && waterLevel != null && waterLevel >= 3;
    }

    /**
     * A registry lookup on every call, so the choice follows whatever is registered at the time.
     */
    private static boolean hasGabesCistern() {
        return BuiltInRegistries.BLOCK.getOptional(GABES_CISTERN_ID).isPresent();
    }

    private static boolean isGabesCistern(BlockState state) {
        return GABES_CISTERN_ID.equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
    }

    /**
     * Finds the first property with the given name. Returns null when no property has that name or
     * when its value is not an Integer.
     */
    private static Integer integerStateValue(BlockState state, String propertyName) {
        for (var property : state.getProperties()) {
            if (propertyName.equals(property.getName())) {
                return state.getValue(property) instanceof Integer value ? value : null;
            }
        }
        return null;
    }

    /**
     * Lets each caller choose how a missing or non-integer property is treated, as
     * shouldFillDyeBathToTop does with fallbacks 0 and 3.
     */
    private static int integerStateValue(BlockState state, String propertyName, int fallback) {
        var value = integerStateValue(state, propertyName);
        return value != null ? value : fallback;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState withIntegerStateValue(BlockState state, String propertyName, int value) {
        // Raw property type so the integer value can be set on a property found by name
        for (Property property : (Collection<Property>) (Collection) state.getProperties()) {
            if (propertyName.equals(property.getName())) {
                return (BlockState) state.setValue(property, value);
            }
        }
        return state;
    }

    private static boolean isBrush(ItemStack stack) {
        return stack.is(Items.BRUSH)
                || stack.is(FenveDor.PAINTBRUSH.get())
                || stack.is(FenveDor.LARGE_PAINTBRUSH.get());
    }

    /**
     * The flag item is matched by its class's full name as a string, so that class need not be
     * imported or present.
     */
    private static boolean isBannerLikeItem(ItemStack stack) {
        return stack.getItem() instanceof BannerItem
                || stack.is(ItemTags.BANNERS)
                || isSupplementariesFlagItem(stack);
    }

    private static boolean isSupplementariesFlagItem(ItemStack stack) {
        return stack.getItem().getClass().getName().equals("net.mehvahdjukaar.supplementaries.common.items.FlagItem");
    }

    /**
     * Inventory.add reports false when the stack could not be fully stored, and whatever is left
     * of it is dropped as an item at the bath's position.
     */
    private static void giveOrDrop(Level level, BlockPos pos, Player player, ItemStack stack) {
        if (!player.getInventory().add(stack)) {
            Block.popResource(level, pos, stack);
        }
    }
}
