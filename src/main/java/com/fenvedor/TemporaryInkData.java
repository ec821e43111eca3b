/*
 * Records and later reverts temporary ink splats on four kinds of painted surfaces: world block
 * faces, entity panels, contraption block faces kept on an entity, and block faces of Sable
 * sub-levels. Each record call compares a face's pixel array before and after painting. It keeps
 * only the pixels that turned into INK_VALUE, with their prior values and an expiry time. Block
 * splats live in a per-level SavedData list. The other three kinds are NBT lists inside the
 * entity's persistent data or the sub-level's user data. Expire and restore calls read the current
 * face, put back old values only where a pixel is still ink, write the face back through the
 * matching paint store and send a face payload to clients.
 */
package com.fenvedor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Only block splats are held as instance state and marked dirty here; the entity, contraption and
 * Sable methods are static and edit NBT owned by the entity or sub-level, so they never call
 * setDirty.
 */
public final class TemporaryInkData extends SavedData {
    private static final String DATA_NAME = "fenvedor_temporary_ink";
    private static final String TAG_BLOCK_SPLATS = "block_splats";
    /**
     * This shares its string with DATA_NAME, but the two are used in different places: one names
     * level data storage, the other is a key inside an entity's persistent compound.
     */
    private static final String TAG_ENTITY_SPLATS = "fenvedor_temporary_ink";
    private static final String TAG_CONTRAPTION_SPLATS = "fenvedor_temporary_contraption_ink";
    private static final String TAG_SABLE_SPLATS = "fenvedor_temporary_sable_ink";
    private static final String TAG_X = "x";
    private static final String TAG_Y = "y";
    private static final String TAG_Z = "z";
    private static final String TAG_FACE = "face";
    private static final String TAG_PANEL = "panel";
    private static final String TAG_EXPIRES_AT = "expires_at";
    private static final String TAG_INDICES = "indices";
    private static final String TAG_PREVIOUS = "previous";
    /**
     * Both the diff and the revert compare against this one value, so a pixel counts as ink only
     * if it equals it exactly; saved splats revert only pixels that still hold it.
     */
    private static final int INK_VALUE = PrimitivePaint.paintValue(2);
    private static final Factory<TemporaryInkData> FACTORY = new Factory<>(
            TemporaryInkData::new,
            TemporaryInkData::load,
            null
    );

    /**
     * Kept in insertion order, and several splats may cover the same face. A pixel that was
     * already ink is not recorded again, so its pre-ink value sits in the earliest splat that
     * inked it.
     */
    private final List<BlockSplat> blockSplats = new ArrayList<>();

    /**
     * Returns the level's stored instance, creating it through FACTORY (load for saved data, the
     * constructor otherwise) on first use.
     */
    public static TemporaryInkData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    /**
     * Entries that readSplat rejects, such as those with empty or unequal index and value arrays,
     * are dropped while loading, so they vanish at the next save.
     */
    public static TemporaryInkData load(CompoundTag tag, HolderLookup.Provider registries) {
        TemporaryInkData data = new TemporaryInkData();
        ListTag splats = tag.getList(TAG_BLOCK_SPLATS, Tag.TAG_COMPOUND);
        for (int i = 0; i < splats.size(); i++) {
            BlockSplat splat = readBlockSplat(splats.getCompound(i));
            if (splat != null) {
                data.blockSplats.add(splat);
            }
        }
        return data;
    }

    /**
     * Rewrites the whole list each time; the storage calls this after setDirty has flagged a
     * change.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag splats = new ListTag();
        for (BlockSplat splat : blockSplats) {
            splats.add(writeBlockSplat(splat));
        }
        tag.put(TAG_BLOCK_SPLATS, splats);
        return tag;
    }

    /**
     * Does nothing, and doesn't dirty the data, when no pixel became ink or either array is not
     * 4096 long. pos.immutable() keeps a caller's mutable position from changing the stored key
     * later.
     */
    public void recordBlockSplat(BlockPos pos, Direction face, int[] before, int[] after, long expiresAt) {
        PixelChanges changes = changedInkPixels(before, after);
        if (changes.isEmpty()) {
            return;
        }

        blockSplats.add(new BlockSplat(pos.immutable(), face, expiresAt, changes.indices(), changes.previous()));
        setDirty();
    }

