/*
 * Memoizes the paint surfaces that CopycatPaintSurfaceHelper computes in two concurrent maps: one
 * array per block state and face, and one compat-dye array per block state. Repeated lookups
 * return the same array instance until clear() empties both maps and forces recomputation.
 */
package com.fenvedor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public final class PaintSurfaceCache {
    private static final Map<FaceKey, PaintSurface[]> FACE_SURFACES = new ConcurrentHashMap<>();
    private static final Map<BlockState, PaintSurface[]> COMPAT_DYE_SURFACES = new ConcurrentHashMap<>();

    private PaintSurfaceCache() {
    }

    /**
     * If the helper returns null, computeIfAbsent stores nothing, so the helper runs again on the
     * next call.
     */
    public static PaintSurface[] surfacesForFace(BlockState state, Direction face) {
        return FACE_SURFACES.computeIfAbsent(new FaceKey(state, face),
                key -> CopycatPaintSurfaceHelper.surfacesForFace(key.state(), key.face()));
    }

    public static PaintSurface[] compatDyeSurfaces(BlockState state) {
        return COMPAT_DYE_SURFACES.computeIfAbsent(state, CopycatPaintSurfaceHelper::compatDyeSurfaces);
    }

    public static void clear() {
        FACE_SURFACES.clear();
        COMPAT_DYE_SURFACES.clear();
    }

    private record FaceKey(BlockState state, Direction face) {
    }
}
