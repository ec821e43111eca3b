/*
 * Holds painted block faces of the client world, keyed by block position and face, plus an index
 * from packed chunk position to the keys inside that chunk, so a whole chunk can be cleared
 * without scanning all faces. Every payload handler and clear change the store and then invalidate
 * the render cache. Single-face inserts and removals go through putFace and removeFace, which keep
 * the chunk index in step with the main map. Full-face payloads replace or erase a face, pixel
 * payloads edit one pixel in place, and clear payloads drop a block's six faces or a chunk's
 * faces.
 */
package com.fenvedor;

import com.fenvedor.client.ClientPaintRenderCache;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;

public final class ClientPaintStore {
    private static final Map<PaintedFaceKey, FacePaint> FACES = new ConcurrentHashMap<>();
    /**
     * Packed chunk position to the set of face keys in that chunk; removeFace drops a chunk's set
     * once it becomes empty.
     */
    private static final Map<Long, Set<PaintedFaceKey>> FACES_BY_CHUNK = new ConcurrentHashMap<>();

    private ClientPaintStore() {
    }

    public static void apply(PaintFacePayload payload) {
        PaintedFaceKey key = new PaintedFaceKey(payload.pos(), payload.face());
        FacePaint paint = new FacePaint(payload.pixels());
        if (paint.isEmpty()) {
            removeFace(key);
        } else {
            putFace(key, paint);
        }
        ClientPaintRenderCache.invalidatePaint();
    }

    public static void apply(PaintPixelPayload payload) {
        PaintedFaceKey key = new PaintedFaceKey(payload.pos(), payload.face());
        FacePaint paint = FACES.get(key);
        if (paint == null) {
            // With no stored face, a zero pixel would change nothing, so only the cache is
            // invalidated and no empty face is created.
            if (payload.argb() == 0) {
                ClientPaintRenderCache.invalidatePaint();
                return;
            }
            paint = new FacePaint();
            putFace(key, paint);
        }

        paint.setPixel(payload.pixel(), payload.argb());
        // Setting a pixel to zero may leave the face without paint, in which case it is dropped so
        // no empty face is kept.
        if (paint.isEmpty()) {
            removeFace(key);
        }
        ClientPaintRenderCache.invalidatePaint();
    }

    public static void apply(ClearBlockPaintPayload payload) {
        for (Direction face : Direction.values()) {
            removeFace(new PaintedFaceKey(payload.pos(), face));
        }
        ClientPaintRenderCache.invalidatePaint();
    }

    public static void apply(ClearChunkPaintPayload payload) {
        long chunk = payload.pos().toLong();
        // Taking the chunk's key set out of the index first means only that chunk's faces are
        // visited when removing them from the main map.
        Set<PaintedFaceKey> keys = FACES_BY_CHUNK.remove(chunk);
        if (keys != null) {
            keys.forEach(FACES::remove);
        }
        ClientPaintRenderCache.invalidatePaint();
    }

    public static List<Map.Entry<PaintedFaceKey, FacePaint>> snapshot() {
        // List.copyOf gives an unmodifiable list, so callers cannot add or remove entries through
        // it.
        return List.copyOf(FACES.entrySet());
    }

    public static void clear() {
        FACES.clear();
        FACES_BY_CHUNK.clear();
        ClientPaintRenderCache.invalidatePaint();
    }

    private static void putFace(PaintedFaceKey key, FacePaint paint) {
        FACES.put(key, paint);
        long chunk = ChunkPos.asLong(key.pos());
        FACES_BY_CHUNK.computeIfAbsent(chunk, ignored -> ConcurrentHashMap.newKeySet()).add(key);
    }

    private static FacePaint removeFace(PaintedFaceKey key) {
        FacePaint removed = FACES.remove(key);
        if (removed != null) {
            long chunk = ChunkPos.asLong(key.pos());
            Set<PaintedFaceKey> keys = FACES_BY_CHUNK.get(chunk);
            if (keys != null) {
                keys.remove(key);
                if (keys.isEmpty()) {
                    // The two-argument remove deletes the mapping only while it still points to
                    // this same set.
                    FACES_BY_CHUNK.remove(chunk, keys);
                }
            }
        }
        return removed;
    }
}