    /**
     * A splat expires when expiresAt is less than or equal to now, so with expiresAt 100 and now
     * 100 it is reverted. It leaves the list even when the revert finds no face or no pixel still
     * ink.
     */
    public void expireBlockSplats(ServerLevel level, long now) {
        if (blockSplats.isEmpty()) {
            return;
        }

        // Fetched once here rather than once per expired splat.
        PaintedWorldData data = PaintedWorldData.get(level);
        boolean changed = false;
        Iterator<BlockSplat> iterator = blockSplats.iterator();
        while (iterator.hasNext()) {
            BlockSplat splat = iterator.next();
            if (splat.expiresAt() > now) {
                continue;
            }

            changed = true;
            // Removal comes before the restore attempt, so a splat is dropped whatever
            // restoreBlockSplat manages to do.
            iterator.remove();
            restoreBlockSplat(level, data, splat);
        }

        if (changed) {
            setDirty();
        }
    }

    /**
     * Edits the caller's values array in place and doesn't store it or send packets. Every splat
     * on this position and face is consumed regardless of expiry. It returns true only if some
     * pixel was reverted.
     */
    public boolean restoreBlockFace(ServerLevel level, BlockPos pos, Direction face, int[] values) {
        if (blockSplats.isEmpty()) {
            return false;
        }

        boolean changed = false;
        boolean removed = false;
        Iterator<BlockSplat> iterator = blockSplats.iterator();
        while (iterator.hasNext()) {
            BlockSplat splat = iterator.next();
            if (!splat.pos().equals(pos) || splat.face() != face) {
                continue;
            }

            // The |= keeps the loop going, so every matching splat still gets its chance at the
            // array.
            changed |= restorePixels(values, splat.indices(), splat.previous());
            iterator.remove();
            removed = true;
        }

        if (removed) {
            setDirty();
        }
        return changed;
    }

    /**
     * The stored list is rebuilt from copies, the new entry is appended, and the result replaces
     * the old list under TAG_ENTITY_SPLATS in the entity's persistent data.
     */
    public static void recordEntitySplat(Entity entity, Direction face, int panelId, int[] before, int[] after, long expiresAt) {
        PixelChanges changes = changedInkPixels(before, after);
        if (changes.isEmpty()) {
            return;
        }

        CompoundTag root = persistentData(entity);
        ListTag splats = copyEntitySplats(root);
        splats.add(writeEntitySplat(new EntitySplat(face, panelId, expiresAt, changes.indices(), changes.previous())));
        root.put(TAG_ENTITY_SPLATS, splats);
    }

    /**
     * Builds a new list of unexpired entries. Unreadable entries are dropped, and expired ones are
     * reverted and then dropped. The tag is rewritten only when something changed, and an empty
     * list removes the key.
     */
    public static void expireEntitySplats(ServerLevel level, Entity entity, long now) {
        CompoundTag root = persistentData(entity);
        if (!root.contains(TAG_ENTITY_SPLATS, Tag.TAG_LIST)) {
            return;
        }

        ListTag splats = root.getList(TAG_ENTITY_SPLATS, Tag.TAG_COMPOUND);
        // An empty list is cleared from the compound so later calls return at the contains check.
        if (splats.isEmpty()) {
            root.remove(TAG_ENTITY_SPLATS);
            return;
        }

        ListTag kept = new ListTag();
        boolean changed = false;
        for (int i = 0; i < splats.size(); i++) {
            CompoundTag entityTag = splats.getCompound(i);
            EntitySplat splat = readEntitySplat(entityTag);
            if (splat == null) {
                changed = true;
                continue;
            }

            if (splat.expiresAt() > now) {
                // Copies go into kept, which becomes the stored list in place of the one being
                // read.
                kept.add(entityTag.copy());
                continue;
            }

            changed = true;
            restoreEntitySplat(entity, splat);
        }

        if (changed) {
            writeEntitySplats(root, kept);
        }
    }

