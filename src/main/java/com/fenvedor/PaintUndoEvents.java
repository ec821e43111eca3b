/*
 * Keeps a server-side undo history of paint edits for each player, grouped into strokes. The
 * record* methods wrap a surface's state from before an edit in a snapshot and hand it to record.
 * record adds it to the open stroke or, once more than STROKE_GAP_TICKS ticks have passed since
 * that stroke's last edit, pushes the stroke onto the history and opens a new one.
 * handleUndoRequest takes the open stroke, or else the newest stored one, and restores its
 * snapshots, which write saved pixels back and notify clients where needed. The copy* helpers
 * capture the before state that callers pass to the record* methods.
 */
package com.fenvedor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

public final class PaintUndoEvents {
    /**
     * Maximum number of completed strokes kept per player in the deque, not counting the open
     * stroke.
     */
    private static final int MAX_HISTORY = 24;
    /**
     * Largest tick gap between two edits that still joins them into one stroke; the gap is
     * measured from the stroke's latest edit, not its first.
     */
    private static final long STROKE_GAP_TICKS = 8;
    /**
     * Pixel array of 4096 zeros used as the before state when a surface had no paint data; it is
     * only copied, never handed out.
     */
    private static final int[] EMPTY_FACE = new int[4096];
    /**
     * Per-player histories keyed by UUID; entries for players missing from the server's player
     * list are dropped on each record call.
     */
    private static final Map<UUID, PlayerUndo> HISTORIES = new ConcurrentHashMap<>();

    private PaintUndoEvents() {
    }

    /**
     * Only ServerPlayer requests are handled. The stroke is taken out of the history under the
     * lock before restoring, so each stroke can be undone at most once, and the restore itself
     * runs outside the lock.
     */
    public static void handleUndoRequest(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        PlayerUndo history = HISTORIES.get(serverPlayer.getUUID());
        if (history == null) {
            serverPlayer.displayClientMessage(Component.literal("Nothing to undo"), true);
            return;
        }

        Stroke stroke;
        synchronized (history) {
            if (history.current != null && !history.current.isEmpty()) {
                stroke = history.current;
                history.current = null;
            } else {
                stroke = history.history.pollFirst();
            }
        }
        // A null stroke means the deque was empty.
        if (stroke == null || stroke.isEmpty()) {
            serverPlayer.displayClientMessage(Component.literal("Nothing to undo"), true);
            return;
        }
        int restored = stroke.restore(serverPlayer);
        // Success is reported only if at least one snapshot found its target; snapshots whose
        // level, block or entity is gone are skipped.
        serverPlayer.displayClientMessage(Component.literal(restored > 0 ? "Undid last paint stroke" : "Nothing to undo"), true);
    }

