/*
 * Client-side map from block position to cauldron ARGB color, updated by color and clear payloads;
 * snapshot lists the current pairs for iteration.
 */
package com.fenvedor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public final class ClientCauldronColorStore {
    private static final Map<BlockPos, Integer> COLORS = new ConcurrentHashMap<>();

    private ClientCauldronColorStore() {
    }

    public static void apply(CauldronColorPayload payload) {
        COLORS.put(payload.pos(), payload.argb());
    }

    public static void apply(ClearCauldronColorPayload payload) {
        COLORS.remove(payload.pos());
    }

    public static void apply(ClearChunkCauldronColorPayload payload) {
        // Removes every cauldron in the given chunk by testing each stored position.
        COLORS.keySet().removeIf(pos -> new ChunkPos(pos).equals(payload.pos()));
    }

    @Nullable
    public static Integer get(BlockPos pos) {
        // Returns null when the position has no color.
        return COLORS.get(pos);
    }

    public static List<Map.Entry<BlockPos, Integer>> snapshot() {
        List<Map.Entry<BlockPos, Integer>> entries = new ArrayList<>();
        // Each pair is copied into its own Map.entry, so the list does not follow later map
        // changes; iteration over the concurrent map may or may not include updates made during
        // the call.
        COLORS.forEach((pos, color) -> entries.add(Map.entry(pos, color)));
        return entries;
    }

    public static void clear() {
        COLORS.clear();
    }
}