    /**
     * Same as recordEntitySplat, but each entry also carries the block position inside the
     * entity's contraption and goes under TAG_CONTRAPTION_SPLATS.
     */
    public static void recordContraptionSplat(
            Entity entity,
            BlockPos pos,
            Direction face,
            int[] before,
            int[] after,
            long expiresAt
    ) {
        PixelChanges changes = changedInkPixels(before, after);
        if (changes.isEmpty()) {
            return;
        }

        CompoundTag root = persistentData(entity);
        ListTag splats = copySplats(root, TAG_CONTRAPTION_SPLATS);
        splats.add(writeContraptionSplat(
                new ContraptionSplat(pos.immutable(), face, expiresAt, changes.indices(), changes.previous())
        ));
        root.put(TAG_CONTRAPTION_SPLATS, splats);
    }

    /**
     * Follows expireEntitySplats: expired entries are dropped whether or not
     * restoreContraptionSplat found a face to revert.
     */
    public static void expireContraptionSplats(ServerLevel level, Entity entity, long now) {
        CompoundTag root = persistentData(entity);
        if (!root.contains(TAG_CONTRAPTION_SPLATS, Tag.TAG_LIST)) {
            return;
        }

        ListTag splats = root.getList(TAG_CONTRAPTION_SPLATS, Tag.TAG_COMPOUND);
        if (splats.isEmpty()) {
            root.remove(TAG_CONTRAPTION_SPLATS);
            return;
        }

        ListTag kept = new ListTag();
        boolean changed = false;
        for (int i = 0; i < splats.size(); i++) {
            CompoundTag splatTag = splats.getCompound(i);
            ContraptionSplat splat = readContraptionSplat(splatTag);
            if (splat == null) {
                changed = true;
                continue;
            }

            if (splat.expiresAt() > now) {
                kept.add(splatTag.copy());
                continue;
            }

            changed = true;
            restoreContraptionSplat(entity, splat);
        }

        if (changed) {
            writeSplats(root, TAG_CONTRAPTION_SPLATS, kept);
        }
    }

    /**
     * Reverts every readable contraption splat regardless of expiry. The whole list is removed
     * only if at least one splat changed a pixel; otherwise it stays as it was, unreadable entries
     * included.
     */
    public static boolean restoreContraptionSplats(Entity entity) {
        CompoundTag root = persistentData(entity);
        if (!root.contains(TAG_CONTRAPTION_SPLATS, Tag.TAG_LIST)) {
            return false;
        }

        ListTag splats = root.getList(TAG_CONTRAPTION_SPLATS, Tag.TAG_COMPOUND);
        if (splats.isEmpty()) {
            root.remove(TAG_CONTRAPTION_SPLATS);
            return false;
        }

        boolean changed = false;
        for (int i = 0; i < splats.size(); i++) {
            ContraptionSplat splat = readContraptionSplat(splats.getCompound(i));
            if (splat == null) {
                continue;
            }
            changed |= restoreContraptionSplat(entity, splat);
        }

        if (changed) {
            root.remove(TAG_CONTRAPTION_SPLATS);
        }
        return changed;
    }

    /**
     * Only splats whose position and face pass shouldRestore are tried. A matching splat that
     * reverts nothing is kept for later, unlike in the expire pass, while unreadable entries are
     * dropped. The list is rewritten only when something was removed.
     */
    public static boolean restoreMatchingContraptionSplats(Entity entity, BiPredicate<BlockPos, Direction> shouldRestore) {
        CompoundTag root = persistentData(entity);
        if (!root.contains(TAG_CONTRAPTION_SPLATS, Tag.TAG_LIST)) {
            return false;
        }

        ListTag splats = root.getList(TAG_CONTRAPTION_SPLATS, Tag.TAG_COMPOUND);
        if (splats.isEmpty()) {
            root.remove(TAG_CONTRAPTION_SPLATS);
            return false;
        }

        ListTag kept = new ListTag();
        boolean changed = false;
        boolean removed = false;
        for (int i = 0; i < splats.size(); i++) {
            CompoundTag splatTag = splats.getCompound(i);
            ContraptionSplat splat = readContraptionSplat(splatTag);
            if (splat == null) {
                removed = true;
                continue;
            }

            if (!shouldRestore.test(splat.pos(), splat.face())) {
                kept.add(splatTag.copy());
                continue;
            }

            if (restoreContraptionSplat(entity, splat)) {
                changed = true;
                removed = true;
            } else {
                kept.add(splatTag.copy());
            }
        }

        if (removed) {
            writeSplats(root, TAG_CONTRAPTION_SPLATS, kept);
        }
        return changed;
    }

