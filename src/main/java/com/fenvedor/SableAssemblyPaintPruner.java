/*
 * Keeps pixel paint in step with blocks through two entry points, reaching every game and paint
 * class through cached reflection. On every tenth game tick, a server player's tick triggers at
 * most one scan per level. The scan drops world paint whose block has read as air on three
 * consecutive scans and tells the clients tracking that chunk to clear it. beforeWorldPaintToSable
 * checks whether any face of a sub-level's blocks still has world paint at its projected or
 * anchor-offset position. If so, it blanks every face stored for that sub-level and sends the
 * blank faces to all players. Per-level scan state lives in weak maps keyed by level, and each
 * distinct failure is printed once.
 */
package com.fenvedor;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class SableAssemblyPaintPruner {
    /**
     * Resolved classes, methods and fields are cached by name, so each lookup string is reflected
     * only once; concurrent maps allow ticks and events to arrive on different threads.
     */
    private static final Map<String, Class<?>> CLASSES = new ConcurrentHashMap<>();
    private static final Map<String, Method> METHODS = new ConcurrentHashMap<>();
    private static final Map<String, Field> FIELDS = new ConcurrentHashMap<>();
    private static final Set<String> REPORTED_ERRORS = ConcurrentHashMap.newKeySet();
    /**
     * Last game time scanned for each level; the weak keys let an unloaded level and its entry be
     * collected together.
     */
    private static final Map<Object, Long> LAST_ORPHAN_SCAN = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * For each level, the count of consecutive air readings keyed by the position's string form;
     * the whole inner map is replaced after every scan.
     */
    private static final Map<Object, Map<String, Integer>> ORPHAN_MISSES = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Scans run only when game time is a multiple of this value, for example at ticks 10, 20 and
     * 30.
     */
    private static final int ORPHAN_SCAN_INTERVAL = 10;
    /**
     * A position is cleared on its third consecutive air reading, so with the interval above the
     * air must persist across scans spanning 20 ticks.
     */
    private static final int ORPHAN_CONFIRMATION_SCANS = 3;

    private SableAssemblyPaintPruner() {
    }

    /**
     * Called for every player tick; anything that is not a server player is ignored. Any failure,
     * including a missing class or method, goes to reportOnce instead of propagating.
     */
    public static void onPlayerTick(Object event) {
        try {
            Object entity = call(event, "getEntity");
            if (entity == null || !cls("net.minecraft.server.level.ServerPlayer").isInstance(entity)) {
                return;
            }
            Object level = call(entity, "serverLevel");
            long gameTime = ((Number) call(level, "getGameTime")).longValue();
            if (gameTime % ORPHAN_SCAN_INTERVAL != 0L) {
                return;
            }
            // With several players in one level, each reaches this point for the same game time;
            // the synchronized check-and-put lets only the first of them scan.
            synchronized (LAST_ORPHAN_SCAN) {
                Long last = LAST_ORPHAN_SCAN.get(level);
                if (last != null && last == gameTime) {
                    return;
                }
                LAST_ORPHAN_SCAN.put(level, gameTime);
            }
            scanLoadedWorldOrphans(level);
        } catch (Throwable throwable) {
            reportOnce("orphan-tick", throwable);
        }
    }

    /**
     * Reads the faces map of the level's PaintedWorldData through its field, reduces its keys to
     * distinct block positions, and tests each position that lies in a loaded chunk.
     */
    private static void scanLoadedWorldOrphans(Object level) throws Exception {
        Object paintedWorldData = callStatic(
                "com.fenvedor.PaintedWorldData",
                "get",
                new Class[] {cls("net.minecraft.server.level.ServerLevel")},
                level);
        if (paintedWorldData == null) {
            return;
        }
        Object facesValue = field(paintedWorldData.getClass(), "faces").get(paintedWorldData);
        // A missing or empty map leaves nothing to orphan, so any stale counts for this level are
        // discarded.
        if (!(facesValue instanceof Map<?, ?> faces) || faces.isEmpty()) {
            synchronized (ORPHAN_MISSES) {
                ORPHAN_MISSES.remove(level);
            }
            return;
        }

        Map<String, Integer> priorMisses;
        synchronized (ORPHAN_MISSES) {
            Map<String, Integer> stored = ORPHAN_MISSES.get(level);
            // Works on a copy so the stored counts are never read while the end of this method
            // replaces them.
            priorMisses = stored == null ? Collections.emptyMap() : new HashMap<>(stored);
        }
        Map<String, Integer> nextMisses = new HashMap<>();

        Set<Object> positions = new HashSet<>();
        // Positions are gathered from an array of the keys before any clearBlock call, so clearing
        // cannot disturb this loop; several painted faces of one block collapse into one position.
        for (Object paintedFace : faces.keySet().toArray()) {
            if (paintedFace != null) {
                positions.add(call(paintedFace, "pos"));
            }
        }

        Object chunkSource = call(level, "getChunkSource");
        Class<?> blockPos = cls("net.minecraft.core.BlockPos");
        for (Object pos : positions) {
            if (pos == null) {
                continue;
            }
            int x = ((Number) call(pos, "getX")).intValue();
            int z = ((Number) call(pos, "getZ")).intValue();
            // getChunkNow answers only for chunks already loaded, so no chunk is loaded by the
            // scan. x >> 4 floors, so x = -1 maps to chunk -1 and x = 33 to chunk 2. A skipped
            // position is not put into nextMisses, so its count restarts.
            Object chunk = call(chunkSource, "getChunkNow", int.class, int.class, x >> 4, z >> 4);
            if (chunk == null) {
                continue;
            }

            Object blockState = call(chunk, "getBlockState", blockPos, pos);
            // A non-air block resets its count simply by being left out of nextMisses; a null
            // state is handled like air.
            if (blockState != null && !Boolean.TRUE.equals(call(blockState, "isAir"))) {
                continue;
            }
            // A painted block must read as air on several consecutive scans before its paint is dropped.
            String key = String.valueOf(pos);
            // Scans at ticks 10 and 20 store 1 and then 2; at tick 30 the count reaches 3 and
            // falls through to clearBlock.
            int miss = priorMisses.getOrDefault(key, 0) + 1;
            if (miss < ORPHAN_CONFIRMATION_SCANS) {
                nextMisses.put(key, miss);
                continue;
            }
            // Clients are told only when clearBlock returns true; the position is not carried
            // forward either way.
            Object cleared = call(paintedWorldData, "clearBlock", blockPos, pos);
            if (Boolean.TRUE.equals(cleared)) {
                sendWorldBlockClear(level, pos);
            }
        }
        // Replacing rather than merging means any position not confirmed as air on this scan loses
        // its count.
        synchronized (ORPHAN_MISSES) {
            if (nextMisses.isEmpty()) {
                ORPHAN_MISSES.remove(level);
            } else {
                ORPHAN_MISSES.put(level, nextMisses);
            }
        }
    }

    /**
     * Builds a clear payload and the chunk holding the position, then sends the payload through
     * PacketDistributor to the players tracking that chunk; the empty array fills the varargs
     * slot.
     */
    private static void sendWorldBlockClear(Object level, Object pos) throws Exception {
        Object payload = newObject("com.fenvedor.ClearBlockPaintPayload",
                new Class[] {cls("net.minecraft.core.BlockPos")},
                pos);
        Object chunk = newObject("net.minecraft.world.level.ChunkPos", new Class[] {cls("net.minecraft.core.BlockPos")}, pos);
        callStatic(
                "net.neoforged.neoforge.network.PacketDistributor",
                "sendToPlayersTrackingChunk",
                new Class[] {
                        cls("net.minecraft.server.level.ServerLevel"),
                        cls("net.minecraft.world.level.ChunkPos"),
                        cls("net.minecraft.network.protocol.common.custom.CustomPacketPayload"),
                        payloadArrayClass()
                },
                level,
                chunk,
                payload,
                emptyPayloadArray());
    }

    /**
     * Expects an event with level, subLevel, subLevelId, sourceAnchor and plotAnchor accessors. If
     * any of the first three is null, or no sub-level block has matching world paint, nothing
     * changes; otherwise every stored sub-level face is blanked.
     */
    public static void beforeWorldPaintToSable(Object blockEvent) {
        try {
            Object level = call(blockEvent, "level");
            Object subLevel = call(blockEvent, "subLevel");
            UUID subLevelId = (UUID) call(blockEvent, "subLevelId");
            if (level == null || subLevel == null || subLevelId == null) {
                return;
            }
            if (!hasCurrentWorldPaint(level, blockEvent, subLevel)) {
                return;
            }
            clearExistingSablePaint(level, subLevel, subLevelId);
        } catch (Throwable throwable) {
            reportOnce("prune", throwable);
        }
    }

    /**
     * Returns true on the first block and direction whose world paint exists at either of two
     * places: the block and face projected through SablePaintTransferEvents, or the plot position
     * shifted by sourceAnchor minus plotAnchor with the face unchanged.
     */
    private static boolean hasCurrentWorldPaint(Object level, Object blockEvent, Object subLevel) throws Exception {
        Object paintedWorldData = callStatic(
                "com.fenvedor.PaintedWorldData",
                "get",
                new Class[] {cls("net.minecraft.server.level.ServerLevel")},
                level);
        Iterable<?> blocks = (Iterable<?>) callTransfer(
                "subLevelBlocks",
                new Class[] {cls("net.minecraft.server.level.ServerLevel"), Object.class},
                level,
                subLevel);
        Object sourceAnchor = call(blockEvent, "sourceAnchor");
        Object plotAnchor = call(blockEvent, "plotAnchor");
        Object anchorOffset = null;
        // With sourceAnchor (100, 64, 100) and plotAnchor (0, 64, 0), the offset is (100, 0, 100),
        // so plot block (2, 65, 3) is also checked at (102, 65, 103). If either anchor is missing,
        // only the projected check runs.
        if (sourceAnchor != null && plotAnchor != null) {
            anchorOffset = call(sourceAnchor, "subtract", cls("net.minecraft.core.Vec3i"), plotAnchor);
        }
        for (Object plotPos : blocks) {
            for (Object face : directionValues()) {
                Object projectedPos = callTransfer(
                        "projectBlockPos",
                        new Class[] {Object.class, cls("net.minecraft.core.BlockPos")},
                        subLevel,
                        plotPos);
                Object projectedFace = callTransfer(
                        "projectFace",
                        new Class[] {Object.class, cls("net.minecraft.core.Direction")},
                        subLevel,
                        face);
                // If either projection yields null, this check is skipped and only the anchor
                // check can match.
                if (projectedPos != null && projectedFace != null && hasPaintFace(paintedWorldData, projectedPos, projectedFace)) {
                    return true;
                }
                if (anchorOffset != null && hasPaintFace(paintedWorldData, call(plotPos, "offset", cls("net.minecraft.core.Vec3i"), anchorOffset), face)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Overwrites every face key returned by copyFaces with the same zero-filled array and sends
     * one payload per face.
     */
    private static void clearExistingSablePaint(
            Object level,
            Object subLevel,
            UUID subLevelId) throws Exception {
        Map<?, ?> faces = (Map<?, ?>) callStatic(
                "com.fenvedor.SablePaintData",
                "copyFaces",
                new Class[] {Object.class, UUID.class},
                subLevel,
                subLevelId);
        if (faces == null || faces.isEmpty()) {
            return;
        }
        // 4096 zeros shared by every setFace call and payload; SableDirectDyeBridge.hasPaint
        // treats a face with no nonzero entry as unpainted.
        int[] blank = new int[4096];
        for (Object paintedFace : faces.keySet()) {
            Object pos = call(paintedFace, "pos");
            Object face = call(paintedFace, "face");
            callStatic(
                    "com.fenvedor.SablePaintData",
                    "setFace",
                    new Class[] {
                            Object.class,
                            cls("net.minecraft.core.BlockPos"),
                            cls("net.minecraft.core.Direction"),
                            int[].class
                    },
                    subLevel,
                    pos,
                    face,
                    blank);
            sendSableFaceClear(level, subLevelId, pos, face, blank);
        }
    }

    /**
     * Any int[] returned by copyFace counts as paint, even one of all zeros; null or any other
     * type counts as none.
     */
    private static boolean hasPaintFace(Object paintedWorldData, Object pos, Object face) throws Exception {
        return call(paintedWorldData, "copyFace", cls("net.minecraft.core.BlockPos"), cls("net.minecraft.core.Direction"), pos, face)
                instanceof int[];
    }

    private static Object[] directionValues() throws Exception {
        return (Object[]) callStatic("net.minecraft.core.Direction", "values", new Class[0]);
    }

    /**
     * Unlike the world clear, this goes to every player in the level rather than only to players
     * tracking the chunk.
     */
    private static void sendSableFaceClear(
            Object level,
            UUID subLevelId,
            Object pos,
            Object face,
            int[] blank) throws Exception {
        Object payload = newObject(
                "com.fenvedor.SablePaintFacePayload",
                new Class[] {
                        UUID.class,
                        cls("net.minecraft.core.BlockPos"),
                        cls("net.minecraft.core.Direction"),
                        int[].class
                },
                subLevelId,
                pos,
                face,
                blank);
        Object players = call(level, "players");
        for (Object player : (Iterable<?>) players) {
            callStatic(
                    "net.neoforged.neoforge.network.PacketDistributor",
                    "sendToPlayer",
                    new Class[] {
                            cls("net.minecraft.server.level.ServerPlayer"),
                            cls("net.minecraft.network.protocol.common.custom.CustomPacketPayload"),
                            payloadArrayClass()
                    },
                    player,
                    payload,
                    emptyPayloadArray());
        }
    }

    /**
     * Invokes a static method of SablePaintTransferEvents through the same cache that callStatic
     * uses.
     */
    private static Object callTransfer(
            String methodName,
            Class<?>[] parameterTypes,
            Object... args) throws Exception {
        return method("com.fenvedor.SablePaintTransferEvents", methodName, parameterTypes).invoke(null, args);
    }

    private static Object callStatic(
            String className,
            String methodName,
            Class<?>[] parameterTypes,
            Object... args) throws Exception {
        return method(className, methodName, parameterTypes).invoke(null, args);
    }

    // The first half of typesAndArgs holds the parameter types, the second half the matching values.
    private static Object call(Object target, String methodName, Object... typesAndArgs) throws Exception {
        // For call(chunk, "getBlockState", blockPos, pos), count is 1, giving types [blockPos] and
        // args [pos]; with an odd length, the last element is dropped.
        int count = typesAndArgs.length / 2;
        Class<?>[] parameterTypes = new Class<?>[count];
        Object[] args = new Object[count];
        for (int index = 0; index < count; index++) {
            parameterTypes[index] = (Class<?>) typesAndArgs[index];
            args[index] = typesAndArgs[index + count];
        }
        // Lookup starts from the runtime class of target, so the method may be declared there, on
        // a superclass, or as a public interface method.
        return method(target.getClass(), methodName, parameterTypes).invoke(target, args);
    }

    private static Object call(Object target, String methodName) throws Exception {
        return method(target.getClass(), methodName, new Class<?>[0]).invoke(target);
    }

    /**
     * getDeclaredConstructor also accepts non-public constructors of the named class.
     */
    private static Object newObject(
            String className,
            Class<?>[] parameterTypes,
            Object... args) throws Exception {
        Constructor<?> constructor = cls(className).getDeclaredConstructor(parameterTypes);
        makeAccessible(constructor);
        return constructor.newInstance(args);
    }

    private static Method method(
            String className,
            String methodName,
            Class<?>[] parameterTypes) throws Exception {
        return method(cls(className), methodName, parameterTypes);
    }

    /**
     * The cache key joins class name, method name and signature, for example
     * net.minecraft.server.level.ServerLevel#getChunkSource(). Declared methods are tried from
     * type upward through its superclasses, which reaches private and protected ones. If none
     * matches, getMethod looks for a public one, including one from an interface, and throws
     * NoSuchMethodException if that also fails.
     */
    private static Method method(
            Class<?> type,
            String methodName,
            Class<?>[] parameterTypes) throws Exception {
        String key = type.getName() + "#" + methodName + signature(parameterTypes);
        Method method = METHODS.get(key);
        if (method != null) {
            return method;
        }

        Class<?> current = type;
        while (current != null) {
            try {
                method = current.getDeclaredMethod(methodName, parameterTypes);
                makeAccessible(method);
                METHODS.put(key, method);
                return method;
            } catch (NoSuchMethodException ignored) {
                current = current.getSuperclass();
            }
        }

        method = type.getMethod(methodName, parameterTypes);
        makeAccessible(method);
        METHODS.put(key, method);
        return method;
    }

    /**
     * Uses the same superclass walk as method but has no public fallback; a field that is not
     * found ends in NoSuchFieldException carrying the cache key.
     */
    private static Field field(Class<?> type, String fieldName) throws Exception {
        String key = type.getName() + "#" + fieldName;
        Field field = FIELDS.get(key);
        if (field != null) {
            return field;
        }
        Class<?> current = type;
        while (current != null) {
            try {
                field = current.getDeclaredField(fieldName);
                makeAccessible(field);
                FIELDS.put(key, field);
                return field;
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchFieldException(key);
    }

    /**
     * Gives "()" for no parameters and "(net.minecraft.core.BlockPos;)" for one BlockPos.
     */
    private static String signature(Class<?>[] parameterTypes) {
        StringBuilder builder = new StringBuilder("(");
        for (Class<?> type : parameterTypes) {
            builder.append(type.getName()).append(';');
        }
        return builder.append(')').toString();
    }

    /**
     * Two threads that miss the cache at once may both load the class and store the same result.
     */
    private static Class<?> cls(String className) throws ClassNotFoundException {
        Class<?> type = CLASSES.get(className);
        if (type != null) {
            return type;
        }
        type = Class.forName(className);
        CLASSES.put(className, type);
        return type;
    }

    /**
     * A refusal to open access is swallowed here; the later invoke or newInstance then raises the
     * error, which reaches the caller's catch and reportOnce.
     */
    private static void makeAccessible(AccessibleObject object) {
        try {
            object.setAccessible(true);
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * The send methods' varargs parameter is a CustomPacketPayload array, so the exact array class
     * is needed for the method lookup.
     */
    private static Class<?> payloadArrayClass() throws ClassNotFoundException {
        return emptyPayloadArray().getClass();
    }

    /**
     * Creates a new zero-length array on each call.
     */
    private static Object emptyPayloadArray() throws ClassNotFoundException {
        Class<?> payloadType = cls("net.minecraft.network.protocol.common.custom.CustomPacketPayload");
        return Array.newInstance(payloadType, 0);
    }

    /**
     * A failure that repeats every tick with the same stage, type and message is printed only the
     * first time.
     */
    private static void reportOnce(String stage, Throwable throwable) {
        String key = stage + ":" + throwable.getClass().getName() + ":" + throwable.getMessage();
        if (REPORTED_ERRORS.add(key)) {
            System.err.println("[Pixel Painter] Sable assembly paint prune failed during " + stage + ": " + throwable);
        }
    }
}
