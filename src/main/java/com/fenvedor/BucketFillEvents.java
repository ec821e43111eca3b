/*
 * Flood-fills paint with a color when a player holds a color source in the main hand and an empty
 * bucket in the off hand. Right-click events and client fill requests each resolve a color and a
 * target, then apply the fill on the server. The target can be an easel, a block face, a
 * contraption face or a Sable sub-level face. Each fill works on a copy of the current pixels and
 * a queue-based breadth-first search over 4-connected neighbors. A pixel changes only if it
 * matches the color at the start pixel. When the fill changes something, the old pixels go to the
 * undo history, the new ones are stored and synced to clients, and a brush sound plays.
 */
package com.fenvedor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Bucket-style 4-connected fill for paintable surfaces, used while holding a color in the
 * main hand and an empty bucket in the off hand.
 */
@EventBusSubscriber(modid = "fenvedor")
public final class BucketFillEvents {
    /**
     * Returned by easelPixel for coordinates whose tile is absent. If the start pixel has no tile,
     * the fill aborts. Otherwise absent tiles never match the target color, so the fill stops at
     * their edge.
     */
    private static final int MISSING_EASEL_PIXEL = Integer.MIN_VALUE;
    private static final int FACE_SIZE = 64;
    /**
     * An easel covers three 64-pixel tiles in each direction, so easel-wide coordinates run from 0
     * to 191.
     */
    private static final int EASEL_SIZE = 192;
    /**
     * Looked up once when the class loads. It stays null if the method is not found, and then
     * every Sable fill reports no change.
     */
    private static final Method SABLE_SET_FACE = findSableSetFace();

