/*
 * Moves block paint between the world and Sable sub-levels while reaching Sable only through
 * reflection, so every Sable class, method and field is looked up by name and each lookup may be
 * null. On each server level tick it registers a dynamic-proxy observer with the level's Sable
 * container, drains the queue of pending world-to-sub-level transfers, runs the recovery and
 * restore helpers, then broadcasts sub-level paint to players. The observer queues a transfer when
 * a sub-level is added and hands removed sub-levels to the world restore queue. All per-level
 * state lives in static maps keyed by level and is cleared on unload.
 */
package com.fenvedor;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "fenvedor")
public final class SablePaintTransferEvents {
    /**
     * A deferred transfer is set to this value minus one, which is 1, so it is tried again on the
     * next pending-assembly pass.
     */
    private static final int TRANSFER_DELAY_TICKS = 2;
    /**
     * After a failed container lookup or failed observer registration, the level waits this many
     * game ticks before trying again.
     */
    private static final int CONTAINER_RETRY_TICKS = 100;
    /**
     * Each reflective handle below is null when Sable or the member cannot be found, and every
     * method that uses one checks it first.
     */
    private static final Method SABLE_SET_FACE = findSableSetFace();
    private static final Class<?> SABLE_CONTAINER_CLASS = findClass("dev.ryanhcode.sable.api.sublevel.SubLevelContainer");
    private static final Class<?> SABLE_OBSERVER_CLASS = findClass("dev.ryanhcode.sable.api.sublevel.SubLevelObserver");
    private static final Method SABLE_GET_CONTAINER = findSableGetContainer();
    private static final Field BOUNDING_BOX_EMPTY = findBoundingBoxEmptyField();
    /**
     * Caches the addObserver lookup per container class; an empty Optional records a miss so the
     * lookup is not repeated.
     */
    private static final Map<Class<?>, Optional<Method>> ADD_OBSERVER_METHODS = new ConcurrentHashMap<>();
    /**
     * Levels are keyed by identity. This set is not synchronized, so it is only touched on the
     * server thread, from the level tick and the level unload.
     */
    private static final Set<Level> OBSERVED_LEVELS = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Game time from which a container or observer attempt may be made again for a level; no entry
     * means no wait.
     */
    private static final Map<Level, Long> CONTAINER_RETRY_AT = Collections.synchronizedMap(new IdentityHashMap<>());
    /**
     * Guarded by synchronizing on the list itself, because observer callbacks, the level tick and
     * unload all change it.
     */
    private static final List<AssemblyTransfer> PENDING_ASSEMBLY = new ArrayList<>();
    /**
     * Game time of the next allowed paint broadcast per level.
     */
    private static final Map<Level, Long> FENVEDOR_SABLE_SYNC_AT = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        // The observer is registered first so that sub-levels queued during registration start
        // with ticks 0 and can be moved by tickPendingAssembly in this same tick.
        ensureSableObserver(level);
        tickPendingAssembly(level);
        SableUnqueuedAssemblyPaintRecovery.tick(level);
        SableEmptySubLevelPaintRecovery.tick(level);
        SableQueuedWorldPaintRestore.tick(level);
        syncSablePaintToPlayers(level);
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        // Clearing these entries lets a level loaded again register a new observer and start with
        // fresh retry and sync timers.
        OBSERVED_LEVELS.remove(level);
        CONTAINER_RETRY_AT.remove(level);
        FENVEDOR_SABLE_SYNC_AT.remove(level);
        synchronized (PENDING_ASSEMBLY) {
            PENDING_ASSEMBLY.removeIf(transfer -> transfer.level() == level);
        }
    }

    private static void ensureSableObserver(ServerLevel level) {
        // Skips when Sable is absent, the level already has an observer, or the retry wait has not
        // passed.
        if (SABLE_GET_CONTAINER == null || SABLE_OBSERVER_CLASS == null || OBSERVED_LEVELS.contains(level) || !canRetryContainer(level)) {
            return;
        }

        Object container = sableContainer(level);
        if (container == null) {
            deferContainerRetry(level);
            return;
        }

        Object observer = createObserver(level);
        // Counts as registered only when the proxy was built and addObserver ran without throwing;
        // anything else sets a new retry wait.
        if (observer != null && addObserver(container, observer)) {
            OBSERVED_LEVELS.add(level);
            CONTAINER_RETRY_AT.remove(level);
            // Sub-levels already in the container also get a transfer queued, not only ones added
            // afterwards.
            queueExistingSableTransfers(level, container);
            return;
        }

        deferContainerRetry(level);
    }

    private static boolean canRetryContainer(ServerLevel level) {
        Long retryAt = CONTAINER_RETRY_AT.get(level);
        // Example: a failure at game time 500 stores 600, so this is false at 599 and true from
        // 600 on.
        return retryAt == null || level.getGameTime() >= retryAt;
    }

    private static void deferContainerRetry(ServerLevel level) {
        CONTAINER_RETRY_AT.put(level, level.getGameTime() + CONTAINER_RETRY_TICKS);
    }

    private static Object createObserver(ServerLevel level) {
        if (SABLE_OBSERVER_CLASS == null) {
            return null;
        }

        try {
            // Dynamic proxy implementing Sable's observer interface without a compile-time dependency
            InvocationHandler handler = (proxy, method, args) -> {
                String name = method.getName();
                if ("onSubLevelAdded".equals(name) && args != null && args.length >= 1) {
                    queueAssemblyTransfer(level, args[0]);
                    return null;
                }
                if ("onSubLevelRemoved".equals(name) && args != null && args.length >= 2) {
                    moveSablePaintToWorld(level, args[0], args[1]);
                    return null;
                }
                if ("tick".equals(name)) {
                    tickPendingAssembly(level);
                    syncSablePaintToPlayers(level);
                    return null;
                }
                if ("toString".equals(name)) {
                    return "FenveDorSablePaintTransferObserver";
                }
                if ("hashCode".equals(name)) {
                    // Object methods are answered by identity so the proxy behaves consistently
                    // when a container stores it in a collection.
                    return System.identityHashCode(proxy);
                }
                if ("equals".equals(name)) {
                    return proxy == args[0];
                }
                // Any other interface method gets Method.getDefaultValue().
                return method.getDefaultValue();
            };
            return Proxy.newProxyInstance(
                SablePaintTransferEvents.class.getClassLoader(),
                new Class<?>[]{SABLE_OBSERVER_CLASS},
                handler
            );
        } catch (RuntimeException exception) {
            // A failed proxy build returns null, which leads ensureSableObserver to defer the next
            // attempt.
            return null;
        }
    }

    private static Object sableContainer(ServerLevel level) {
        if (SABLE_GET_CONTAINER == null) {
            return null;
        }

        try {
            // getContainer is static, so the receiver is null and the level is the only argument.
            return SABLE_GET_CONTAINER.invoke(null, level);
        } catch (IllegalAccessException | InvocationTargetException | RuntimeException exception) {
            return null;
        }
    }

    private static boolean addObserver(Object container, Object observer) {
        if (container == null || observer == null || SABLE_OBSERVER_CLASS == null) {
            return false;
        }

        // The lookup uses the runtime container class, since the public addObserver may be
        // declared there rather than on the interface.
        Optional<Method> addObserver = ADD_OBSERVER_METHODS.computeIfAbsent(
            container.getClass(),
            SablePaintTransferEvents::findAddObserverMethod
        );
        if (addObserver.isEmpty()) {
            return false;
        }

        try {
            addObserver.get().invoke(container, observer);
            return true;
        } catch (IllegalAccessException | InvocationTargetException | RuntimeException exception) {
            return false;
        }
    }

    private static Optional<Method> findAddObserverMethod(Class<?> containerClass) {
        if (SABLE_OBSERVER_CLASS == null) {
            return Optional.empty();
        }

        try {
            // getMethod finds only public methods whose single parameter type is exactly the
            // observer interface.
            return Optional.of(containerClass.getMethod("addObserver", SABLE_OBSERVER_CLASS));
        } catch (NoSuchMethodException | RuntimeException exception) {
            return Optional.empty();
        }
    }

    private static void queueAssemblyTransfer(ServerLevel level, Object subLevel) {
        // If any of the id, plot center or pose cannot be read, the sub-level is not queued at
        // all.
        UUID subLevelId = SablePaintHelper.subLevelId(subLevel);
        BlockPos plotCenter = plotCenterBlock(subLevel);
        BlockPos currentPose = currentPoseBlock(subLevel);
        if (subLevelId == null || plotCenter == null || currentPose == null) {
            return;
        }

        synchronized (PENDING_ASSEMBLY) {
            // Starting at 0 means the first tick() drops it to -1 and reports ready, so the
            // transfer is tried on the first pass.
            PENDING_ASSEMBLY.add(new AssemblyTransfer(level, subLevel, subLevelId, currentPose, plotCenter, 0));
        }
    }

    private static void tickPendingAssembly(ServerLevel level) {
        synchronized (PENDING_ASSEMBLY) {
            Iterator<AssemblyTransfer> iterator = PENDING_ASSEMBLY.iterator();
            while (iterator.hasNext()) {
                AssemblyTransfer transfer = iterator.next();
                // Because of the short-circuit, tick() runs only for transfers of this level, so a
                // countdown advances only on its own level's passes.
                if (transfer.level() != level || !transfer.tick()) {
                    continue;
                }

                // A sub-level whose plot has no non-air blocks yet is re-armed and stays queued
                // instead of being moved.
                if (shouldDeferSableTransfer(transfer)) {
                    deferSableTransfer(transfer);
                    continue;
                }

                moveWorldPaintToSable(transfer);
                // The entry is removed only after the import has run, so a deferred entry keeps
                // its place in the list.
                iterator.remove();
            }
        }
    }

    private static void moveWorldPaintToSable(AssemblyTransfer transfer) {
        SableWorldPaintImporter.move(transfer);
    }

    private static void moveSablePaintToWorld(ServerLevel level, Object subLevel, Object plot) {
        SableQueuedWorldPaintRestore.queue(level, subLevel, plot);
    }

    /**
     * Collects every non-air position in the sub-level's plot by scanning each loaded chunk's
     * bounding box, whose min and max are chunk-local and inclusive, and returns an empty list
     * when the plot cannot be read.
     */
    private static List<BlockPos> subLevelBlocks(ServerLevel level, Object subLevel) {
        Object plot = plot(subLevel);

        if (plot == null) {
            return List.of();
        }

        List<BlockPos> blocks = new ArrayList<>();
        for (Object chunk : loadedChunks(plot)) {
            Object boundingBox = invokeNoArg(chunk, "getBoundingBox");
            ChunkPos chunkPos = chunkPos(chunk);
            // Chunks with no box, no position, or the shared EMPTY box are skipped, since they
            // hold nothing to scan.
            if (boundingBox == null || chunkPos == null || isEmptyBoundingBox(boundingBox)) {
                continue;
            }

            Integer minX = intCall(boundingBox, "minX");
            Integer minY = intCall(boundingBox, "minY");
            Integer minZ = intCall(boundingBox, "minZ");
            Integer maxX = intCall(boundingBox, "maxX");
            Integer maxY = intCall(boundingBox, "maxY");
            Integer maxZ = intCall(boundingBox, "maxZ");
            if (minX == null || minY == null || minZ == null || maxX == null || maxY == null || maxZ == null) {
                continue;
            }

            for (int localX = minX; localX <= maxX; localX++) {
                for (int y = minY; y <= maxY; y++) {
                    for (int localZ = minZ; localZ <= maxZ; localZ++) {
                        // Chunk-local X and Z are offset by the chunk's first block; for chunk (2,
                        // -1), local x 3 and z 4 give block x 35 and z -12.
                        BlockPos subLevelPos = new BlockPos(chunkPos.getMinBlockX() + localX, y, chunkPos.getMinBlockZ() + localZ);
                        // The air test reads the centered form of the position, but the list keeps
                        // the plot position itself.
                        if (!SablePaintHelper.paintBlockGetter(subLevel, level).getBlockState(SablePaintHelper.centeredBlockPos(subLevel, subLevelPos)).isAir()) {
                            blocks.add(subLevelPos);
                        }
                    }
                }
            }
        }
        return blocks;
    }

    private static Iterable<?> loadedChunks(Object plot) {
        Object value = invokeNoArg(plot, "getLoadedChunks");
        // Anything that is not iterable is treated as no loaded chunks.
        return value instanceof Iterable<?> chunks ? chunks : List.of();
    }

    private static ChunkPos chunkPos(Object chunk) {
        Object value = invokeNoArg(chunk, "getPos");
        return value instanceof ChunkPos pos ? pos : null;
    }

    private static BlockPos plotCenterBlock(Object subLevel) {
        Object plot = plot(subLevel);
        Object value = plot == null ? null : invokeNoArg(plot, "getCenterBlock");
        // An immutable copy is kept, since queued transfers hold this position across ticks.
        return value instanceof BlockPos pos ? pos.immutable() : null;
    }

    private static Object plot(Object subLevel) {
        return invokeNoArg(subLevel, "getPlot");
    }

    private static BlockPos currentPoseBlock(Object subLevel) {
        // Reads logicalPose().position() and its x, y and z through accessor methods or public
        // fields, and gives null if any part is missing.
        Object pose = invokeNoArg(subLevel, "logicalPose");
        Object position = pose == null ? null : invokeNoArg(pose, "position");
        Double x = doubleComponent(position, "x");
        Double y = doubleComponent(position, "y");
        Double z = doubleComponent(position, "z");
        if (x == null || y == null || z == null) {
            return null;
        }

        // containing floors each part, so (10.7, 64.2, -0.5) becomes (10, 64, -1).
        return BlockPos.containing(x, y, z);
    }

    private static BlockPos projectBlockPos(Object subLevel, BlockPos pos) {
        // Projects the block center, not its corner, so the floored result is the world block that
        // center falls in.
        Vec3 projected = SablePaintHelper.fenveDor$globalPositionLogical(subLevel, Vec3.atCenterOf(pos), 1.0f);
        return projected == null ? null : BlockPos.containing(projected);
    }

    private static Direction projectFace(Object subLevel, Direction face) {
        Vec3 projected = SablePaintHelper.fenveDor$globalNormalLogical(subLevel, face, 1.0f);
        // Snaps the rotated normal to the direction it is closest to, so (0.1, 0.98, 0.1) becomes
        // UP.
        return projected == null ? null : Direction.getNearest((float) projected.x, (float) projected.y, (float) projected.z);
    }

    /**
     * Picks the pixel mapping from the world block state: copycat slopes and stairs get their own
     * paths, any other copycat block keeps the pixels as they are, and plain blocks map the
     * sub-level face axes onto the world face axes.
     */
    private static int[] transformPixelsToWorld(ServerLevel level, Object subLevel, SablePaintFaceKey subLevelKey, BlockPos worldPos, Direction worldFace, int[] pixels) {
        BlockState state = level.getBlockState(worldPos);
        if (isCopycatSlopeBlock(state)) {
            return transformCopycatSlopePixels(level, subLevel, subLevelKey, worldPos, worldFace, pixels, state);
        }
        if (isCopycatStairBlock(state)) {
            return transformCopycatStairPixels(level, subLevel, subLevelKey, worldPos, worldFace, pixels);
        }
        if (CopycatPaintSurfaceHelper.isCopycatBlock(state)) {
            return pixels.clone();
        }

        SurfaceAxes sourceAxes = transformedSableAxes(level, subLevel, subLevelKey.pos(), subLevelKey.face());
        SurfaceAxes targetAxes = worldAxes(level, worldPos, worldFace, sourceAxes);
        return transformPixels(pixels, sourceAxes, targetAxes);
    }

    private static boolean isCopycatSlopeBlock(BlockState state) {
        // Matches by class name suffix, so these blocks are recognized without a compile-time
        // dependency on their mod.
        String name = state.getBlock().getClass().getName();
        return name.endsWith(".slope.CopycatSlopeBlock")
            || name.endsWith(".slope_layer.CopycatSlopeLayerBlock")
            || name.endsWith(".vertical_slope.CopycatVerticalSlopeBlock");
    }

    private static boolean isCopycatStairBlock(BlockState state) {
        String name = state.getBlock().getClass().getName();
        return name.endsWith(".stairs.CopycatStairsBlock")
            || name.endsWith(".vertical_stairs.CopycatVerticalStairBlock");
    }

    private static int[] transformCopycatStairPixels(ServerLevel level, Object subLevel, SablePaintFaceKey subLevelKey, BlockPos worldPos, Direction worldFace, int[] pixels) {
        SurfaceAxes sourceAxes = transformedSableAxes(level, subLevel, subLevelKey.pos(), subLevelKey.face());
        SurfaceAxes targetAxes = worldAxes(level, worldPos, worldFace, sourceAxes);
        return transformPixels(pixels, sourceAxes, targetAxes);
    }

    /**
     * Pixels are remapped only when the first sub-level surface is diagonal; if either side has no
     * surfaces or the source is axis-aligned, an unchanged copy is returned.
     */
    private static int[] transformCopycatSlopePixels(ServerLevel level, Object subLevel, SablePaintFaceKey subLevelKey, BlockPos worldPos, Direction worldFace, int[] pixels, BlockState state) {
        PaintSurface[] sourceSurfaces = SablePaintHelper.paintSurfaces(subLevel, level, subLevelKey.pos(), subLevelKey.face());
        PaintSurface[] targetSurfaces = CopycatPaintSurfaceHelper.surfacesForFace(state, worldFace);
        if (sourceSurfaces.length == 0 || targetSurfaces.length == 0) {
            return pixels.clone();
        }

        PaintSurface sourceSurface = sourceSurfaces[0];
        if (!isDiagonalSurface(sourceSurface)) {
            return pixels.clone();
        }

        SurfaceAxes sourceAxes = transformedSableAxes(level, subLevel, subLevelKey.pos(), subLevelKey.face());
        SurfaceAxes targetAxes = copycatSlopeTargetAxes(targetSurfaces, sourceAxes);
        return transformPixels(pixels, sourceAxes, targetAxes);
    }

    /**
     * Chooses the diagonal target surface whose axes best match the source axes; with no diagonal
     * surface it returns null, which makes transformPixels return a plain copy.
     */
    private static SurfaceAxes copycatSlopeTargetAxes(PaintSurface[] targetSurfaces, SurfaceAxes sourceAxes) {
        PaintSurface best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (PaintSurface surface : targetSurfaces) {
            if (!isDiagonalSurface(surface)) {
                continue;
            }

            double score = axisMatchScore(sourceAxes, axes(surface));
            if (score > bestScore) {
                bestScore = score;
                best = surface;
            }
        }
        return best == null ? null : axes(best);
    }

    private static boolean isDiagonalSurface(PaintSurface surface) {
        Vec3 normal = surface.normal();
        if (normal == null) {
            return false;
        }

        double horizontal = Math.abs(normal.x) + Math.abs(normal.z);
        // A normal counts as diagonal when it has both a vertical and a horizontal part above
        // 0.01, so (0.707, 0.707, 0) passes and (0, 1, 0) does not.
        return Math.abs(normal.y) > 0.01 && horizontal > 0.01;
    }

    /**
     * Maps the face-local points (0,0), (1,0) and (0,1) through the sub-level pose; the
     * differences from the mapped origin are the world-space U and V steps of the face.
     */
    private static SurfaceAxes transformedSableAxes(ServerLevel level, Object subLevel, BlockPos pos, Direction face) {
        Vec3 origin = SablePaintHelper.localFacePosition(subLevel, level, pos, face, 0.0f, 0.0f, 0.0f);
        Vec3 pixelU = SablePaintHelper.localFacePosition(subLevel, level, pos, face, 1.0f, 0.0f, 0.0f);
        Vec3 pixelV = SablePaintHelper.localFacePosition(subLevel, level, pos, face, 0.0f, 1.0f, 0.0f);
        Vec3 worldOrigin = SablePaintHelper.fenveDor$globalPositionLogical(subLevel, origin, 1.0f);
        Vec3 worldU = SablePaintHelper.fenveDor$globalPositionLogical(subLevel, pixelU, 1.0f);
        Vec3 worldV = SablePaintHelper.fenveDor$globalPositionLogical(subLevel, pixelV, 1.0f);
        if (worldOrigin == null || worldU == null || worldV == null) {
            return null;
        }
        return new SurfaceAxes(worldU.subtract(worldOrigin), worldV.subtract(worldOrigin));
    }

    /**
     * With no copycat surfaces on the face, the plain block face is used; otherwise the surface
     * with the highest score wins, and ties keep the earlier one because the test is strictly
     * greater.
     */
    private static SurfaceAxes worldAxes(ServerLevel level, BlockPos pos, Direction face, SurfaceAxes sourceAxes) {
        PaintSurface[] surfaces = CopycatPaintSurfaceHelper.surfacesForFace(level.getBlockState(pos), face);
        if (surfaces.length == 0) {
            return axes(PaintSurface.of(level, pos, face));
        }

        PaintSurface best = surfaces[0];
        double bestScore = Double.NEGATIVE_INFINITY;
        for (PaintSurface surface : surfaces) {
            double score = axisMatchScore(sourceAxes, axes(surface));
            if (score > bestScore) {
                bestScore = score;
                best = surface;
            }
        }
        return axes(best);
    }

    private static SurfaceAxes axes(PaintSurface surface) {
        Vec3 origin = surface.localPosition(0.0f, 0.0f, 0.0f);
        return new SurfaceAxes(
            surface.localPosition(1.0f, 0.0f, 0.0f).subtract(origin),
            surface.localPosition(0.0f, 1.0f, 0.0f).subtract(origin)
        );
    }

    /**
     * Sums the absolute cosines between matching axes, trying both pairings, so axes that are
     * parallel or opposite in either order score 2; a face turned 90 degrees scores 0 direct and 2
     * swapped.
     */
    private static double axisMatchScore(SurfaceAxes source, SurfaceAxes target) {
        if (source == null || target == null) {
            return 0.0;
        }

        Vec3 sourceU = normalize(source.u());
        Vec3 sourceV = normalize(source.v());
        Vec3 targetU = normalize(target.u());
        Vec3 targetV = normalize(target.v());
        if (sourceU == null || sourceV == null || targetU == null || targetV == null) {
            return 0.0;
        }

        double direct = Math.abs(targetU.dot(sourceU)) + Math.abs(targetV.dot(sourceV));
        double swapped = Math.abs(targetU.dot(sourceV)) + Math.abs(targetV.dot(sourceU));
        return Math.max(direct, swapped);
    }

    // Remaps a 64x64 pixel grid so the source face axes line up with the target face axes
    private static int[] transformPixels(int[] pixels, SurfaceAxes source, SurfaceAxes target) {
        // Unknown axes, two target axes mapped to the same source axis, and the identity mapping
        // all return a copy, so the caller never gets back the array it passed in.
        if (source == null || target == null) {
            return pixels.clone();
        }

        AxisMapping uMapping = mapTargetAxis(source, target.u());
        AxisMapping vMapping = mapTargetAxis(source, target.v());
        if (uMapping == null || vMapping == null || uMapping.sourceAxis() == vMapping.sourceAxis()) {
            return pixels.clone();
        }
        if (uMapping.sourceAxis() == 0 && !uMapping.reversed() && vMapping.sourceAxis() == 1 && !vMapping.reversed()) {
            return pixels.clone();
        }

        // Example: with U mapped to source V and V mapped to reversed source U, the source pixel
        // at u 10 and v 3 moves to u 3 and v 53.
        int[] transformed = new int[4096];
        for (int localV = 0; localV < 64; localV++) {
            for (int localU = 0; localU < 64; localU++) {
                int sourceIndex = FacePaint.index(localU, localV);
                int targetU = coordinateFor(uMapping, localU, localV);
                int targetV = coordinateFor(vMapping, localU, localV);
                transformed[FacePaint.index(targetU, targetV)] = pixels[sourceIndex];
            }
        }
        return transformed;
    }

    private static AxisMapping mapTargetAxis(SurfaceAxes source, Vec3 targetAxis) {
        Vec3 sourceU = normalize(source.u());
        Vec3 sourceV = normalize(source.v());
        Vec3 target = normalize(targetAxis);
        if (sourceU == null || sourceV == null || target == null) {
            return null;
        }

        double alignedU = target.dot(sourceU);
        double alignedV = target.dot(sourceV);
        double magnitudeU = Math.abs(alignedU);
        double magnitudeV = Math.abs(alignedV);
        // If the target axis is within about 60 degrees of neither source axis, since cosine 60 is
        // 0.5, there is no usable mapping.
        if (Math.max(magnitudeU, magnitudeV) < 0.5) {
            return null;
        }
        // The closer source axis wins and a negative cosine marks it reversed; a target of (0.6,
        // 0.8) against U (1, 0) and V (0, 1) maps to V, not reversed.
        return magnitudeU >= magnitudeV
            ? new AxisMapping(0, alignedU < 0.0)
            : new AxisMapping(1, alignedV < 0.0);
    }

    private static int coordinateFor(AxisMapping mapping, int sourceU, int sourceV) {
        int coordinate = mapping.sourceAxis() == 0 ? sourceU : sourceV;
        // Reversal mirrors within the 64-pixel edge, so 0 becomes 63 and 63 becomes 0.
        return mapping.reversed() ? 63 - coordinate : coordinate;
    }

    private static Vec3 normalize(Vec3 vector) {
        double lengthSqr = vector.lengthSqr();
        // Near-zero vectors give null instead of being divided by a tiny length.
        return lengthSqr < 0.000000001 ? null : vector.scale(1.0 / Math.sqrt(lengthSqr));
    }

    private static Object invokeNoArg(Object target, String methodName) {
        if (target == null) {
            return null;
        }

        try {
            // getMethod finds only public methods, inherited ones included, and every failure
            // becomes null, so callers treat a missing method and one that throws the same way.
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | RuntimeException exception) {
            return null;
        }
    }

    private static Integer intCall(Object target, String methodName) {
        Object value = invokeNoArg(target, methodName);
        // Any Number is accepted and narrowed with intValue.
        return value instanceof Number number ? number.intValue() : null;
    }

    private static Double doubleComponent(Object target, String componentName) {
        if (target == null) {
            return null;
        }

        // Try an accessor method first, then fall back to a public field
        try {
            Method method = target.getClass().getMethod(componentName);
            Object value = method.invoke(target);
            if (value instanceof Number number) {
                return number.doubleValue();
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | RuntimeException ignored) {
        }

        try {
            Field field = target.getClass().getField(componentName);
            Object value = field.get(target);
            return value instanceof Number number ? number.doubleValue() : null;
        } catch (NoSuchFieldException | IllegalAccessException | RuntimeException exception) {
            return null;
        }
    }

    private static boolean isEmptyBoundingBox(Object boundingBox) {
        if (BOUNDING_BOX_EMPTY == null) {
            return false;
        }

        try {
            // The EMPTY constant is compared by identity; if it cannot be read, the box counts as
            // non-empty and gets scanned.
            return boundingBox == BOUNDING_BOX_EMPTY.get(null);
        } catch (IllegalAccessException | RuntimeException exception) {
            return false;
        }
    }

    private static boolean setSableFace(Object subLevel, BlockPos pos, Direction face, int[] pixels) {
        if (SABLE_SET_FACE == null) {
            return false;
        }

        try {
            Object result = SABLE_SET_FACE.invoke(null, subLevel, pos, face, pixels);
            // Reports a change only when setFace returns Boolean true; any other result, or an
            // access or invocation failure, gives false.
            return result instanceof Boolean changed && changed;
        } catch (IllegalAccessException | InvocationTargetException ignored) {
            return false;
        }
    }

    private static Method findSableSetFace() {
        try {
            // getDeclaredMethod plus setAccessible reaches setFace even when it is not public.
            Method method = SablePaintData.class.getDeclaredMethod("setFace", Object.class, BlockPos.class, Direction.class, int[].class);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    private static Class<?> findClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException | LinkageError | RuntimeException exception) {
            // LinkageError is caught as well, so a class whose dependencies fail to load becomes
            // null instead of breaking this class's static setup.
            return null;
        }
    }

    private static Method findSableGetContainer() {
        if (SABLE_CONTAINER_CLASS == null) {
            return null;
        }

        try {
            // getContainer is looked up as a public static method that takes a Level.
            return SABLE_CONTAINER_CLASS.getMethod("getContainer", Level.class);
        } catch (NoSuchMethodException | RuntimeException exception) {
            return null;
        }
    }

    private static Field findBoundingBoxEmptyField() {
        Class<?> boundingBoxClass = findClass("dev.ryanhcode.sable.companion.math.BoundingBox3i");
        if (boundingBoxClass == null) {
            return null;
        }

        try {
            return boundingBoxClass.getField("EMPTY");
        } catch (NoSuchFieldException | RuntimeException exception) {
            return null;
        }
    }

    private SablePaintTransferEvents() {
    }

    private static void queueExistingSableTransfers(ServerLevel level, Object container) {
        Object value = invokeNoArg(container, "getAllSubLevels");
        // A missing or non-iterable result queues nothing.
        if (!(value instanceof Iterable<?> subLevels)) {
            return;
        }

        for (Object subLevel : subLevels) {
            if (subLevel != null) {
                queueAssemblyTransfer(level, subLevel);
            }
        }
    }

    private static boolean shouldDeferSableTransfer(AssemblyTransfer transfer) {
        // A transfer waits while the plot shows no non-air blocks, since there is nothing yet to
        // carry paint onto.
        return subLevelBlocks(transfer.level(), transfer.subLevel()).isEmpty();
    }

    private static void deferSableTransfer(AssemblyTransfer transfer) {
        // Setting 1 means the next tick() reaches 0 and reports ready, so the transfer is checked
        // again on the very next pass.
        transfer.ticks = TRANSFER_DELAY_TICKS - 1;
    }

    /**
     * Uses the same axes as the world-bound path but with source and target swapped, so world-face
     * pixels are laid out in the sub-level face's orientation; null pixels pass straight through.
     */
    private static int[] transformPixelsToSable(ServerLevel level, Object subLevel, BlockPos subLevelPos, Direction subLevelFace, BlockPos worldPos, Direction worldFace, int[] pixels) {
        if (pixels == null) {
            return null;
        }

        SurfaceAxes sourceAxes = transformedSableAxes(level, subLevel, subLevelPos, subLevelFace);
        SurfaceAxes targetAxes = worldAxes(level, worldPos, worldFace, sourceAxes);
        return transformPixels(pixels, targetAxes, sourceAxes);
    }

    /**
     * Counts how many of the six directions project onto the world face, with a direction that
     * cannot be projected counting as itself; when two or more collapse onto it, only the
     * sub-level face equal to the world face is kept.
     */
    private static boolean shouldSkipAmbiguousWorldFace(Object subLevel, Direction subLevelFace, Direction worldFace) {
        int matchingFaces = 0;
        for (Direction candidate : Direction.values()) {
            Direction projected = projectFace(subLevel, candidate);
            if ((projected == null ? candidate : projected) == worldFace) {
                matchingFaces++;
            }
        }
        return matchingFaces > 1 && subLevelFace != worldFace;
    }

    private static void syncSablePaintToPlayers(ServerLevel level) {
        long gameTime = level.getGameTime();
        Long nextSyncAt = FENVEDOR_SABLE_SYNC_AT.get(level);
        if (nextSyncAt != null && gameTime < nextSyncAt) {
            return;
        }
        // The next slot is set before sub-levels are read, so a level with no sub-level list still
        // waits 20 ticks; a sync at time 1000 allows the next at 1020.
        FENVEDOR_SABLE_SYNC_AT.put(level, gameTime + 20L);

        Iterable<?> subLevels = SablePaintHelper.allSubLevels(level);
        if (subLevels == null) {
            return;
        }

        for (Object subLevel : subLevels) {
            if (subLevel == null) {
                continue;
            }

            UUID subLevelId = SablePaintHelper.subLevelId(subLevel);
            if (subLevelId == null) {
                continue;
            }

            Map<SablePaintFaceKey, int[]> faces = SablePaintData.copyFaces(subLevel, subLevelId);
            if (faces == null || faces.isEmpty()) {
                continue;
            }

            for (Map.Entry<SablePaintFaceKey, int[]> entry : faces.entrySet()) {
                SablePaintFaceKey key = entry.getKey();
                int[] pixels = entry.getValue();
                if (pixels == null) {
                    continue;
                }

                // Sends one packet per painted face to each player in this level, so a full
                // sub-level is resent every sync.
                SablePaintFacePayload payload = new SablePaintFacePayload(subLevelId, key.pos(), key.face(), pixels);
                for (ServerPlayer player : level.players()) {
                    PacketDistributor.sendToPlayer(player, payload);
                }
            }
        }
    }

    /**
     * Finds sub-levels that have blocks but no paint and whose former world spots still hold world
     * paint, then runs the import once for each of them.
     */
    private static void recoverUnqueuedAssemblyTransfers(ServerLevel level) {
        Iterable<?> subLevels = SablePaintHelper.allSubLevels(level);
        if (subLevels == null) {
            return;
        }

        PaintedWorldData data = PaintedWorldData.get(level);
        subLevelLoop:
        for (Object subLevel : subLevels) {
            if (subLevel == null) {
                continue;
            }

            UUID subLevelId = SablePaintHelper.subLevelId(subLevel);
            if (subLevelId == null) {
                continue;
            }

            Map<SablePaintFaceKey, int[]> faces = SablePaintData.copyFaces(subLevel, subLevelId);
            if (faces != null && !faces.isEmpty()) {
                continue;
            }

            BlockPos sourceAnchor = currentPoseBlock(subLevel);
            BlockPos plotAnchor = plotCenterBlock(subLevel);
            if (sourceAnchor == null || plotAnchor == null) {
                continue;
            }

            List<BlockPos> blocks = subLevelBlocks(level, subLevel);
            if (blocks.isEmpty()) {
                continue;
            }

            // Plot positions are carried back to the world by the pose-minus-plot-center offset:
            // pose (100, 64, 100) and center (8, 64, 8) give (92, 0, 92), so plot block (9, 65, 8)
            // maps to (101, 65, 100).
            BlockPos delta = sourceAnchor.subtract(plotAnchor);
            for (BlockPos subLevelPos : blocks) {
                BlockPos worldPos = subLevelPos.offset(delta);
                // Only world spots that are now air count, since a block moved into the sub-level
                // leaves air behind.
                if (!level.getBlockState(worldPos).isAir()) {
                    continue;
                }

                for (Direction face : Direction.values()) {
                    if (data.copyFace(worldPos, face) != null) {
                        System.out.println("[FenveDor] recovered unqueued Sable assembly paint");
                        moveWorldPaintToSable(new AssemblyTransfer(level, subLevel, subLevelId, sourceAnchor, plotAnchor, 0));
                        // The labeled continue ends the scan of this sub-level after one import,
                        // however many painted faces it has.
                        continue subLevelLoop;
                    }
                }
            }
        }
    }

    /**
     * World-space vectors for one pixel step along a face's U and V directions.
     */
    private record SurfaceAxes(Vec3 u, Vec3 v) {
    }

    /**
     * Source axis 0 is U and 1 is V; reversed means the target runs opposite to that source axis.
     */
    private record AxisMapping(int sourceAxis, boolean reversed) {
    }

    /**
     * A queued move of world paint into one sub-level, holding the world anchor from the pose and
     * the plot anchor from the plot center.
     */
    private static final class AssemblyTransfer {
        private final ServerLevel level;
        private final Object subLevel;
        private final UUID subLevelId;
        private final BlockPos sourceAnchor;
        private final BlockPos plotAnchor;
        /**
         * Countdown lowered by tick() and reset by deferSableTransfer, both while the pending list
         * is locked.
         */
        private int ticks;

        private AssemblyTransfer(ServerLevel level, Object subLevel, UUID subLevelId, BlockPos sourceAnchor, BlockPos plotAnchor, int ticks) {
            this.level = level;
            this.subLevel = subLevel;
            this.subLevelId = subLevelId;
            // Immutable copies keep the anchors fixed even if the caller passed a mutable
            // position.
            this.sourceAnchor = sourceAnchor.immutable();
            this.plotAnchor = plotAnchor.immutable();
            this.ticks = ticks;
        }

        private boolean tick() {
            // Ready once the countdown reaches 0 or below, so a start of 0 or 1 is ready on the
            // first call.
            ticks--;
            return ticks <= 0;
        }

        private ServerLevel level() {
            return level;
        }

        private Object subLevel() {
            return subLevel;
        }

        private UUID subLevelId() {
            return subLevelId;
        }

        private BlockPos sourceAnchor() {
            return sourceAnchor;
        }

        private BlockPos plotAnchor() {
            return plotAnchor;
        }
    }
}
