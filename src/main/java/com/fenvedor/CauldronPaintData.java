/*
 * Per-level saved data that maps cauldron block positions to their paint colour. get loads it from
 * level storage or creates it, load and save turn the map into NBT and back, and set, mix and
 * clear change the map. Each of those changes calls setDirty so the data is written out again.
 * colorsInChunk collects one chunk's entries.
 */
package com.fenvedor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public final class CauldronPaintData extends SavedData {
    private static final String DATA_NAME = "fenvedor_cauldron_colors";
    private static final String TAG_CAULDRONS = "cauldrons";
    private static final String TAG_X = "x";
    private static final String TAG_Y = "y";
    private static final String TAG_Z = "z";
    private static final String TAG_COLOR = "color";

    /**
     * load rebuilds data from stored NBT, and the constructor gives the empty instance used when
     * nothing is stored yet.
     */
    private static final Factory<CauldronPaintData> FACTORY =
        new Factory<>(CauldronPaintData::new, CauldronPaintData::load, null);

    /**
     * A ConcurrentHashMap rejects null keys and values, so set must never get a null colour.
     */
    private final Map<BlockPos, NamedPaintColor> colors =
        new ConcurrentHashMap<>();

    public static CauldronPaintData get(ServerLevel level) {
        // Returns the same shared instance for a level each time and creates it under DATA_NAME on
        // first use.
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public static CauldronPaintData load(
        CompoundTag tag,
        HolderLookup.Provider provider
    ) {
        CauldronPaintData data = new CauldronPaintData();
        ListTag list = tag.getList(TAG_CAULDRONS, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag item = list.getCompound(i);
            // Entries without a compound colour, or whose colour fromTag cannot read, are skipped
            // rather than failing the whole load.
            if (!item.contains(TAG_COLOR, Tag.TAG_COMPOUND)) {
                continue;
            }
            NamedPaintColor color = NamedPaintColor.fromTag(
                item.getCompound(TAG_COLOR)
            );
            if (color != null) {
                BlockPos pos = new BlockPos(
                    item.getInt(TAG_X),
                    item.getInt(TAG_Y),
                    item.getInt(TAG_Z)
                );
                data.colors.put(pos, color);
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (Map.Entry<BlockPos, NamedPaintColor> entry :
            colors.entrySet()) {
            BlockPos pos = entry.getKey();
            CompoundTag item = new CompoundTag();
            item.putInt(TAG_X, pos.getX());
            item.putInt(TAG_Y, pos.getY());
            item.putInt(TAG_Z, pos.getZ());
            item.put(TAG_COLOR, entry.getValue().save());
            list.add(item);
        }
        tag.put(TAG_CAULDRONS, list);
        return tag;
    }

    @Nullable
    public NamedPaintColor get(BlockPos pos) {
        return colors.get(pos);
    }

    public void set(BlockPos pos, NamedPaintColor color) {
        // The position is stored as an immutable copy, so a mutable position the caller changes
        // later cannot move a key inside the map.
        colors.put(pos.immutable(), color);
        setDirty();
    }

    @Nullable
    public NamedPaintColor mix(BlockPos pos, int fillArgb) {
        NamedPaintColor result = NamedPaintColor.mix(colors.get(pos), fillArgb);
        if (result == null) {
            return null;
        }
        colors.put(pos.immutable(), result);
        setDirty();
        return result;
    }

    public boolean clear(BlockPos pos) {
        // Marks the data dirty only when an entry was actually removed, and returns whether one
        // was.
        if (colors.remove(pos) == null) {
            return false;
        }
        setDirty();
        return true;
    }

    /**
     * Scans every stored cauldron, so the cost grows with the total count. Each match is copied
     * into a new entry, so the list is unaffected by later changes to the map.
     */
    public List<Map.Entry<BlockPos, NamedPaintColor>> colorsInChunk(ChunkPos chunkPos) {
        List<Map.Entry<BlockPos, NamedPaintColor>> result = new ArrayList<>();
        for (Map.Entry<BlockPos, NamedPaintColor> entry : colors.entrySet()) {
            ChunkPos entryChunk = new ChunkPos(entry.getKey());
            if (entryChunk.equals(chunkPos)) {
                result.add(Map.entry(entry.getKey(), entry.getValue()));
            }
        }
        return result;
    }
}
