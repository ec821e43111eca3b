/*
 * Keeps a per-level saved map from block positions to horizontal facings and stores it in the
 * world save as an NBT list of x, y, z and facing compounds. get fetches the level's copy or
 * creates one, using the constructor for a new save and load for an existing one. Edits go through
 * setFacing and removeFacing, which call setDirty only when the map really changes, so the data is
 * written back only when needed. The map is a ConcurrentHashMap, so separate reads and writes from
 * several threads do not corrupt it.
 */
package com.fenvedor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

final class PortableBlockPaintOrientationData extends SavedData {
    private static final String DATA_NAME = "fenvedor_portable_paint_orientation";
    private static final String TAG_ENTRIES = "entries";
    private static final String TAG_X = "x";
    private static final String TAG_Y = "y";
    private static final String TAG_Z = "z";
    private static final String TAG_FACING = "facing";

    private static final Factory<PortableBlockPaintOrientationData> FACTORY =
            new Factory<>(PortableBlockPaintOrientationData::new, PortableBlockPaintOrientationData::load, null);

    private final Map<BlockPos, Direction> facings = new ConcurrentHashMap<>();

    static PortableBlockPaintOrientationData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    static PortableBlockPaintOrientationData load(CompoundTag tag, HolderLookup.Provider registries) {
        PortableBlockPaintOrientationData data = new PortableBlockPaintOrientationData();
        ListTag entries = tag.getList(TAG_ENTRIES, Tag.TAG_COMPOUND);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.getCompound(i);
            BlockPos pos = new BlockPos(
                    entry.getInt(TAG_X),
                    entry.getInt(TAG_Y),
                    entry.getInt(TAG_Z)
            );
            // Entries whose stored value is a vertical direction are dropped, which applies the
            // same horizontal-only rule that setFacing enforces.
            Direction facing = Direction.from3DDataValue(entry.getByte(TAG_FACING));
            if (facing.getAxis().isHorizontal()) {
                data.facings.put(pos, facing);
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag entries = new ListTag();
        // Each map entry becomes one compound, and load reads these back in the same layout, so
        // the tag names here and in load must stay in step.
        for (Map.Entry<BlockPos, Direction> entry : facings.entrySet()) {
            BlockPos pos = entry.getKey();
            CompoundTag tagEntry = new CompoundTag();
            tagEntry.putInt(TAG_X, pos.getX());
            tagEntry.putInt(TAG_Y, pos.getY());
            tagEntry.putInt(TAG_Z, pos.getZ());
            tagEntry.putByte(TAG_FACING, (byte) entry.getValue().get3DDataValue());
            entries.add(tagEntry);
        }
        tag.put(TAG_ENTRIES, entries);
        return tag;
    }

    /**
     * Returns null when no facing is recorded for the position.
     */
    Direction getFacing(BlockPos pos) {
        return facings.get(pos);
    }

    void setFacing(BlockPos pos, Direction facing) {
        // Null, up and down are ignored without any change, so the map only ever holds horizontal
        // facings.
        if (facing == null || !facing.getAxis().isHorizontal()) {
            return;
        }
        // Callers may pass a mutable position, and a key that changes after insertion would break
        // hash lookups, so an immutable copy is stored.
        BlockPos immutable = pos.immutable();
        Direction previous = facings.put(immutable, facing);
        // Enum identity comparison is enough here, and writing the same facing again does not mark
        // the data dirty.
        if (previous != facing) {
            setDirty();
        }
    }

    void removeFacing(BlockPos pos) {
        if (facings.remove(pos) != null) {
            setDirty();
        }
    }
}