    /**
     * Returns the canvas entity's pixels only for a paintable face of a canvas that has paint. An
     * empty canvas, or any other block, falls back to the face stored in PaintedWorldData for that
     * position.
     */
    public static int[] copyBlockFace(ServerLevel level, BlockPos pos, BlockState state, Direction face) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (state.getBlock() instanceof CanvasBlock
                && CanvasBlock.isPaintableFace(state, face)
                && blockEntity instanceof CanvasBlockEntity canvas
                && !canvas.isPaintEmpty()) {
            return canvas.copyPixels();
        }
        return PaintedWorldData.get(level).copyFace(pos, face);
    }

    /**
     * Linear scan over every face copied for the entity, matching entity id, position and face.
     * Returns a 4096-length copy, or null when the face has no entry.
     */
    public static int[] copyContraptionFace(Entity entity, BlockPos pos, Direction face) {
        for (Map.Entry<ContraptionPaintFaceKey, int[]> entry : ContraptionPaintData.copyFaces(entity).entrySet()) {
            ContraptionPaintFaceKey key = entry.getKey();
            if (key.entityId() == entity.getId() && key.pos().equals(pos) && key.face() == face) {
                return copyPixels(entry.getValue());
            }
        }
        return null;
    }

    /**
     * Same lookup, but matched by SablePaintFaceKey equality; returns null when the sub-level has
     * no data for that face.
     */
    public static int[] copySableFace(Object subLevel, UUID subLevelId, BlockPos pos, Direction face) {
        SablePaintFaceKey target = new SablePaintFaceKey(subLevelId, pos, face);
        for (Map.Entry<SablePaintFaceKey, int[]> entry : SablePaintData.copyFaces(subLevel, subLevelId).entrySet()) {
            if (entry.getKey().equals(target)) {
                return copyPixels(entry.getValue());
            }
        }
        return null;
    }

    /**
     * The position is made immutable and the pixels copied, so later changes to the caller's
     * BlockPos or array cannot alter the snapshot.
     */
    public static void recordBlock(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState state, Direction face, int[] before) {
        record(player, level, new BlockSnapshot(level.dimension(), pos.immutable(), face, pixelsOrEmpty(before)));
    }

    /**
     * Tiles are deep-copied, so later painting on the easel does not change the saved state.
     */
    public static void recordEasel(ServerPlayer player, ServerLevel level, BlockPos pos, EaselBlockEntity.Tile[] before) {
        record(player, level, new EaselSnapshot(level.dimension(), pos.immutable(), copyTiles(before)));
    }

    public static void recordContraption(ServerPlayer player, ServerLevel level, Entity entity, BlockPos pos, Direction face, int[] before) {
        record(player, level, new ContraptionSnapshot(level.dimension(), entity.getId(), pos.immutable(), face, pixelsOrEmpty(before)));
    }

    public static void recordSable(ServerPlayer player, ServerLevel level, UUID subLevelId, BlockPos pos, Direction face, int[] before) {
        record(player, level, new SableSnapshot(level.dimension(), subLevelId, pos.immutable(), face, pixelsOrEmpty(before)));
    }

    /**
     * groupIndex is part of the snapshot key, so different groups on the same entity face are
     * tracked and undone separately.
     */
    public static void recordEntity(ServerPlayer player, ServerLevel level, Entity entity, Direction face, int groupIndex, int[] before) {
        record(player, level, new EntitySnapshot(level.dimension(), entity.getId(), face, groupIndex, pixelsOrEmpty(before)));
    }

    public static void recordArmor(ServerPlayer player, ServerLevel level, LivingEntity entity, EquipmentSlot slot, Direction face, int groupIndex, int[] before) {
        record(player, level, new ArmorSnapshot(level.dimension(), entity.getId(), slot, face, groupIndex, pixelsOrEmpty(before)));
    }

    private static void record(ServerPlayer player, ServerLevel level, PaintSnapshot snapshot) {
        // Prunes histories of players no longer on the server; this scans every entry on each
        // recorded edit.
        HISTORIES.keySet().removeIf(id -> level.getServer().getPlayerList().getPlayer(id) == null);
        PlayerUndo history = HISTORIES.computeIfAbsent(player.getUUID(), id -> new PlayerUndo());
        long tick = level.getGameTime();
        synchronized (history) {
            // Edits closer together than the gap belong to the same stroke
            if (history.current == null || tick - history.current.lastTick > STROKE_GAP_TICKS) {
                // Pushing before replacing keeps the finished stroke in the history; an empty one
                // is discarded instead.
                pushCurrent(history);
                history.current = new Stroke();
            }
            // Updated on every edit, so a stroke stays open while edits keep arriving within the
            // gap. Edits at ticks 100, 105 and 113 form one stroke; an edit at 122, nine ticks
            // after 113, starts the next.
            history.current.lastTick = tick;
            // Only the first snapshot per surface is kept, so undo returns each surface to its
            // state before the stroke's first edit of it.
            history.current.record(snapshot);
        }
    }

    /**
     * The newest stroke goes to the front, matching pollFirst in handleUndoRequest, and strokes
     * past MAX_HISTORY are dropped from the back. It is called only while the history's lock is
     * held.
     */
    private static void pushCurrent(PlayerUndo history) {
        if (history.current == null || history.current.isEmpty()) {
            history.current = null;
            return;
        }
        history.history.addFirst(history.current);
        while (history.history.size() > MAX_HISTORY) {
            history.history.removeLast();
        }
        history.current = null;
    }

    /**
     * Returns null when the player has no server, or when the server returns no level for the
     * saved dimension.
     */
    private static ServerLevel level(ServerPlayer player, ResourceKey<Level> dimension) {
        return player.getServer() == null ? null : player.getServer().getLevel(dimension);
    }

    /**
     * A null before state becomes a fresh array of 4096 zeros, so undo always writes back a
     * full-size array rather than null.
     */
    private static int[] pixelsOrEmpty(int[] pixels) {
        return pixels == null ? copyPixels(EMPTY_FACE) : copyPixels(pixels);
    }

    /**
     * Arrays.copyOf pads shorter arrays with zeros and truncates longer ones, so every non-null
     * copy has exactly 4096 entries.
     */
    private static int[] copyPixels(int[] pixels) {
        return pixels == null ? null : Arrays.copyOf(pixels, 4096);
    }

    /**
     * Null input yields an empty array. Null slots stay null, and every other tile is rebuilt with
     * its frame block id and a copy of its paint pixels.
     */
    private static EaselBlockEntity.Tile[] copyTiles(EaselBlockEntity.Tile[] tiles) {
        if (tiles == null) {
            return new EaselBlockEntity.Tile[0];
        }
        EaselBlockEntity.Tile[] copy = new EaselBlockEntity.Tile[tiles.length];
        for (int i = 0; i < tiles.length; i++) {
            EaselBlockEntity.Tile tile = tiles[i];
            copy[i] = tile == null ? null : new EaselBlockEntity.Tile(tile.frameBlockId(), tile.paint().copyPixels());
        }
        return copy;
    }

    /**
     * Mutable per-player state; record, pushCurrent and handleUndoRequest touch it only inside
     * synchronized(history).
     */
    private static final class PlayerUndo {
        /**
         * Completed strokes, newest first.
         */
        private final Deque<Stroke> history = new ArrayDeque<>();
        /**
         * Open stroke still accepting edits, or null.
         */
        private Stroke current;
    }

    private static final class Stroke {
        /**
         * LinkedHashMap keeps first-edit order, which restore reverses. The keys are separate key
         * records because the snapshot records hold arrays, and record equality would compare
         * those arrays by reference.
         */
        private final Map<Object, PaintSnapshot> snapshots = new LinkedHashMap<>();
        /**
         * Game tick of the most recent edit recorded into this stroke.
         */
        private long lastTick;

        private void record(PaintSnapshot snapshot) {
            snapshots.putIfAbsent(snapshot.key(), snapshot);
        }

        private boolean isEmpty() {
            return snapshots.isEmpty();
        }

        /**
         * Applies snapshots newest-first and counts those that reached their target.
         */
        private int restore(ServerPlayer player) {
            ArrayList<PaintSnapshot> ordered = new ArrayList<>(snapshots.values());
            Collections.reverse(ordered);
            int restored = 0;
            for (PaintSnapshot snapshot : ordered) {
                if (snapshot.restore(player)) {
                    restored++;
                }
            }
            return restored;
        }
    }

    /**
     * Before-state of one painted surface. key() identifies the surface so it is recorded once per
     * stroke, and restore writes the saved state back, returning false when the target no longer
     * exists.
     */
    private interface PaintSnapshot {
        Object key();

        boolean restore(ServerPlayer player);
    }

    /**
     * Key records are value-equal, so two edits to the same surface within a stroke produce equal
     * keys and only the first is kept.
     */
    private record BlockKey(ResourceKey<Level> dimension, BlockPos pos, Direction face) {
    }

    private record EaselKey(ResourceKey<Level> dimension, BlockPos pos) {
    }

    private record ContraptionKey(ResourceKey<Level> dimension, int entityId, BlockPos pos, Direction face) {
    }

    private record SableKey(ResourceKey<Level> dimension, UUID subLevelId, BlockPos pos, Direction face) {
    }

    private record EntityKey(ResourceKey<Level> dimension, int entityId, Direction face, int groupIndex) {
    }

    private record ArmorKey(ResourceKey<Level> dimension, int entityId, EquipmentSlot slot, Direction face, int groupIndex) {
    }

    private record BlockSnapshot(ResourceKey<Level> dimension, BlockPos pos, Direction face, int[] before) implements PaintSnapshot {
        @Override
        public Object key() {
            return new BlockKey(dimension, pos, face);
        }

        @Override
        public boolean restore(ServerPlayer player) {
            ServerLevel level = PaintUndoEvents.level(player, dimension);
            if (level == null) {
                return false;
            }
            BlockState state = level.getBlockState(pos);
            // An air block means the block is gone, so this snapshot is skipped.
            if (state.isAir()) {
                return false;
            }
            int[] restored = copyPixels(before);
            // Always written to the world data, and also to the canvas entity for a paintable
            // canvas face, matching the two sources copyBlockFace reads from.
            PaintedWorldData.get(level).setFace(pos, face, restored);
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (state.getBlock() instanceof CanvasBlock && CanvasBlock.isPaintableFace(state, face) && blockEntity instanceof CanvasBlockEntity canvas) {
                canvas.setPixels(restored);
            }
            // Clients tracking the chunk receive the restored face.
            PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), new PaintFacePayload(pos, face, restored));
            return true;
        }
    }

    private record EaselSnapshot(ResourceKey<Level> dimension, BlockPos pos, EaselBlockEntity.Tile[] before) implements PaintSnapshot {
        @Override
        public Object key() {
            return new EaselKey(dimension, pos);
        }

        @Override
        public boolean restore(ServerPlayer player) {
            ServerLevel level = PaintUndoEvents.level(player, dimension);
            // Fails when the block entity at the position is missing or is no longer an easel.
            if (level == null || !(level.getBlockEntity(pos) instanceof EaselBlockEntity easel)) {
                return false;
            }
            // Hands the easel a fresh copy, so it never shares tile arrays with the snapshot.
            easel.restoreTiles(copyTiles(before));
            return true;
        }
    }

    private record ContraptionSnapshot(ResourceKey<Level> dimension, int entityId, BlockPos pos, Direction face, int[] before) implements PaintSnapshot {
        @Override
        public Object key() {
            return new ContraptionKey(dimension, entityId, pos, face);
        }

        @Override
        public boolean restore(ServerPlayer player) {
            ServerLevel level = PaintUndoEvents.level(player, dimension);
            // The entity is looked up by its numeric runtime id within the saved dimension; if the
            // id no longer resolves, the snapshot is skipped.
            Entity entity = level == null ? null : level.getEntity(entityId);
            if (entity == null) {
                return false;
            }
            int[] restored = copyPixels(before);
            ContraptionPaintData.setFace(entity, pos, face, restored);
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, new ContraptionPaintFacePayload(entityId, pos, face, restored));
            return true;
        }
    }

    private record SableSnapshot(ResourceKey<Level> dimension, UUID subLevelId, BlockPos pos, Direction face, int[] before) implements PaintSnapshot {
        @Override
        public Object key() {
            return new SableKey(dimension, subLevelId, pos, face);
        }

        @Override
        public boolean restore(ServerPlayer player) {
            ServerLevel level = PaintUndoEvents.level(player, dimension);
            Object subLevel = level == null ? null : SablePaintHelper.subLevelById(level, subLevelId);
            if (level == null || subLevel == null) {
                return false;
            }
            int[] restored = copyPixels(before);
            SablePaintData.setFace(subLevel, pos, face, restored);
            SablePaintFacePayload payload = new SablePaintFacePayload(subLevelId, pos, face, restored);
            // Sent to every player in the level, not only to those tracking a chunk or entity.
            for (ServerPlayer tracked : level.players()) {
                PacketDistributor.sendToPlayer(tracked, payload);
            }
            return true;
        }
    }

    private record EntitySnapshot(ResourceKey<Level> dimension, int entityId, Direction face, int groupIndex, int[] before) implements PaintSnapshot {
        @Override
        public Object key() {
            return new EntityKey(dimension, entityId, face, groupIndex);
        }

        @Override
        public boolean restore(ServerPlayer player) {
            ServerLevel level = PaintUndoEvents.level(player, dimension);
            Entity entity = level == null ? null : level.getEntity(entityId);
            if (entity == null) {
                return false;
            }
            int[] restored = copyPixels(before);
            EntityPaintData.setFace(entity, face, groupIndex, restored);
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, new EntityPaintFacePayload(entityId, face, groupIndex, restored));
            return true;
        }
    }

    private record ArmorSnapshot(ResourceKey<Level> dimension, int entityId, EquipmentSlot slot, Direction face, int groupIndex, int[] before) implements PaintSnapshot {
        @Override
        public Object key() {
            return new ArmorKey(dimension, entityId, slot, face, groupIndex);
        }

        @Override
        public boolean restore(ServerPlayer player) {
            ServerLevel level = PaintUndoEvents.level(player, dimension);
            Entity entity = level == null ? null : level.getEntity(entityId);
            if (!(entity instanceof LivingEntity livingEntity)) {
                return false;
            }
            // Restores only if the slot still holds paintable armor; an item swapped in since the
            // edit is left alone.
            ItemStack armor = livingEntity.getItemBySlot(slot);
            if (!ArmorPaintData.isPaintableArmor(armor)) {
                return false;
            }
            // The face is written on a copy that setItemSlot then puts back, rather than on the
            // worn stack in place; no packet is sent from here.
            ItemStack updated = armor.copy();
            ArmorPaintData.setFace(updated, face, groupIndex, copyPixels(before));
            livingEntity.setItemSlot(slot, updated);
            return true;
        }
    }
}
