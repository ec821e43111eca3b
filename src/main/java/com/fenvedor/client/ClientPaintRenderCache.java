/*
 * Sits between the client paint store and the world renderer, turning stored face paint into
 * cached, render-ready data. ensureSnapshot rebuilds an immutable snapshot of painted faces,
 * indexed by chunk and by block position, whenever paintGeneration has moved past the snapshot's
 * generation. visibleEntries filters that snapshot by distance and frustum, and reuses its last
 * list while the level, camera cell, rotation buckets and loaded-chunk hash stay the same. Block
 * classification, paint metrics, face culling, surfaces, render types and shulker data are
 * memoized in static maps; ensureLevel and onResourceReload clear them. beginFrame and endFrame
 * bracket a frame so that buffer can hand out one VertexConsumer per RenderType from that frame's
 * source.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.fenvedor.ClientPaintStore;
import com.fenvedor.CompatVariantBlocks;
import com.fenvedor.ConcreteDyeSupport;
import com.fenvedor.CopycatPaintSurfaceHelper;
import com.fenvedor.FacePaint;
import com.fenvedor.GlassDyeSupport;
import com.fenvedor.PaintSurface;
import com.fenvedor.PaintSurfaceCache;
import com.fenvedor.PaintedFaceKey;
import com.fenvedor.TerracottaDyeSupport;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.Tags;

public final class ClientPaintRenderCache {

    /**
     * Held while the snapshot is rebuilt and while onResourceReload clears the maps; the other
     * cache reads and writes in this class run without it.
     */
    private static final Object SNAPSHOT_LOCK = new Object();

    /**
     * Faces count as candidates only when their block centre is within this many blocks of the
     * camera; the squared form lets the loop skip a square root.
     */
    private static final double CANDIDATE_DISTANCE = 112.0;
    private static final double CANDIDATE_DISTANCE_SQR = CANDIDATE_DISTANCE * CANDIDATE_DISTANCE;
    /**
     * Each block box grows by this much on every side before the frustum test, so a face just
     * outside the view still counts, which gives slack while a cached list is reused.
     */
    private static final double VISIBILITY_INFLATE = 8.0;
    /**
     * Camera coordinates are floored and shifted right by 2, making 4-block cells; e.g. x = 9.7
     * floors to 9, and 9 >> 2 = 2, so every x from 8.0 to just under 12.0 falls in cell 2.
     */
    private static final int CAMERA_CELL_SHIFT = 2;
    /**
     * Yaw and pitch are grouped into 2-degree buckets; e.g. yaw 5.9 gives floor(2.95) = 2, the
     * same bucket as yaw 4.0.
     */
    private static final float ROTATION_BUCKET_DEGREES = 2.0F;

    /**
     * Wool gets a much smaller overlay offset than other blocks, and its overlay quads are widened
     * by the edge overlap in expandWoolSurface.
     */
    private static final float WOOL_CLOSE_OFFSET = 0.00035F;
    private static final double WOOL_EDGE_OVERLAP = 0.0008;

    /**
     * Starts at 1 while an empty Snapshot carries -1, so the first ensureSnapshot call always
     * builds. It is volatile so a bump from invalidatePaint is seen by the render thread's
     * unlocked fast path.
     */
    private static volatile long paintGeneration = 1L;
    private static volatile Snapshot snapshot = Snapshot.empty();
    private static volatile VisibleSnapshot visible = VisibleSnapshot.empty();
    /**
     * Compared by reference in ensureLevel; it is only used to detect a level change.
     */
    private static volatile Object activeLevel;
    /**
     * Keyed by BlockState identity and only cleared on resource reload.
     */
    private static final IdentityHashMap<BlockState, BlockInfo> BLOCK_INFO = new IdentityHashMap<>();
    /**
     * Keyed by FacePaint identity; each entry stores the paint's version so in-place edits are
     * noticed. trimPaintMetrics drops paints that left the snapshot.
     */
    private static final IdentityHashMap<FacePaint, PaintMetrics> PAINT_METRICS = new IdentityHashMap<>();
    /**
     * These two caches hold level-dependent results per packed position and face, and are cleared
     * whenever ensureLevel sees a new level.
     */
    private static final HashMap<FaceCullKey, FaceCullValue> FACE_CULL = new HashMap<>();
    private static final HashMap<SurfaceKey, SurfaceValue> SURFACES = new HashMap<>();
    private static final HashMap<RenderTypeKey, RenderType> RENDER_TYPES = new HashMap<>();
    private static final HashMap<ShulkerSurfaceKey, PaintSurface> SHULKER_SURFACES = new HashMap<>();
    /**
     * Keyed by packed block position; each value remembers the generation it was computed for.
     */
    private static final HashMap<Long, ShulkerFullValue> SHULKER_FULL_PAINT = new HashMap<>();
    /**
     * Only the source passed to beginFrame gets buffer reuse; ACTIVE_BUFFERS belongs to it.
     */
    private static MultiBufferSource activeBufferSource;
    private static final IdentityHashMap<RenderType, VertexConsumer> ACTIVE_BUFFERS = new IdentityHashMap<>();

    private ClientPaintRenderCache() {
    }

    /**
     * Only marks the snapshot stale; the rebuild happens lazily on the next ensureSnapshot call.
     */
    public static void invalidatePaint() {
        paintGeneration++;
    }

    /**
     * Drops every memoized value so it is recomputed against the reloaded resources. The paint
     * snapshot itself is kept and only the visible list is reset.
     */
    public static void onResourceReload() {
        ClientPaintTextures.clear();
        ClientGlassPaintTextures.clear();
        ClientShulkerPaintTextures.clear();
        PaintSurfaceCache.clear();
        synchronized (SNAPSHOT_LOCK) {
            BLOCK_INFO.clear();
            PAINT_METRICS.clear();
            FACE_CULL.clear();
            SURFACES.clear();
            RENDER_TYPES.clear();
            SHULKER_SURFACES.clear();
            SHULKER_FULL_PAINT.clear();
            visible = VisibleSnapshot.empty();
        }
    }

    public static List<Map.Entry<PaintedFaceKey, FacePaint>> snapshot() {
        return ensureSnapshot().entries();
    }

    /**
     * Returns the painted faces worth drawing this frame. It recomputes only when the paint
     * generation, level, camera cell, rotation bucket or loaded state of painted chunks in range
     * has changed since the last call.
     */
    public static List<Map.Entry<PaintedFaceKey, FacePaint>> visibleEntries(RenderLevelStageEvent event) {
        Snapshot snapshot = ensureSnapshot();
        // With no paint at all, the shared empty list is returned before the level or camera is
        // touched.
        if (snapshot.entries().isEmpty()) {
            return snapshot.entries();
        }

        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return Collections.emptyList();
        }
        ensureLevel(level);

        Camera camera = event.getCamera();
        Vec3 cameraPos = camera.getPosition();
        int cellX = floor(cameraPos.x) >> CAMERA_CELL_SHIFT;
        int cellY = floor(cameraPos.y) >> CAMERA_CELL_SHIFT;
        int cellZ = floor(cameraPos.z) >> CAMERA_CELL_SHIFT;
        int yawBucket = rotationBucket(camera.getYRot());
        int pitchBucket = rotationBucket(camera.getXRot());
        // Chunk range covering the candidate radius; e.g. camera x = 100 gives floor(-12) >> 4 =
        // -1 and floor(212) >> 4 = 13, so chunks -1 to 13.
        int minChunkX = floor(cameraPos.x - CANDIDATE_DISTANCE) >> 4;
        int maxChunkX = floor(cameraPos.x + CANDIDATE_DISTANCE) >> 4;
        int minChunkZ = floor(cameraPos.z - CANDIDATE_DISTANCE) >> 4;
        int maxChunkZ = floor(cameraPos.z + CANDIDATE_DISTANCE) >> 4;
        // Folding loaded state into the key makes a chunk that loads or unloads in range force a
        // rebuild, even when the camera has not moved.
        long loadedHash = loadedChunkHash(level, snapshot, minChunkX, maxChunkX, minChunkZ, maxChunkZ);
        VisibleSnapshot cached = visible;
        // Every field must match for reuse. A snapshot rebuild resets visible to an entry with
        // generation -1, which never matches.
        if (cached.paintGeneration() == snapshot.generation()
                && cached.level() == level
                && cached.cellX() == cellX
                && cached.cellY() == cellY
                && cached.cellZ() == cellZ
                && cached.yawBucket() == yawBucket
                && cached.pitchBucket() == pitchBucket
                && cached.loadedHash() == loadedHash) {
            return cached.entries();
        }

        Frustum frustum = event.getFrustum();
        ArrayList<Map.Entry<PaintedFaceKey, FacePaint>> result = new ArrayList<>();
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                List<Map.Entry<PaintedFaceKey, FacePaint>> chunk = snapshot.byChunk().get(ChunkPos.asLong(chunkX, chunkZ));
                // Chunks with no paint, or not loaded on the client, contribute nothing.
                if (chunk == null || !level.hasChunk(chunkX, chunkZ)) {
                    continue;
                }
                for (Map.Entry<PaintedFaceKey, FacePaint> entry : chunk) {
                    BlockPos pos = entry.getKey().pos();
                    double dx = pos.getX() + 0.5 - cameraPos.x;
                    double dy = pos.getY() + 0.5 - cameraPos.y;
                    double dz = pos.getZ() + 0.5 - cameraPos.z;
                    // The chunk range is a square; this trims it to a sphere around the camera.
                    if (dx * dx + dy * dy + dz * dz > CANDIDATE_DISTANCE_SQR) {
                        continue;
                    }
                    // Without a frustum, every face inside the radius is kept.
                    if (frustum == null || frustum.isVisible(new AABB(pos).inflate(VISIBILITY_INFLATE))) {
                        result.add(entry);
                    }
                }
            }
        }

        List<Map.Entry<PaintedFaceKey, FacePaint>> immutable = List.copyOf(result);
        // Stored as the new cache key and value before returning; callers get an immutable list
        // they may keep.
        visible = new VisibleSnapshot(snapshot.generation(), level, cellX, cellY, cellZ,
                yawBucket, pitchBucket, loadedHash, immutable);
        return immutable;
    }

    /**
     * Null when the block has no paint or that face is unpainted; the array is indexed by
     * Direction.ordinal().
     */
    public static FacePaint paintFor(BlockPos pos, Direction face) {
        FacePaint[] faces = ensureSnapshot().byPosition().get(pos.asLong());
        return faces == null ? null : faces[face.ordinal()];
    }

    /**
     * Returns one paint only when all six faces carry a solid full tint with the same RGB. The
     * paint returned is the one on the first face in Direction order. Results, null included, are
     * cached per position for the current generation.
     */
    public static FacePaint fullShulkerPaint(BlockPos pos) {
        Snapshot snapshot = ensureSnapshot();
        long key = pos.asLong();
        ShulkerFullValue cached = SHULKER_FULL_PAINT.get(key);
        if (cached != null && cached.paintGeneration() == snapshot.generation()) {
            return cached.paint();
        }

        FacePaint[] faces = snapshot.byPosition().get(key);
        FacePaint result = null;
        Integer tint = null;
        if (faces != null) {
            for (Direction face : Direction.values()) {
                FacePaint paint = faces[face.ordinal()];
                // solidFullTint of a null paint is null, so a missing face ends the scan as well.
                Integer faceTint = solidFullTint(paint);
                if (paint == null || faceTint == null) {
                    result = null;
                    break;
                }
                // Only RGB is compared; alpha bits are masked off, e.g. 0xFF336699 and 0x80336699
                // both give 0x336699.
                int rgb = faceTint & 0x00FFFFFF;
                if (tint == null) {
                    tint = rgb;
                    result = paint;
                } else if (tint != rgb) {
                    result = null;
                    break;
                }
            }
        }
        SHULKER_FULL_PAINT.put(key, new ShulkerFullValue(snapshot.generation(), result));
        return result;
    }

    public static boolean isHangingSignLike(BlockState state) {
        return info(state).hangingSign();
    }

    public static boolean isCompatDyeSurfaceBlock(BlockState state) {
        return info(state).compatDye();
    }

    public static boolean isSpecialCompatDyeBlock(BlockState state) {
        return info(state).specialCompatDye();
    }

    /**
     * One bit per Direction ordinal; e.g. NORTH has ordinal 2, so this tests bit value 4.
     */
    public static boolean acceptsPaintFace(BlockState state, Direction face) {
        return (info(state).acceptedFaceMask() & (1 << face.ordinal())) != 0;
    }

    public static boolean isGlassLike(BlockState state) {
        return info(state).glassLike();
    }

    /**
     * Decides whether a face of a glass or pane block is hidden by a connecting neighbour. The
     * answer is cached per position and face and is reused only while both states are the same
     * objects.
     */
    public static boolean shouldCullConnectedFace(BlockGetter level, BlockPos pos, BlockState state, Direction face) {
        if (level == null || pos == null || state == null || face == null) {
            return false;
        }
        BlockInfo info = info(state);
        if (!info.glassFamily() && !info.paneFamily()) {
            return false;
        }
        // Run before the cache lookup so entries from a previous level are discarded first.
        ensureLevel(level);

        BlockState neighbor = level.getBlockState(pos.relative(face));
        FaceCullKey key = new FaceCullKey(pos.asLong(), face);
        FaceCullValue cached = FACE_CULL.get(key);
        // States are compared by reference; any change to this block or to the neighbour
        // recomputes the result.
        if (cached != null && cached.state() == state && cached.neighbor() == neighbor) {
            return cached.cull();
        }

        // Glass blocks use the connected-neighbour test without the face; panes use the pane skip
        // test, which also takes the face.
        boolean result = info.glassFamily()
                ? GlassDyeSupport.isConnectedGlassNeighbor(state, neighbor, CompatVariantBlocks.Family.GLASS)
                : GlassDyeSupport.shouldSkipGlassPaneRendering(state, neighbor, face);
        FACE_CULL.put(key, new FaceCullValue(state, neighbor, result));
        return result;
    }

    public static Integer solidFullTint(FacePaint paint) {
        return metrics(paint).solidFullTint();
    }

    public static boolean hasGoldLeaf(FacePaint paint) {
        return metrics(paint).hasGoldLeaf();
    }

    /**
     * Checks run in a fixed order and the first match wins; e.g. wool with a solid tint gets
     * WOOL_CLOSE_OFFSET, not 0.002, because the wool check comes before the tint check. The glass
     * and pane values apply only while shaders are active.
     */
    public static float overlayOffset(BlockState state, FacePaint paint) {
        if (state == null) {
            // Without a state, a flat-coloured paint gets the close offset and anything else the
            // same 0.012 that BlockInfo.EMPTY carries.
            return solidFullTint(paint) != null ? 0.002F : 0.012F;
        }
        BlockInfo info = info(state);
        if (ShaderOverlaySupport.shadersActive()) {
            if (info.glassFamily()) {
                return 0.006F;
            }
            if (info.paneFamily()) {
                return 0.01F;
            }
        }
        if (info.closeOverlay()) {
            return 0.002F;
        }
        if (info.wool()) {
            return WOOL_CLOSE_OFFSET;
        }
        if (solidFullTint(paint) != null) {
            return 0.002F;
        }
        return info.defaultOverlayOffset();
    }

    /**
     * The RenderTypeKey mode tells the variants apart: 0 translucent, 1 translucent with culling
     * for glass and panes, 2 cutout, 3 wool. One RenderType object is built per texture and mode
     * and then reused.
     */
    public static RenderType glassSafeRenderType(ResourceLocation texture, BlockState state) {
        BlockInfo info = state == null ? BlockInfo.EMPTY : info(state);
        if (info.wool()) {
            RenderTypeKey key = new RenderTypeKey(texture, 3);
            return RENDER_TYPES.computeIfAbsent(key, ignored -> woolOverlayRenderType(texture));
        }
        boolean cull = info.paneFamily() || info.glassFamily();
        RenderTypeKey key = new RenderTypeKey(texture, cull ? 1 : 0);
        return RENDER_TYPES.computeIfAbsent(key, ignored -> cull
                ? RenderType.entityTranslucentCull(texture)
                : RenderType.entityTranslucent(texture));
    }

    /**
     * Translucent entity shader with back-face culling off and polygon-offset layering. It is
     * built with a 1536-byte buffer and with crumbling and upload sorting enabled.
     */
    private static RenderType woolOverlayRenderType(ResourceLocation texture) {
        RenderType.CompositeState composite = RenderType.CompositeState.builder()
                .setShaderState(RenderStateShard.RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
                .setTextureState(new RenderStateShard.TextureStateShard(texture, false, false))
                .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                .setCullState(RenderStateShard.NO_CULL)
                .setLightmapState(RenderStateShard.LIGHTMAP)
                .setOverlayState(RenderStateShard.OVERLAY)
                .setLayeringState(RenderStateShard.POLYGON_OFFSET_LAYERING)
                .createCompositeState(true);
        return RenderType.create(
                "fenvedor_wool_overlay",
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                1536,
                true,
                true,
                composite);
    }

    public static RenderType cutoutRenderType(ResourceLocation texture) {
        RenderTypeKey key = new RenderTypeKey(texture, 2);
        return RENDER_TYPES.computeIfAbsent(key, ignored -> RenderType.entityCutoutNoCullZOffset(texture));
    }

    /**
     * Chests, ender chests and shulker boxes always get a freshly built surface. Other blocks use
     * a per-position-and-face cache that stays valid while the block state object is unchanged;
     * offset is not part of the key, so a cached surface keeps the offset of the call that built
     * it.
     */
    public static PaintSurface surface(BlockGetter level, BlockPos pos, Direction face, float offset) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof ChestBlock
                || state.getBlock() instanceof EnderChestBlock
                || state.getBlock() instanceof ShulkerBoxBlock) {
            return PaintSurface.of(level, pos, face, offset);
        }
        ensureLevel(level);

        SurfaceKey key = new SurfaceKey(pos.asLong(), face);
        SurfaceValue cached = SURFACES.get(key);
        if (cached != null && cached.state() == state) {
            return cached.surface();
        }

        PaintSurface result = PaintSurface.of(level, pos, face, offset);
        if (info(state).wool()) {
            result = expandWoolSurface(result);
        }
        SURFACES.put(key, new SurfaceValue(state, result));
        return result;
    }

    /**
     * Surfaces with p00 set are returned unchanged. Others get their bounds and U/V ranges widened
     * by WOOL_EDGE_OVERLAP on every side, e.g. U from 0 to 1 becomes -0.0008 to 1.0008, and the
     * five trailing fields are left null.
     */
    private static PaintSurface expandWoolSurface(PaintSurface surface) {
        if (surface == null || surface.p00() != null) {
            return surface;
        }
        return new PaintSurface(
                surface.face(),
                surface.bounds().inflate(WOOL_EDGE_OVERLAP),
                surface.plane(),
                surface.minU() - WOOL_EDGE_OVERLAP,
                surface.maxU() + WOOL_EDGE_OVERLAP,
                surface.minV() - WOOL_EDGE_OVERLAP,
                surface.maxV() + WOOL_EDGE_OVERLAP,
                null,
                null,
                null,
                null,
                null);
    }

    /**
     * Lookup by exact bit patterns, so coordinates must match to the last bit; 0.0 and -0.0 are
     * different keys.
     */
    public static PaintSurface cachedShulkerSurface(Direction face, double minX, double minY, double minZ,
                                                    double maxX, double maxY, double maxZ) {
        return SHULKER_SURFACES.get(new ShulkerSurfaceKey(face, minX, minY, minZ, maxX, maxY, maxZ));
    }

    /**
     * The first surface stored for a key is kept; later calls with the same box do not replace it.
     */
    public static void cacheShulkerSurface(PaintSurface surface, Direction face, double minX, double minY, double minZ,
                                           double maxX, double maxY, double maxZ) {
        SHULKER_SURFACES.putIfAbsent(new ShulkerSurfaceKey(face, minX, minY, minZ, maxX, maxY, maxZ), surface);
    }

    /**
     * Must be paired with endFrame. Clearing here keeps consumers from an earlier frame from being
     * handed out.
     */
    public static void beginFrame(MultiBufferSource source) {
        activeBufferSource = source;
        ACTIVE_BUFFERS.clear();
    }

    /**
     * Sources other than the frame's active one are passed straight through. Repeated requests for
     * one RenderType in the frame return the first consumer obtained.
     */
    public static VertexConsumer buffer(MultiBufferSource source, RenderType type) {
        if (source != activeBufferSource) {
            return source.getBuffer(type);
        }
        VertexConsumer cached = ACTIVE_BUFFERS.get(type);
        if (cached != null) {
            return cached;
        }
        VertexConsumer result = source.getBuffer(type);
        ACTIVE_BUFFERS.put(type, result);
        return result;
    }

    public static void endFrame() {
        ACTIVE_BUFFERS.clear();
        activeBufferSource = null;
    }

    /**
     * Double-checked rebuild: the volatile fast path needs no lock when the snapshot is current,
     * and only one thread rebuilds at a time.
     */
    private static Snapshot ensureSnapshot() {
        long expected = paintGeneration;
        Snapshot current = snapshot;
        if (current.generation() == expected) {
            return current;
        }

        synchronized (SNAPSHOT_LOCK) {
            // Re-check under the lock in case another thread rebuilt it meanwhile.
            expected = paintGeneration;
            current = snapshot;
            if (current.generation() == expected) {
                return current;
            }

            List<Map.Entry<PaintedFaceKey, FacePaint>> source = ClientPaintStore.snapshot();
            ArrayList<Map.Entry<PaintedFaceKey, FacePaint>> entries = new ArrayList<>(source.size());
            HashMap<Long, ArrayList<Map.Entry<PaintedFaceKey, FacePaint>>> byChunk = new HashMap<>();
            HashMap<Long, FacePaint[]> byPosition = new HashMap<>();
            HashSet<PaintedFaceKey> activeKeys = new HashSet<>();
            for (Map.Entry<PaintedFaceKey, FacePaint> sourceEntry : source) {
                PaintedFaceKey key = sourceEntry.getKey();
                FacePaint paint = sourceEntry.getValue();
                // Null keys, null paints and empty paints are dropped, so every later index holds
                // only real paint.
                if (key == null || paint == null || paint.isEmpty()) {
                    continue;
                }
                Map.Entry<PaintedFaceKey, FacePaint> entry = new AbstractMap.SimpleImmutableEntry<>(key, paint);
                entries.add(entry);
                activeKeys.add(key);
                byChunk.computeIfAbsent(ChunkPos.asLong(key.pos()), ignored -> new ArrayList<>()).add(entry);
                // Builds a six-slot array per block; if two entries share a position and face, the
                // later one overwrites the earlier.
                byPosition.computeIfAbsent(key.pos().asLong(), ignored -> new FacePaint[Direction.values().length])[key.face().ordinal()] = paint;
            }

            HashMap<Long, List<Map.Entry<PaintedFaceKey, FacePaint>>> chunks = new HashMap<>();
            // Per-chunk lists are made immutable because the snapshot may be read without the
            // lock.
            byChunk.forEach((chunk, chunkEntries) -> chunks.put(chunk, List.copyOf(chunkEntries)));
            // Lets the texture cache release entries whose face keys are no longer painted.
            ClientPaintTextures.retain(activeKeys, PaintedFaceKey.class);
            Snapshot created = new Snapshot(expected, List.copyOf(entries), Collections.unmodifiableMap(chunks),
                    Collections.unmodifiableMap(byPosition));
            // Published before the dependent caches are reset. The visible list and shulker
            // results are cleared because they were derived from the old paint.
            snapshot = created;
            visible = VisibleSnapshot.empty();
            SHULKER_FULL_PAINT.clear();
            trimPaintMetrics(entries);
            return created;
        }
    }

    /**
     * Compares by identity, matching PAINT_METRICS, so metrics survive only for FacePaint objects
     * still present in the new snapshot.
     */
    private static void trimPaintMetrics(List<Map.Entry<PaintedFaceKey, FacePaint>> entries) {
        IdentityHashMap<FacePaint, Boolean> active = new IdentityHashMap<>();
        for (Map.Entry<PaintedFaceKey, FacePaint> entry : entries) {
            active.put(entry.getValue(), Boolean.TRUE);
        }
        PAINT_METRICS.keySet().removeIf(paint -> !active.containsKey(paint));
    }

    // FNV-style hash over painted chunks in range and whether each one is loaded.
    private static long loadedChunkHash(ClientLevel level, Snapshot snapshot,
                                        int minChunkX, int maxChunkX, int minChunkZ, int maxChunkZ) {
        long hash = 0xcbf29ce484222325L;
        for (int x = minChunkX; x <= maxChunkX; x++) {
            for (int z = minChunkZ; z <= maxChunkZ; z++) {
                long pos = ChunkPos.asLong(x, z);
                // Only chunks that hold paint affect the hash, so loading or unloading an
                // unpainted chunk never invalidates the visible list.
                if (!snapshot.byChunk().containsKey(pos)) {
                    continue;
                }
                // Mixing in the chunk position first means the extra loaded-flag xor gives
                // different results for the same chunks in different loaded states.
                hash ^= pos;
                hash *= 0x100000001b3L;
                if (level.hasChunk(x, z)) {
                    hash ^= 0x9e3779b97f4a7c15L;
                }
            }
        }
        return hash;
    }

    /**
     * Clears all level-bound caches on any change of level object, compared by reference.
     */
    private static void ensureLevel(Object level) {
        if (level == activeLevel) {
            return;
        }
        activeLevel = level;
        FACE_CULL.clear();
        SURFACES.clear();
        visible = VisibleSnapshot.empty();
    }

    /**
     * Computes every per-state flag once and stores it. A null state gets BlockInfo.EMPTY: no
     * faces accepted and a default offset of 0.012.
     */
    private static BlockInfo info(BlockState state) {
        if (state == null) {
            return BlockInfo.EMPTY;
        }
        BlockInfo cached = BLOCK_INFO.get(state);
        if (cached != null) {
            return cached;
        }

        boolean glassFamily = GlassDyeSupport.isFamily(state, CompatVariantBlocks.Family.GLASS);
        boolean paneFamily = GlassDyeSupport.isFamily(state, CompatVariantBlocks.Family.GLASS_PANE);
        boolean compatDye = CopycatPaintSurfaceHelper.isCompatDyeSurfaceBlock(state);
        boolean specialCompatDye = CompatDyeTextureRenderer.isSpecialCompatDyeBlock(state);
        int acceptedFaces = 0;
        // Ordinary blocks accept all six faces, (1 << 6) - 1 = 63; compat dye blocks set one bit
        // per face the renderer accepts.
        if (!compatDye && !specialCompatDye) {
            acceptedFaces = (1 << Direction.values().length) - 1;
        } else {
            for (Direction face : Direction.values()) {
                if (CompatDyeTextureRenderer.acceptsPaintFace(state, face)) {
                    acceptedFaces |= 1 << face.ordinal();
                }
            }
        }
        boolean glassLike = state.is(Tags.Blocks.GLASS_BLOCKS) || state.is(Tags.Blocks.GLASS_PANES);
        boolean wool = state.is(BlockTags.WOOL)
                || CompatVariantBlocks.decorDyeColor(state, CompatVariantBlocks.Family.WOOL) != null;
        // Name fallback: any block whose registry path contains "glass" or "pane" also counts as
        // glass-like.
        if (!glassLike) {
            String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
            glassLike = path.contains("glass") || path.contains("pane");
        }

        BlockInfo created = new BlockInfo(
                CopycatPaintSurfaceHelper.isHangingSignLike(state),
                compatDye,
                specialCompatDye,
                acceptedFaces,
                glassFamily,
                paneFamily,
                glassLike,
                wool,
                state.getBlock() instanceof BedBlock || ConcreteDyeSupport.isConcretePowderBlock(state.getBlock()),
                TerracottaDyeSupport.paintedBlockOverlayOffset(state));
        BLOCK_INFO.put(state, created);
        return created;
    }

    /**
     * Cached per paint object and recomputed when its version changes. A null paint gets
     * PaintMetrics.EMPTY, which is never stored.
     */
    private static PaintMetrics metrics(FacePaint paint) {
        if (paint == null) {
            return PaintMetrics.EMPTY;
        }
        PaintMetrics cached = PAINT_METRICS.get(paint);
        int version = paint.version();
        if (cached != null && cached.version() == version) {
            return cached;
        }

        Integer uniform = paint.uniformPixel();
        if (uniform != null) {
            int pixel = uniform;
            boolean goldLeaf = FacePaint.isGoldLeaf(pixel);
            // For a single-colour paint, a zero pixel, gold leaf or primitive pigment gives no
            // tint; anything else becomes its visible RGB with full alpha.
            Integer tint = pixel == 0 || goldLeaf || FacePaint.isPrimitivePigment(pixel)
                    ? null
                    : 0xFF000000 | (FacePaint.visibleArgb(pixel) & 0x00FFFFFF);
            PaintMetrics created = new PaintMetrics(version, goldLeaf, tint);
            PAINT_METRICS.put(paint, created);
            return created;
        }

        // Gold leaf is still tracked after the tint check has failed, which is why the loop keeps
        // going instead of breaking.
        boolean goldLeaf = false;
        boolean tintCandidate = true;
        // -1 marks "no colour yet"; masked RGB is at most 0xFFFFFF and never negative.
        int tint = -1;
        for (int pixel : paint.pixels()) {
            if (FacePaint.isGoldLeaf(pixel)) {
                goldLeaf = true;
            }
            if (!tintCandidate) {
                continue;
            }
            if (pixel == 0 || FacePaint.isGoldLeaf(pixel) || FacePaint.isPrimitivePigment(pixel)) {
                tintCandidate = false;
                continue;
            }
            int rgb = FacePaint.visibleArgb(pixel) & 0x00FFFFFF;
            if (tint < 0) {
                tint = rgb;
            } else if (tint != rgb) {
                tintCandidate = false;
            }
        }
        // E.g. every pixel showing 0x336699 gives 0xFF336699. One zero pixel or a second colour
        // gives null, and so does an empty pixel array, because tint stays -1.
        Integer solid = tintCandidate && tint >= 0 ? 0xFF000000 | tint : null;

        PaintMetrics created = new PaintMetrics(version, goldLeaf, solid);
        PAINT_METRICS.put(paint, created);
        return created;
    }

    /**
     * Floors by truncating and stepping down for negatives; e.g. -0.5 truncates to 0, which is
     * above -0.5, so it returns -1, while 2.5 returns 2.
     */
    private static int floor(double value) {
        int truncated = (int) value;
        return value < truncated ? truncated - 1 : truncated;
    }

    private static int rotationBucket(float degrees) {
        // Math.floor keeps negative angles in their own buckets; e.g. -1.0 gives floor(-0.5) = -1,
        // not 0.
        return (int) Math.floor(degrees / ROTATION_BUCKET_DEGREES);
    }

    private record Snapshot(long generation, List<Map.Entry<PaintedFaceKey, FacePaint>> entries,
                            Map<Long, List<Map.Entry<PaintedFaceKey, FacePaint>>> byChunk,
                            Map<Long, FacePaint[]> byPosition) {
        /**
         * Generation -1 never equals paintGeneration, which starts at 1 and only grows.
         */
        static Snapshot empty() {
            return new Snapshot(-1L, List.of(), Map.of(), Map.of());
        }
    }

    private record VisibleSnapshot(long paintGeneration, Object level, int cellX, int cellY, int cellZ,
                                   int yawBucket, int pitchBucket, long loadedHash,
                                   List<Map.Entry<PaintedFaceKey, FacePaint>> entries) {
        static VisibleSnapshot empty() {
            return new VisibleSnapshot(-1L, null, 0, 0, 0, 0, 0, 0L, List.of());
        }
    }

    /**
     * Everything info derives from a block state. closeOverlay marks beds and concrete powder, and
     * defaultOverlayOffset is the fallback value for overlayOffset.
     */
    private record BlockInfo(boolean hangingSign, boolean compatDye, boolean specialCompatDye,
                             int acceptedFaceMask, boolean glassFamily, boolean paneFamily,
                             boolean glassLike, boolean wool, boolean closeOverlay,
                             float defaultOverlayOffset) {
        static final BlockInfo EMPTY = new BlockInfo(false, false, false, 0, false, false,
                false, false, false, 0.012F);
    }

    private record PaintMetrics(int version, boolean hasGoldLeaf, Integer solidFullTint) {
        /**
         * Integer.MIN_VALUE as version plus no gold leaf and no tint; it stands for a null paint.
         */
        static final PaintMetrics EMPTY = new PaintMetrics(Integer.MIN_VALUE, false, null);
    }

    private record FaceCullKey(long pos, Direction face) {
    }

    /**
     * Both states are kept so a cached cull result can be checked against the current block and
     * neighbour.
     */
    private record FaceCullValue(BlockState state, BlockState neighbor, boolean cull) {
    }

    private record SurfaceKey(long pos, Direction face) {
    }

    private record SurfaceValue(BlockState state, PaintSurface surface) {
    }

    private record RenderTypeKey(ResourceLocation texture, int mode) {
    }

    private record ShulkerFullValue(long paintGeneration, FacePaint paint) {
    }

    /**
     * Double coordinates are stored as raw long bits so record equality and hashing compare them
     * exactly.
     */
    private record ShulkerSurfaceKey(Direction face, long minX, long minY, long minZ, long maxX, long maxY, long maxZ) {
        ShulkerSurfaceKey(Direction face, double minX, double minY, double minZ,
                          double maxX, double maxY, double maxZ) {
            this(face, Double.doubleToLongBits(minX), Double.doubleToLongBits(minY), Double.doubleToLongBits(minZ),
                    Double.doubleToLongBits(maxX), Double.doubleToLongBits(maxY), Double.doubleToLongBits(maxZ));
        }
    }
}
