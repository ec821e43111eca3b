/*
 * Stores painted banner designs for each block position as world saved data. get(ServerLevel)
 * loads or creates the one instance under a fixed storage name. load and save convert the map to
 * and from a list of entries with x, y, z and pixels. Both skip arrays of the wrong length, or
 * arrays that BannerDesignData reports as empty. The mutators mark the data dirty only when
 * something really changes, and the read methods hand out cloned arrays.
 */
package com.fenvedor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public final class BannerDesignWorldData extends SavedData {
    private static final String DATA_NAME = "fenvedor_banner_designs";
    private static final String TAG_DESIGNS = "designs";
    private static final String TAG_X = "x";
    private static final String TAG_Y = "y";
    private static final String TAG_Z = "z";
    private static final String TAG_PIXELS = "pixels";
    private static final Factory<BannerDesignWorldData> FACTORY =
            new Factory<>(BannerDesignWorldData::new, BannerDesignWorldData::load, null);

    /**
     * A concurrent map lets save and the chunk scan iterate while another thread modifies it. It
     * also rejects null keys and values.
     */
    private final Map<BlockPos, int[]> designs = new ConcurrentHashMap<>();

    public static BannerDesignWorldData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public static BannerDesignWorldData load(CompoundTag tag, HolderLookup.Provider registries) {
        BannerDesignWorldData data = new BannerDesignWorldData();
        ListTag designs = tag.getList(TAG_DESIGNS, Tag.TAG_COMPOUND);
        for (int i = 0; i < designs.size(); i++) {
            CompoundTag entry = designs.getCompound(i);
            // A missing pixels tag gives an empty array, which the length check then drops.
            int[] pixels = entry.getIntArray(TAG_PIXELS);
            if (pixels.length != 8192 || BannerDesignData.isEmpty(pixels)) {
                continue;
            }
            BlockPos pos = new BlockPos(entry.getInt(TAG_X), entry.getInt(TAG_Y), entry.getInt(TAG_Z));
            data.designs.put(pos, pixels);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag designs = new ListTag();
        for (Map.Entry<BlockPos, int[]> design : this.designs.entrySet()) {
            int[] pixels = design.getValue();
            if (pixels.length != 8192 || BannerDesignData.isEmpty(pixels)) {
                continue;
            }
            BlockPos pos = design.getKey();
            CompoundTag entry = new CompoundTag();
            entry.putInt(TAG_X, pos.getX());
            entry.putInt(TAG_Y, pos.getY());
            entry.putInt(TAG_Z, pos.getZ());
            entry.putIntArray(TAG_PIXELS, pixels);
            designs.add(entry);
        }
        tag.put(TAG_DESIGNS, designs);
        return tag;
    }

    public int[] get(BlockPos pos) {
        int[] pixels = designs.get(pos);
        return pixels == null ? null : pixels.clone();
    }

    public boolean set(BlockPos pos, int[] pixels) {
        if (pixels.length != 8192) {
            throw new IllegalArgumentException("A banner design must contain 8192 pixels");
        }
        // A mutable position could change after insertion and break its hash slot, so it is frozen
        // first.
        BlockPos immutablePos = pos.immutable();
        int[] copy = pixels.clone();
        // The put happens even when the data is identical. Comparing with the replaced array lets
        // an unchanged design skip setDirty: sending the same 8192 pixels again returns false.
        int[] previous = designs.put(immutablePos, copy);
        if (previous != null && Arrays.equals(previous, copy)) {
            return false;
        }
        setDirty();
        return true;
    }

    public boolean clear(BlockPos pos) {
        // Removing with a mutable position still works, because BlockPos equality compares
        // coordinates.
        if (designs.remove(pos) == null) {
            return false;
        }
        setDirty();
        return true;
    }

    public List<Map.Entry<BlockPos, int[]>> designsInChunk(ChunkPos chunkPos) {
        List<Map.Entry<BlockPos, int[]>> chunkDesigns = new ArrayList<>();
        for (Map.Entry<BlockPos, int[]> design : designs.entrySet()) {
            // This scans every stored design, so the cost grows with the total number of designs,
            // not the number in the chunk. For example, a block at x=35, z=-1 falls in chunk (2,
            // -1), because each coordinate is shifted right by 4.
            if (new ChunkPos(design.getKey()).equals(chunkPos)) {
                chunkDesigns.add(Map.entry(design.getKey(), design.getValue().clone()));
            }
        }
        return chunkDesigns;
    }
}