    /**
     * Reads the sub-level's user data with copyUserData, appends the new entry under
     * TAG_SABLE_SPLATS, and hands the compound back through writeUserData.
     */
    public static void recordSableSplat(
            Object subLevel,
            BlockPos pos,
            Direction face,
            int[] before,
            int[] after,
            long expiresAt
    ) {
        PixelChanges changes = changedInkPixels(before, after);
        if (changes.isEmpty()) {
            return;
        }

        CompoundTag root = SablePaintData.copyUserData(subLevel);
        ListTag splats = copySplats(root, TAG_SABLE_SPLATS);
        splats.add(writeSableSplat(
                new SableSplat(pos.immutable(), face, expiresAt, changes.indices(), changes.previous())
        ));
        root.put(TAG_SABLE_SPLATS, splats);
        SablePaintData.writeUserData(subLevel, root);
    }

    /**
     * Walks every sub-level that SablePaintHelper reports for the level; a sub-level with a null
     * id is skipped.
     */
    public static void expireSableSplats(ServerLevel level, long now) {
        for (Object subLevel : SablePaintHelper.allSubLevels(level)) {
            UUID subLevelId = SablePaintHelper.subLevelId(subLevel);
            if (subLevelId != null) {
                expireSableSplats(level, subLevel, subLevelId, now);
            }
        }
    }

    /**
     * Same pass as the entity version, but every change to root, the empty-list cleanup included,
     * is followed by writeUserData.
     */
    private static void expireSableSplats(ServerLevel level, Object subLevel, UUID subLevelId, long now) {
        CompoundTag root = SablePaintData.copyUserData(subLevel);
        if (!root.contains(TAG_SABLE_SPLATS, Tag.TAG_LIST)) {
            return;
        }

        ListTag splats = root.getList(TAG_SABLE_SPLATS, Tag.TAG_COMPOUND);
        if (splats.isEmpty()) {
            root.remove(TAG_SABLE_SPLATS);
            SablePaintData.writeUserData(subLevel, root);
            return;
        }

        ListTag kept = new ListTag();
        boolean changed = false;
        for (int i = 0; i < splats.size(); i++) {
            CompoundTag splatTag = splats.getCompound(i);
            SableSplat splat = readSableSplat(splatTag);
            if (splat == null) {
                changed = true;
                continue;
            }

            if (splat.expiresAt() > now) {
                kept.add(splatTag.copy());
                continue;
            }

            changed = true;
            restoreSableSplat(level, subLevel, subLevelId, splat);
        }

        if (changed) {
            writeSplats(root, TAG_SABLE_SPLATS, kept);
            SablePaintData.writeUserData(subLevel, root);
        }
    }

    /**
     * Entity-panel counterpart of restoreBlockFace: it matches on face and panelId, edits values
     * in place, and drops matched and unreadable entries regardless of expiry. With an empty list
     * nothing is rewritten and it returns false.
     */
    public static boolean restoreEntityFace(Entity entity, Direction face, int panelId, int[] values) {
        CompoundTag root = persistentData(entity);
        if (!root.contains(TAG_ENTITY_SPLATS, Tag.TAG_LIST)) {
            return false;
        }

        ListTag splats = root.getList(TAG_ENTITY_SPLATS, Tag.TAG_COMPOUND);
        ListTag kept = new ListTag();
        boolean changed = false;
        boolean removed = false;
        for (int i = 0; i < splats.size(); i++) {
            CompoundTag entityTag = splats.getCompound(i);
            EntitySplat splat = readEntitySplat(entityTag);
            if (splat == null) {
                removed = true;
                continue;
            }

            if (splat.face() != face || splat.panelId() != panelId) {
                kept.add(entityTag.copy());
                continue;
            }

            changed |= restorePixels(values, splat.indices(), splat.previous());
            removed = true;
        }

        if (removed) {
            writeEntitySplats(root, kept);
        }
        return changed;
    }

    private static CompoundTag persistentData(Entity entity) {
        return EntityPaintOptimizations.persistentData(entity);
    }

