/*
 * Client-side map from block position to banner base color and pattern colors, filled and emptied
 * by incoming color and clear payloads. A ConcurrentHashMap lets apply and get run from different
 * threads. get returns a copy, and Colors clones its array both when it is built and when it is
 * read, so callers never hold the stored array.
 */
package com.fenvedor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public final class ClientBannerColorStore {
    private static final Map<BlockPos, Colors> COLORS = new ConcurrentHashMap<>();

    private ClientBannerColorStore() {
    }

    public static void apply(BannerColorPayload payload) {
        COLORS.put(payload.pos(), new Colors(payload.baseArgb(), payload.patternColors()));
    }

    public static void apply(ClearBannerColorPayload payload) {
        COLORS.remove(payload.pos());
    }

    public static void apply(ClearChunkBannerColorPayload payload) {
        // Removes every entry whose position lies in the given chunk; this scans every key in the
        // map.
        COLORS.keySet().removeIf(pos -> new ChunkPos(pos).equals(payload.pos()));
    }

    @Nullable
    public static Colors get(BlockPos pos) {
        Colors colors = COLORS.get(pos);
        // Returns null when the position has no colors.
        return colors == null ? null : colors.copy();
    }

    public static void clear() {
        COLORS.clear();
    }

    public record Colors(@Nullable Integer baseArgb, int[] patternColors) {
        public Colors {
            // A null array becomes empty, and any other array is cloned, so the caller's later
            // edits do not reach the store.
            patternColors = patternColors == null ? new int[0] : patternColors.clone();
        }

        @Override
        public int[] patternColors() {
            return patternColors.clone();
        }

        private Colors copy() {
            return new Colors(baseArgb, patternColors);
        }
    }
}
