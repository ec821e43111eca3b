/*
 * Client-side map from block position to banner design pixels, kept in step with design and clear
 * payloads. Arrays are cloned when stored and when returned by get, so callers cannot change the
 * stored pixels through them.
 */
package com.fenvedor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public final class ClientBannerDesignStore {
    private static final Map<BlockPos, int[]> DESIGNS = new ConcurrentHashMap<>();

    private ClientBannerDesignStore() {
    }

    public static void apply(BannerDesignPayload payload) {
        DESIGNS.put(payload.pos(), payload.pixels().clone());
    }

    public static void apply(ClearBannerDesignPayload payload) {
        DESIGNS.remove(payload.pos());
    }

    public static void apply(ClearChunkBannerDesignPayload payload) {
        // Drops every design whose position falls in the given chunk, checking each key in turn.
        DESIGNS.keySet().removeIf(pos -> new ChunkPos(pos).equals(payload.pos()));
    }

    public static List<Map.Entry<BlockPos, int[]>> snapshot() {
        // A fixed list of the entries present during the call; later apply or clear calls do not
        // change its size.
        return List.copyOf(DESIGNS.entrySet());
    }

    public static int[] get(BlockPos pos) {
        int[] pixels = DESIGNS.get(pos);
        // Returns null when no design is stored for the position.
        return pixels == null ? null : pixels.clone();
    }

    public static void clear() {
        DESIGNS.clear();
    }
}