    /**
     * Returns false, writing and sending nothing, when the face is missing or no recorded pixel is
     * still ink. Otherwise it stores the edited face and sends it to players tracking the entity
     * and to the entity itself.
     */
    private static boolean restoreContraptionSplat(Entity entity, ContraptionSplat splat) {
        int[] values = copyContraptionFace(entity, splat.pos(), splat.face());
        if (values == null || !restorePixels(values, splat.indices(), splat.previous())) {
            return false;
        }

        ContraptionPaintData.setFace(entity, splat.pos(), splat.face(), values);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                entity,
                new ContraptionPaintFacePayload(entity.getId(), splat.pos(), splat.face(), values)
        );
        return true;
    }

    /**
     * Skips sending when setFace reports failure. The payload goes to every player in the level
     * rather than only to trackers.
     */
    private static void restoreSableSplat(ServerLevel level, Object subLevel, UUID subLevelId, SableSplat splat) {
        int[] values = copySableFace(subLevel, subLevelId, splat.pos(), splat.face());
        if (values == null || !restorePixels(values, splat.indices(), splat.previous())) {
            return;
        }

        if (!SablePaintData.setFace(subLevel, splat.pos(), splat.face(), values)) {
            return;
        }

        SablePaintFacePayload payload = new SablePaintFacePayload(subLevelId, splat.pos(), splat.face(), values);
        for (ServerPlayer player : level.players()) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    /**
     * Scans every face in the map for a key with this entity's id, position and face. The clone
     * means restorePixels edits a separate array until setFace stores it; null means the face is
     * not painted.
     */
    private static int[] copyContraptionFace(Entity entity, BlockPos pos, Direction face) {
        Map<ContraptionPaintFaceKey, int[]> faces = ContraptionPaintData.copyFaces(entity);
        for (Map.Entry<ContraptionPaintFaceKey, int[]> entry : faces.entrySet()) {
            ContraptionPaintFaceKey key = entry.getKey();
            if (key.entityId() == entity.getId() && key.pos().equals(pos) && key.face() == face) {
                return entry.getValue().clone();
            }
        }
        return null;
    }

    /**
     * Same lookup for a sub-level, matched by id, position and face, returning a clone or null.
     */
    private static int[] copySableFace(Object subLevel, UUID subLevelId, BlockPos pos, Direction face) {
        Map<SablePaintFaceKey, int[]> faces = SablePaintData.copyFaces(subLevel, subLevelId);
        for (Map.Entry<SablePaintFaceKey, int[]> entry : faces.entrySet()) {
            SablePaintFaceKey key = entry.getKey();
            if (key.subLevelId().equals(subLevelId) && key.pos().equals(pos) && key.face() == face) {
                return entry.getValue().clone();
            }
        }
        return null;
    }

    /**
     * Clients are updated through players tracking the chunk that contains the block, and only
     * after setFace succeeds.
     */
    private static void restoreBlockSplat(ServerLevel level, PaintedWorldData data, BlockSplat splat) {
        int[] values = data.copyFace(splat.pos(), splat.face());
        if (values == null || !restorePixels(values, splat.indices(), splat.previous())) {
            return;
        }

        if (!data.setFace(splat.pos(), splat.face(), values)) {
            return;
        }

        PacketDistributor.sendToPlayersTrackingChunk(
                level,
                new ChunkPos(splat.pos()),
                new PaintFacePayload(splat.pos(), splat.face(), values)
        );
    }

    /**
     * Entity-panel version of the same read, revert, store and send sequence, keyed by face and
     * panelId.
     */
    private static void restoreEntitySplat(Entity entity, EntitySplat splat) {
        int[] values = EntityPaintData.copyFace(entity, splat.face(), splat.panelId());
        if (values == null || !restorePixels(values, splat.indices(), splat.previous())) {
            return;
        }

        if (!EntityPaintData.setFace(entity, splat.face(), splat.panelId(), values)) {
            return;
        }

        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                entity,
                new EntityPaintFacePayload(entity.getId(), splat.face(), splat.panelId(), values)
        );
    }

    // Collects every pixel that became ink, together with the value it had before.
    private static PixelChanges changedInkPixels(int[] before, int[] after) {
        // Any other length yields an empty result, so the record methods store nothing.
        if (before.length != 4096 || after.length != 4096) {
            return new PixelChanges(new int[0], new int[0]);
        }

        // The first pass only counts, so the arrays can be sized exactly. Suppose pixel 7 goes
        // from 3 to ink, pixel 9 is ink before and after, and pixel 12 goes from ink to 3. Only
        // pixel 7 counts, giving indices [7] and previous [3].
        int count = 0;
        for (int i = 0; i < after.length; i++) {
            if (before[i] != after[i] && after[i] == INK_VALUE) {
                count++;
            }
        }
        if (count == 0) {
            return new PixelChanges(new int[0], new int[0]);
        }

        int[] indices = new int[count];
        int[] previous = new int[count];
        int cursor = 0;
        for (int i = 0; i < after.length; i++) {
            // This must stay the exact negation of the counting test above, or cursor would run
            // past the arrays or leave trailing zeros.
            if (before[i] == after[i] || after[i] != INK_VALUE) {
                continue;
            }
            indices[cursor] = i;
            previous[cursor] = before[i];
            cursor++;
        }
        return new PixelChanges(indices, previous);
    }

    // Only pixels that still hold ink are reverted, so later paint is left alone.
    private static boolean restorePixels(int[] values, int[] indices, int[] previous) {
        boolean changed = false;
        // Pairs entries by position and stops at the shorter array.
        int max = Math.min(indices.length, previous.length);
        for (int i = 0; i < max; i++) {
            int index = indices[i];
            // Indices outside the face array, possible in saved data, are skipped rather than
            // thrown on.
            if (index < 0 || index >= values.length || values[index] != INK_VALUE) {
                continue;
            }
            values[index] = previous[i];
            changed = true;
        }
        return changed;
    }

    private static CompoundTag writeBlockSplat(BlockSplat splat) {
        // Block, contraption and Sable entries write -1 as the panel; only readEntitySplat reads
        // that field back.
        CompoundTag tag = writeSplat(splat.face(), -1, splat.expiresAt(), splat.indices(), splat.previous());
        tag.putInt(TAG_X, splat.pos().getX());
        tag.putInt(TAG_Y, splat.pos().getY());
        tag.putInt(TAG_Z, splat.pos().getZ());
        return tag;
    }

    private static BlockSplat readBlockSplat(CompoundTag tag) {
        SplatFields fields = readSplat(tag);
        if (fields == null) {
            return null;
        }
        return new BlockSplat(
                new BlockPos(tag.getInt(TAG_X), tag.getInt(TAG_Y), tag.getInt(TAG_Z)),
                fields.face(),
                fields.expiresAt(),
                fields.indices(),
                fields.previous()
        );
    }

    private static CompoundTag writeEntitySplat(EntitySplat splat) {
        return writeSplat(splat.face(), splat.panelId(), splat.expiresAt(), splat.indices(), splat.previous());
    }

    private static CompoundTag writeContraptionSplat(ContraptionSplat splat) {
        CompoundTag tag = writeSplat(splat.face(), -1, splat.expiresAt(), splat.indices(), splat.previous());
        tag.putInt(TAG_X, splat.pos().getX());
        tag.putInt(TAG_Y, splat.pos().getY());
        tag.putInt(TAG_Z, splat.pos().getZ());
        return tag;
    }

    private static CompoundTag writeSableSplat(SableSplat splat) {
        CompoundTag tag = writeSplat(splat.face(), -1, splat.expiresAt(), splat.indices(), splat.previous());
        tag.putInt(TAG_X, splat.pos().getX());
        tag.putInt(TAG_Y, splat.pos().getY());
        tag.putInt(TAG_Z, splat.pos().getZ());
        return tag;
    }

    private static EntitySplat readEntitySplat(CompoundTag tag) {
        SplatFields fields = readSplat(tag);
        if (fields == null) {
            return null;
        }
        return new EntitySplat(
                fields.face(),
                tag.getInt(TAG_PANEL),
                fields.expiresAt(),
                fields.indices(),
                fields.previous()
        );
    }

    private static ContraptionSplat readContraptionSplat(CompoundTag tag) {
        SplatFields fields = readSplat(tag);
        // Contraption and Sable entries also need all three integer coordinates, or they count as
        // unreadable.
        if (fields == null || !tag.contains(TAG_X, Tag.TAG_INT) || !tag.contains(TAG_Y, Tag.TAG_INT)
                || !tag.contains(TAG_Z, Tag.TAG_INT)) {
            return null;
        }
        return new ContraptionSplat(
                new BlockPos(tag.getInt(TAG_X), tag.getInt(TAG_Y), tag.getInt(TAG_Z)),
                fields.face(),
                fields.expiresAt(),
                fields.indices(),
                fields.previous()
        );
    }

    private static SableSplat readSableSplat(CompoundTag tag) {
        SplatFields fields = readSplat(tag);
        if (fields == null || !tag.contains(TAG_X, Tag.TAG_INT) || !tag.contains(TAG_Y, Tag.TAG_INT)
                || !tag.contains(TAG_Z, Tag.TAG_INT)) {
            return null;
        }
        return new SableSplat(
                new BlockPos(tag.getInt(TAG_X), tag.getInt(TAG_Y), tag.getInt(TAG_Z)),
                fields.face(),
                fields.expiresAt(),
                fields.indices(),
                fields.previous()
        );
    }

    /**
     * Common layout for every splat kind: the face as its 3D data value in a byte, the panel, the
     * expiry and the two parallel arrays.
     */
    private static CompoundTag writeSplat(
            Direction face,
            int panelId,
            long expiresAt,
            int[] indices,
            int[] previous
    ) {
        CompoundTag tag = new CompoundTag();
        tag.putByte(TAG_FACE, (byte) face.get3DDataValue());
        tag.putInt(TAG_PANEL, panelId);
        tag.putLong(TAG_EXPIRES_AT, expiresAt);
        tag.putIntArray(TAG_INDICES, indices);
        tag.putIntArray(TAG_PREVIOUS, previous);
        return tag;
    }

    /**
     * Returns null for empty or unequal index and value arrays, which every caller treats as an
     * unreadable entry. A missing expiry reads as 0, so such a splat counts as expired for any now
     * of 0 or more.
     */
    private static SplatFields readSplat(CompoundTag tag) {
        Direction face = Direction.from3DDataValue(tag.getByte(TAG_FACE));
        int[] indices = tag.getIntArray(TAG_INDICES);
        int[] previous = tag.getIntArray(TAG_PREVIOUS);
        if (indices.length == 0 || indices.length != previous.length) {
            return null;
        }
        return new SplatFields(face, tag.getLong(TAG_EXPIRES_AT), indices, previous);
    }

    private static ListTag copyEntitySplats(CompoundTag root) {
        return copySplats(root, TAG_ENTITY_SPLATS);
    }

    /**
     * Each compound is copied into a fresh list; an absent key gives an empty list.
     */
    private static ListTag copySplats(CompoundTag root, String key) {
        ListTag copy = new ListTag();
        if (!root.contains(key, Tag.TAG_LIST)) {
            return copy;
        }

        ListTag splats = root.getList(key, Tag.TAG_COMPOUND);
        for (int i = 0; i < splats.size(); i++) {
            copy.add(splats.getCompound(i).copy());
        }
        return copy;
    }

    private static void writeEntitySplats(CompoundTag root, ListTag splats) {
        writeSplats(root, TAG_ENTITY_SPLATS, splats);
    }

    /**
     * Removes the key rather than storing an empty list, so later calls return early at their
     * contains check.
     */
    private static void writeSplats(CompoundTag root, String key, ListTag splats) {
        if (splats.isEmpty()) {
            root.remove(key);
        } else {
            root.put(key, splats);
        }
    }

    /**
     * indices and previous are parallel arrays: previous[i] is the value pixel indices[i] held
     * before it became ink.
     */
    private record BlockSplat(
            BlockPos pos,
            Direction face,
            long expiresAt,
            int[] indices,
            int[] previous
    ) {
    }

    private record EntitySplat(
            Direction face,
            int panelId,
            long expiresAt,
            int[] indices,
            int[] previous
    ) {
    }

    private record ContraptionSplat(
            BlockPos pos,
            Direction face,
            long expiresAt,
            int[] indices,
            int[] previous
    ) {
    }

    private record SableSplat(
            BlockPos pos,
            Direction face,
            long expiresAt,
            int[] indices,
            int[] previous
    ) {
    }

    /**
     * Fields every kind shares, read before the kind-specific panel or coordinates are added.
     */
    private record SplatFields(
            Direction face,
            long expiresAt,
            int[] indices,
            int[] previous
    ) {
    }

    /**
     * Checks only indices, since changedInkPixels always builds the two arrays with the same
     * length.
     */
    private record PixelChanges(int[] indices, int[] previous) {
        private boolean isEmpty() {
            return indices.length == 0;
        }
    }
}