    private BucketFillEvents() {
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        Integer color = bucketFillColor(player, event.getHand());
        if (color == null) {
            return;
        }

        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        // Blocks that require sneaking to paint with a brush also require it for a bucket fill.
        if (state.isAir() || (PaintbrushItem.requiresShiftToPaint(state) && !player.isShiftKeyDown())) {
            return;
        }

        // If no paintable target is found, the event is left alone and the block or item keeps its
        // normal behavior.
        FillTarget target = target(player, level, pos, state, event.getHitVec());
        if (target == null) {
            return;
        }

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setUseBlock(TriState.FALSE);
        event.setUseItem(TriState.FALSE);

        if (level.isClientSide() || !player.mayBuild()) {
            return;
        }

        ServerLevel serverLevel = (ServerLevel) level;
        // A non-null easel hit marks an easel target. Otherwise the face and pixel fields describe
        // a block-face target.
        boolean changed = target.easelHit() != null
                ? fillEasel(serverLevel, player, pos, target.easel(), target.easelHit(), color)
                : fillBlockFace(serverLevel, player, pos, state, target.face(), target.pixel(), color);
        if (changed) {
            serverLevel.playSound(null, pos, SoundEvents.BRUSH_GENERIC, SoundSource.BLOCKS, 0.32F, 1.05F);
        }
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        Integer color = bucketFillColor(player, event.getHand());
        if (color == null || event.getLevel().isClientSide() || !player.mayBuild()) {
            return;
        }

        ServerLevel level = (ServerLevel) event.getLevel();
        double reach = player.blockInteractionRange();
        SablePaintHelper.Hit sableHit = SablePaintHelper.findHit(player, reach, 1.0F);
        if (sableHit != null
                && !SablePaintHelper.isBlockedByVanillaHit(player, sableHit, reach, 1.0F)) {
            if (fillSable(level, player, sableHit, color)) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
            return;
        }

        CreateContraptionPaintHelper.Hit contraptionHit =
                CreateContraptionPaintHelper.findHit(player, reach, 1.0F);
        // A contraption is filled only while sneaking, unless isAeronauticsContraptionEntity
        // accepts its entity.
        if (contraptionHit != null
                && (player.isShiftKeyDown()
                || CreateContraptionPaintHelper.isAeronauticsContraptionEntity(contraptionHit.entity()))
                && !CreateContraptionPaintHelper.isBlockedByVanillaHit(
                player, contraptionHit, reach, 1.0F)
                && fillContraption(level, player, contraptionHit, color)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        Player player = event.getEntity();
        Integer color = bucketFillColor(player, event.getHand());
        if (color == null || event.getLevel().isClientSide() || !player.mayBuild()) {
            return;
        }

        Entity entity = event.getTarget();
        if (!CreateContraptionPaintHelper.isContraptionEntity(entity)
                || (!player.isShiftKeyDown()
                && !CreateContraptionPaintHelper.isAeronauticsContraptionEntity(entity))) {
            return;
        }

        if (fillContraption((ServerLevel) event.getLevel(), player, entity, color)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * Returns null when the hand is not the main hand, the main hand is empty or the off hand is
     * not an empty bucket. A stored PaintBucketData color takes precedence over a color
     * DyeResolver derives from the item.
     */
    private static Integer bucketFillColor(Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) {
            return null;
        }
        ItemStack painter = player.getMainHandItem();
        if (painter.isEmpty()) {
            return null;
        }
        if (!isEmptyBucket(player.getOffhandItem())) {
            return null;
        }
        Integer argb = PaintBucketData.argb(painter);
        if (argb != null) {
            return argb;
        }
        return DyeResolver.resolve(painter);
    }

    private static boolean isEmptyBucket(ItemStack stack) {
        return stack.is(Items.BUCKET);
    }

    /**
     * Handles a fill request sent by a client, so every value in the payload is checked again on
     * the server first. These checks cover build permission, the held items, an entity id that is
     * not negative, a pixel index from 0 to 4095, the entity type, the sneak rule and the distance
     * to the entity.
     */
    public static void handleContraptionFillRequest(
            Player player, RequestBucketFillContraptionPayload payload) {
        if (!(player instanceof ServerPlayer serverPlayer) || !serverPlayer.mayBuild()) {
            return;
        }
        Integer color = bucketFillColor(serverPlayer, InteractionHand.MAIN_HAND);
        if (color == null
                || payload.entityId() < 0
                || payload.pixel() < 0
                || payload.pixel() >= 4096) {
            return;
        }
        Entity entity = serverPlayer.level().getEntity(payload.entityId());
        if (entity == null || !CreateContraptionPaintHelper.isContraptionEntity(entity)) {
            return;
        }
        if (!serverPlayer.isShiftKeyDown()
                && !CreateContraptionPaintHelper.isAeronauticsContraptionEntity(entity)) {
            return;
        }
        if (!canReachPaintEntity(serverPlayer, entity, serverPlayer.blockInteractionRange())) {
            return;
        }
        fillContraption(
                (ServerLevel) serverPlayer.level(),
                serverPlayer,
                entity,
                payload.pos(),
                payload.face(),
                payload.pixel(),
                color);
    }

    /**
     * Sable counterpart of handleContraptionFillRequest. The sub-level is looked up by id and
     * reach is measured to the center of the requested face.
     */
    public static void handleSableFillRequest(Player player, RequestBucketFillSablePayload payload) {
        if (!(player instanceof ServerPlayer serverPlayer) || !serverPlayer.mayBuild()) {
            return;
        }
        Integer color = bucketFillColor(serverPlayer, InteractionHand.MAIN_HAND);
        if (color == null || payload.pixel() < 0 || payload.pixel() >= 4096) {
            return;
        }
        Object subLevel = SablePaintHelper.subLevelById(serverPlayer.level(), payload.subLevelId());
        if (subLevel == null
                || !canReachSable(
                serverPlayer,
                subLevel,
                payload.pos(),
                payload.face(),
                serverPlayer.blockInteractionRange())) {
            return;
        }
        SablePaintHelper.Hit hit = new SablePaintHelper.Hit(
                subLevel, payload.subLevelId(), payload.pos(), payload.face(), payload.pixel(), 0.0);
        fillSable((ServerLevel) serverPlayer.level(), serverPlayer, hit, color);
    }

    /**
     * Allows 8 blocks beyond the interaction range and compares squared distances to avoid a
     * square root. With reach 4.5, the limit is 12.5 blocks, compared as 156.25 against the
     * squared distance.
     */
    private static boolean canReachPaintEntity(Player player, Entity entity, double reach) {
        double maxDistance = reach + 8.0;
        return player.distanceToSqr(entity) <= maxDistance * maxDistance;
    }

    /**
     * Projects the face center at local (0.5, 0.5) into world space. If the sub-level cannot map
     * the position, it counts as out of reach.
     */
    private static boolean canReachSable(
            Player player, Object subLevel, BlockPos pos, Direction face, double reach) {
        Vec3 local = SablePaintHelper.localFacePosition(
                subLevel, player.level(), pos, face, 0.5F, 0.5F, 0.0F);
        Vec3 global = SablePaintHelper.globalPosition(subLevel, local, 1.0F);
        if (global == null) {
            return false;
        }
        double maxDistance = reach + 8.0;
        return player.getEyePosition(1.0F).distanceToSqr(global) <= maxDistance * maxDistance;
    }

    /**
     * Tries, in order, an easel, then a copycat primary surface hit by the player's view ray, and
     * then the block's paint storage face. On an easel, a hit on a cell without a tile yields no
     * target.
     */
    private static FillTarget target(
            Player player, Level level, BlockPos pos, BlockState state, BlockHitResult hit) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (state.getBlock() instanceof EaselBlock && blockEntity instanceof EaselBlockEntity easel) {
            EaselBlockEntity.Hit easelHit = EaselBlockEntity.hitFor(state, pos, hit.getLocation());
            if (easelHit == null || !easel.hasTile(easelHit.cellX(), easelHit.cellY())) {
                return null;
            }
            return FillTarget.easel(easel, easelHit);
        }

        Vec3Pair ray = ray(player, player.blockInteractionRange(), 1.0F);
        CopycatPaintSurfaceHelper.SurfaceHit surfaceHit =
                CopycatPaintSurfaceHelper.intersectPrimarySurface(
                        state, pos, ray.start(), ray.end());
        if (surfaceHit != null) {
            return FillTarget.block(surfaceHit.face(), surfaceHit.pixel());
        }

        // The storage face may differ from the clicked face. The pixel index is computed for the
        // face that actually stores the paint.
        Direction face = PaintSurface.storageFace(level, pos, hit.getDirection());
        PaintSurface surface = PaintSurface.of(level, pos, face);
        int pixel = surface.pixelForHit(hit.getLocation(), pos);
        if (pixel < 0 || pixel >= 4096) {
            return null;
        }
        return FillTarget.block(face, pixel);
    }

    /**
     * The ray starts at the eyes and ends one interaction range along the view direction.
     */
    private static Vec3Pair ray(Player player, double reach, float partialTick) {
        Vec3 start = player.getEyePosition(partialTick);
        Vec3 view = player.getViewVector(partialTick).scale(reach);
        return new Vec3Pair(start, start.add(view));
    }

    private static boolean fillBlockFace(
            ServerLevel level,
            Player player,
            BlockPos pos,
            BlockState state,
            Direction face,
            int index,
            int color
    ) {
        // The unmodified pixels are kept as the undo snapshot. fillFace works on its own copy.
        PaintedWorldData data = PaintedWorldData.get(level);
        int[] before = PaintUndoEvents.copyBlockFace(level, pos, state, face);
        int[] pixels = fillFace(before, index, color);
        // A null result means nothing would change. A false return from setFace is also treated as
        // no change, and then no undo is recorded and nothing is sent.
        if (pixels == null || !data.setFace(pos, face, pixels)) {
            return false;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            PaintUndoEvents.recordBlock(serverPlayer, level, pos, state, face, before);
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // A canvas block keeps its own pixel copy in its block entity, and it is updated only for
        // a face the canvas can paint.
        if (state.getBlock() instanceof CanvasBlock
                && CanvasBlock.isPaintableFace(state, face)
                && blockEntity instanceof CanvasBlockEntity canvasBlockEntity) {
            canvasBlockEntity.setPixels(pixels);
        }
        // Only clients tracking the chunk receive the new face.
        PacketDistributor.sendToPlayersTrackingChunk(
                level,
                new ChunkPos(pos),
                new PaintFacePayload(pos, face, pixels));
        return true;
    }

    private static boolean fillContraption(
            ServerLevel level,
            Player player,
            CreateContraptionPaintHelper.Hit hit,
            int color
    ) {
        return fillContraption(
                level,
                player,
                hit.entity(),
                hit.localPos(),
                hit.face(),
                hit.pixel(),
                color);
    }

    private static boolean fillContraption(
            ServerLevel level, Player player, Entity entity, int color) {
        double reach = player.blockInteractionRange();
        CreateContraptionPaintHelper.Hit hit =
                CreateContraptionPaintHelper.findHit(player, reach, 1.0F);
        if (hit == null
                || hit.entity() != entity
                || CreateContraptionPaintHelper.isBlockedByVanillaHit(player, hit, reach, 1.0F)) {
            return false;
        }
        return fillContraption(
                level, player, entity, hit.localPos(), hit.face(), hit.pixel(), color);
    }

    private static boolean fillContraption(
            ServerLevel level,
            Player player,
            Entity entity,
            BlockPos localPos,
            Direction face,
            int index,
            int color
    ) {
        int[] before = PaintUndoEvents.copyContraptionFace(entity, localPos, face);
        int[] pixels = fillFace(before, index, color);
        if (pixels == null
                || !ContraptionPaintData.setFace(entity, localPos, face, pixels)) {
            return false;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            PaintUndoEvents.recordContraption(
                    serverPlayer, level, entity, localPos, face, before);
        }
        // Sent to everyone tracking the entity and to the entity itself, if it is a player.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                entity, new ContraptionPaintFacePayload(entity.getId(), localPos, face, pixels));
        level.playSound(null, entity.blockPosition(), SoundEvents.BRUSH_GENERIC,
                SoundSource.PLAYERS, 0.32F, 1.05F);
        return true;
    }

    private static boolean fillSable(
            ServerLevel level,
            Player player,
            SablePaintHelper.Hit hit,
            int color
    ) {
        int[] before = PaintUndoEvents.copySableFace(
                hit.subLevel(), hit.subLevelId(), hit.pos(), hit.face());
        int[] pixels = fillFace(before, hit.pixel(), color);
        if (pixels == null
                || !setSableFace(hit.subLevel(), hit.pos(), hit.face(), pixels)) {
            return false;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            PaintUndoEvents.recordSable(
                    serverPlayer, level, hit.subLevelId(), hit.pos(), hit.face(), before);
        }
        SablePaintFacePayload payload = new SablePaintFacePayload(
                hit.subLevelId(), hit.pos(), hit.face(), pixels);
        // Every player in the level receives the update, not only those nearby.
        for (ServerPlayer receiver : level.players()) {
            PacketDistributor.sendToPlayer(receiver, payload);
        }
        level.playSound(
                null, player.blockPosition(), SoundEvents.BRUSH_GENERIC,
                SoundSource.BLOCKS, 0.32F, 1.05F);
        return true;
    }

    /**
     * Reports a change only if the reflected call returns Boolean true. A missing method, a
     * non-Boolean result or an exception from the call all count as no change.
     */
    private static boolean setSableFace(
            Object subLevel, BlockPos pos, Direction face, int[] pixels) {
        if (SABLE_SET_FACE == null) {
            return false;
        }
        try {
            Object result = SABLE_SET_FACE.invoke(null, subLevel, pos, face, pixels);
            return result instanceof Boolean changed && changed;
        } catch (IllegalAccessException | InvocationTargetException ignored) {
            return false;
        }
    }

    private static Method findSableSetFace() {
        try {
            Method method = SablePaintData.class.getDeclaredMethod(
                    "setFace", Object.class, BlockPos.class, Direction.class, int[].class);
            // Allows the call even if setFace is not public.
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    /**
     * Works in easel-wide pixel coordinates. For example, cell (1, 0) with pixel (6, 5) gives
     * start (70, 5), which is queued as 5 * 192 + 70 = 1030.
     */
    private static boolean fillEasel(
            ServerLevel level,
            Player player,
            BlockPos pos,
            EaselBlockEntity easel,
            EaselBlockEntity.Hit hit,
            int color
    ) {
        int startPixelX = hit.cellX() * FACE_SIZE + hit.pixelX();
        int startPixelY = hit.cellY() * FACE_SIZE + hit.pixelY();
        int targetColor = easelPixel(easel, startPixelX, startPixelY);
        // Filling with the color already present would change nothing, so the method stops before
        // taking a snapshot.
        if (targetColor == MISSING_EASEL_PIXEL || targetColor == color) {
            return false;
        }

        // The tile snapshot taken before any pixel changes becomes the undo state.
        EaselBlockEntity.Tile[] before = easel.copyTiles();

        // Queue entries encode easel-wide pixel coordinates as y * EASEL_SIZE + x.
        int[] queue = new int[EASEL_SIZE * EASEL_SIZE];
        int head = 0;
        int tail = 0;
        queue[tail++] = startPixelY * EASEL_SIZE + startPixelX;
        setEaselPixel(easel, startPixelX, startPixelY, color);
        boolean changed = true;

        while (head < tail) {
            int combined = queue[head++];
            // Decoding reverses the encoding: 1030 % 192 = 70 and 1030 / 192 = 5.
            int x = combined % EASEL_SIZE;
            int y = combined / EASEL_SIZE;
            // Each bounds check keeps neighbors inside the easel, so a fill never wraps from one
            // row to the next.
            if (x > 0) {
                tail = enqueueMatchingEaselPixel(easel, queue, tail, x - 1, y, targetColor, color);
            }
            if (x + 1 < EASEL_SIZE) {
                tail = enqueueMatchingEaselPixel(easel, queue, tail, x + 1, y, targetColor, color);
            }
            if (y > 0) {
                tail = enqueueMatchingEaselPixel(easel, queue, tail, x, y - 1, targetColor, color);
            }
            if (y + 1 < EASEL_SIZE) {
                tail = enqueueMatchingEaselPixel(easel, queue, tail, x, y + 1, targetColor, color);
            }
        }

        if (changed) {
            if (player instanceof ServerPlayer serverPlayer) {
                PaintUndoEvents.recordEasel(serverPlayer, level, pos, before);
            }
            // After the pixels change, the banner design is rebuilt from the tiles. The block
            // entity is then marked dirty and clients are sent a block update with flags 3.
            easel.syncBannerDesignFromTiles();
            easel.setChanged();
            level.sendBlockUpdated(pos, easel.getBlockState(), easel.getBlockState(), 3);
        }
        return changed;
    }

    private static int enqueueMatchingEaselPixel(
            EaselBlockEntity easel,
            int[] queue,
            int tail,
            int x,
            int y,
            int oldColor,
            int newColor
    ) {
        if (easelPixel(easel, x, y) != oldColor) {
            return tail;
        }
        setEaselPixel(easel, x, y, newColor);
        queue[tail++] = y * EASEL_SIZE + x;
        return tail;
    }

    private static int easelPixel(EaselBlockEntity easel, int pixelX, int pixelY) {
        // Integer division picks the tile, and the remainder gives the pixel inside it. For
        // example, (70, 5) is tile (1, 0), local pixel (6, 5).
        EaselBlockEntity.Tile tile = easel.tile(pixelX / FACE_SIZE, pixelY / FACE_SIZE);
        if (tile == null) {
            return MISSING_EASEL_PIXEL;
        }
        return tile.paint().pixels()[FacePaint.index(pixelX % FACE_SIZE, pixelY % FACE_SIZE)];
    }

    private static void setEaselPixel(EaselBlockEntity easel, int pixelX, int pixelY, int color) {
        EaselBlockEntity.Tile tile = easel.tile(pixelX / FACE_SIZE, pixelY / FACE_SIZE);
        if (tile != null) {
            tile.paint().setPixel(FacePaint.index(pixelX % FACE_SIZE, pixelY % FACE_SIZE), color);
        }
    }

    /**
     * Returns a new 4096-pixel array, or null when the start index is out of range or the start
     * pixel already has the fill color. A null source is treated as an all-zero face.
     */
    private static int[] fillFace(int[] source, int startIndex, int color) {
        if (startIndex < 0 || startIndex >= 4096) {
            return null;
        }
        int[] result = source == null ? new int[4096] : Arrays.copyOf(source, 4096);
        int targetColor = result[startIndex];
        if (targetColor == color) {
            return null;
        }

        // As in fillEasel, each pixel is recolored before it is queued and cannot match again, so
        // 4096 slots are enough.
        int[] queue = new int[4096];
        int head = 0;
        int tail = 0;
        queue[tail++] = startIndex;
        result[startIndex] = color;

        while (head < tail) {
            int index = queue[head++];
            // Row-major on a 64-pixel row. For example, index 130 is (2, 2), and its neighbors are
            // 129, 131, 66 and 194.
            int x = index % FACE_SIZE;
            int y = index / FACE_SIZE;
            // Checking x and y stops index - 1 and index + 1 from crossing into the next row, and
            // keeps index ± 64 inside the array.
            if (x > 0) {
                tail = enqueueMatchingFacePixel(result, queue, tail, index - 1, targetColor, color);
            }
            if (x + 1 < FACE_SIZE) {
                tail = enqueueMatchingFacePixel(result, queue, tail, index + 1, targetColor, color);
            }
            if (y > 0) {
                tail = enqueueMatchingFacePixel(result, queue, tail, index - FACE_SIZE, targetColor, color);
            }
            if (y + 1 < FACE_SIZE) {
                tail = enqueueMatchingFacePixel(result, queue, tail, index + FACE_SIZE, targetColor, color);
            }
        }
        return result;
    }

    private static int enqueueMatchingFacePixel(
            int[] pixels,
            int[] queue,
            int tail,
            int index,
            int oldColor,
            int newColor
    ) {
        // Only pixels that still have the start pixel's original color are recolored and queued.
        if (pixels[index] != oldColor) {
            return tail;
        }
        pixels[index] = newColor;
        queue[tail++] = index;
        return tail;
    }

    /**
     * Holds either a block-face target, with a face and a pixel, or an easel target, with an easel
     * and a hit. The factories leave the other pair null, or -1 for the pixel.
     */
    private record FillTarget(Direction face, int pixel, EaselBlockEntity easel, EaselBlockEntity.Hit easelHit) {
        static FillTarget block(Direction face, int pixel) {
            return new FillTarget(face, pixel, null, null);
        }

        static FillTarget easel(EaselBlockEntity easel, EaselBlockEntity.Hit hit) {
            return new FillTarget(null, -1, easel, hit);
        }
    }

    private record Vec3Pair(Vec3 start, Vec3 end) {
    }
}
