/*
 * Each tick, looks for painted world block faces that now sit inside a Sable sub-level and moves
 * that paint onto the sub-level's own faces. tick walks the level's sub-levels and keeps a
 * per-sub-level State. Every second call for a sub-level, findMappings inverts its pose to match
 * painted world faces to local faces that have a solid block behind them. importMappings then
 * reshapes the pixels, wipes the sub-level's current paint, writes the new faces and sends them to
 * players. After a successful recovery, scanning pauses until none of the recovered positions
 * holds a block.
 */
package com.fenvedor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class SableUnqueuedAssemblyPaintRecovery {
    /**
     * Calls to tick between scans of one sub-level: a fresh State skips at scanDelay 1, scans at 2
     * and resets to 0, so it scans on every second call.
     */
    private static final int SCAN_INTERVAL_TICKS = 2;

    /**
     * Per-level map from sub-level id to State; weak keys let an unloaded level be collected, and
     * the inner HashMap has no locking of its own.
     */
    private static final Map<Object, Map<UUID, State>> STATES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Set<Object> REPORTED_LEVELS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    /**
     * Entries are never removed, so each phase, exception class and message combination prints at
     * most once per JVM run.
     */
    private static final Set<String> REPORTED_ERRORS = ConcurrentHashMap.newKeySet();

    private SableUnqueuedAssemblyPaintRecovery() {
    }

    /**
     * In practice the level must be a ServerLevel, because findMappings passes it to
     * PaintedWorldData.get(ServerLevel); any other level fails there and is reported under "map".
     * One try covers the whole body, so a failure partway through also skips the pruning at the
     * end.
     */
    public static void tick(Object level) {
        try {
            Object values = callStatic("com.fenvedor.SablePaintHelper", "allSubLevels",
                    new Class[]{cls("net.minecraft.world.level.Level")}, level);
            if (!(values instanceof Iterable<?> subLevels)) {
                return;
            }
            Map<UUID, State> states = STATES.computeIfAbsent(level, ignored -> new HashMap<>());
            Set<UUID> present = new HashSet<>();
            for (Object subLevel : subLevels) {
                if (subLevel == null) {
                    continue;
                }
                UUID id = subLevelId(subLevel);
                if (id == null) {
                    continue;
                }
                present.add(id);
                State state = states.get(id);
                // A State is bound to one sub-level object by identity; if the id now maps to a
                // different object, the old counters and positions are discarded.
                if (state == null || state.subLevel != subLevel) {
                    state = new State(subLevel);
                    states.put(id, state);
                }

                // While active, the sub-level is left alone as long as any recovered local
                // position still holds a non-air block; once none do, or the check fails, the
                // State resets and scanning resumes.
                if (state.active) {
                    if (hasAnyEmbeddedBlock(level, subLevel, state.localPositions)) {
                        continue;
                    }
                    state.active = false;
                    state.localPositions.clear();
                    state.scanDelay = 0;
                }
                state.scanDelay++;
                if (state.scanDelay < SCAN_INTERVAL_TICKS) {
                    continue;
                }
                state.scanDelay = 0;

                List<Mapping> mappings = findMappings(level, subLevel);
                if (mappings.isEmpty()) {
                    continue;
                }
                // Only a non-empty result marks the State active; otherwise it stays idle and the
                // next scan tries again.
                List<Object> recovered = importMappings(level, subLevel, id, mappings);
                if (!recovered.isEmpty()) {
                    state.active = true;
                    state.localPositions.clear();
                    state.localPositions.addAll(recovered);
                    Mapping first = mappings.get(0);
                    System.out.println("[FenveDor] recovered " + recovered.size() + " world-painted Sable faces for "
                            + id + " first=" + first.worldPos + "/" + first.worldFace + " -> " + first.localPos + "/" + first.localFace);
                }
            }
            // Printed once per level, the first time a sub-level with an id is seen there.
            if (!present.isEmpty() && REPORTED_LEVELS.add(level)) {
                System.out.println("[FenveDor] direct Sable recovery sees " + present.size() + " server sublevels");
            }
            // Drops States of sub-levels not listed this tick, then the level's entry if none
            // remain.
            states.keySet().retainAll(present);
            if (states.isEmpty()) {
                STATES.remove(level);
            }
        } catch (Throwable throwable) {
            reportOnce("tick", throwable);
        }
    }

    /**
     * Returns an empty list when the pose or block getter is null, the world data has no faces, or
     * anything fails.
     */
    private static List<Mapping> findMappings(Object level, Object subLevel) {
        try {
            Object pose = callStatic("com.fenvedor.SablePaintHelper", "fenveDor$logicalPose",
                    new Class[]{Object.class}, subLevel);
            if (pose == null) {
                return List.of();
            }
            Object getter = paintBlockGetter(level, subLevel);
            if (getter == null) {
                return List.of();
            }
            Object data = callStatic("com.fenvedor.PaintedWorldData", "get",
                    new Class[]{cls("net.minecraft.server.level.ServerLevel")}, level);
            List<Map.Entry<?, ?>> faces = worldFaces(data);
            if (faces.isEmpty()) {
                return List.of();
            }
            Map<String, Mapping> mappings = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : faces) {
                Object worldFace = entry.getKey();
                Object paintedFace = entry.getValue();
                Object worldPos = call(worldFace, "pos");
                Object face = call(worldFace, "face");
                Object values = call(paintedFace, "copyPixels");
                if (!(values instanceof int[] pixels) || !hasPaint(pixels)) {
                    continue;
                }
                Object localPos = inverseBlockPos(pose, worldPos);
                Object localFace = inverseFace(pose, face);
                if (localPos == null || localFace == null || !hasEmbeddedBlock(getter, subLevel, localPos)) {
                    continue;
                }
                // Keyed by local position and face, so putIfAbsent keeps the first world face
                // found for a target; two world faces that both invert to (2,64,-3)/UP give one
                // mapping, from whichever the world data listed first.
                String key = localPos + "/" + localFace;
                mappings.putIfAbsent(key, new Mapping(worldPos, face, localPos, localFace, pixels.clone()));
            }
            return new ArrayList<>(mappings.values());
        } catch (Throwable throwable) {
            reportOnce("map", throwable);
            return List.of();
        }
    }

    private static List<Object> importMappings(Object level, Object subLevel, UUID id, List<Mapping> mappings) {
        try {
            // Pixels are transformed for every mapping before anything changes, so a batch with no
            // paint left returns early without wiping the sub-level's existing faces.
            List<Prepared> prepared = new ArrayList<>();
            for (Mapping mapping : mappings) {
                int[] pixels = transformPixels(level, subLevel, mapping);
                if (pixels != null && hasPaint(pixels)) {
                    prepared.add(new Prepared(mapping, pixels));
                }
            }
            if (prepared.isEmpty()) {
                return List.of();
            }
            // Existing sub-level paint is cleared first, so afterwards the sub-level holds only
            // the recovered faces.
            clearExistingSablePaint(level, subLevel, id);

            List<Object> imported = new ArrayList<>();
            Class<?> posClass = cls("net.minecraft.core.BlockPos");
            Class<?> directionClass = cls("net.minecraft.core.Direction");
            for (Prepared item : prepared) {
                Object result = callStatic("com.fenvedor.SablePaintData", "setFace",
                        new Class[]{Object.class, posClass, directionClass, int[].class},
                        subLevel, item.mapping.localPos, item.mapping.localFace, item.pixels);
                if (!Boolean.TRUE.equals(result) && !hasPaint(item.pixels)) {
                    continue;
                }
                sendSableFace(level, id, item.mapping.localPos, item.mapping.localFace, item.pixels);
                if (!imported.contains(item.mapping.localPos)) {
                    imported.add(item.mapping.localPos);
                }
            }
            return imported;
        } catch (Throwable throwable) {
            reportOnce("import", throwable);
            return List.of();
        }
    }

    /**
     * Writes and broadcasts a zero-filled array to each face the sub-level currently has paint on;
     * no map or an empty one means nothing to clear.
     */
    private static void clearExistingSablePaint(Object level, Object subLevel, UUID id) throws Exception {
        Object existing = callStatic("com.fenvedor.SablePaintData", "copyFaces",
                new Class[]{Object.class, UUID.class}, subLevel, id);
        if (!(existing instanceof Map<?, ?> faces) || faces.isEmpty()) {
            return;
        }
        Class<?> posClass = cls("net.minecraft.core.BlockPos");
        Class<?> directionClass = cls("net.minecraft.core.Direction");
        int[] empty = new int[16 * 16 * 16];
        // Iterates a snapshot of the keys, so the setFace calls below cannot disturb the loop.
        for (Object faceKey : new ArrayList<>(faces.keySet())) {
            Object pos = call(faceKey, "pos");
            Object face = call(faceKey, "face");
            callStatic("com.fenvedor.SablePaintData", "setFace",
                    new Class[]{Object.class, posClass, directionClass, int[].class},
                    subLevel, pos, face, empty);
            sendSableFace(level, id, pos, face, empty);
        }
    }

    /**
     * Reshapes pixels from the world face's layout to the local face's via transformPixelsToSable,
     * passing local position and face before world ones; a non-int[] result or any failure falls
     * back to a clone of the mapping's pixels.
     */
    private static int[] transformPixels(Object level, Object subLevel, Mapping mapping) {
        try {
            Object values = callTransfer("transformPixelsToSable",
                    new Class[]{cls("net.minecraft.server.level.ServerLevel"), Object.class, cls("net.minecraft.core.BlockPos"),
                            cls("net.minecraft.core.Direction"), cls("net.minecraft.core.BlockPos"), cls("net.minecraft.core.Direction"),
                            int[].class},
                    level, subLevel, mapping.localPos, mapping.localFace, mapping.worldPos, mapping.worldFace, mapping.pixels);
            return values instanceof int[] pixels ? pixels : mapping.pixels.clone();
        } catch (Throwable throwable) {
            return mapping.pixels.clone();
        }
    }

    /**
     * Empty input, a null block getter and any error all give false, which tick treats as every
     * recovered block being gone.
     */
    private static boolean hasAnyEmbeddedBlock(Object level, Object subLevel, List<Object> positions) {
        if (positions.isEmpty()) {
            return false;
        }
        try {
            Object getter = paintBlockGetter(level, subLevel);
            if (getter == null) {
                return false;
            }
            for (Object pos : positions) {
                if (hasEmbeddedBlock(getter, subLevel, pos)) {
                    return true;
                }
            }
            return false;
        } catch (Throwable throwable) {
            reportOnce("occupancy", throwable);
            return false;
        }
    }

    private static Object paintBlockGetter(Object level, Object subLevel) throws Exception {
        return callStatic("com.fenvedor.SablePaintHelper", "paintBlockGetter",
                new Class[]{Object.class, cls("net.minecraft.world.level.Level")}, subLevel, level);
    }

    /**
     * Local positions pass through centeredBlockPos before the lookup; any isAir result other than
     * Boolean.TRUE, including null, counts as a block.
     */
    private static boolean hasEmbeddedBlock(Object getter, Object subLevel, Object localPos) throws Exception {
        Class<?> posClass = cls("net.minecraft.core.BlockPos");
        Object centered = callStatic("com.fenvedor.SablePaintHelper", "centeredBlockPos",
                new Class[]{Object.class, posClass}, subLevel, localPos);
        Object state = call(getter, "getBlockState", new Class[]{posClass}, centered);
        return !Boolean.TRUE.equals(call(state, "isAir"));
    }

    /**
     * Maps the block's centre, not its corner, then floors with BlockPos.containing: world
     * (10,64,-3) has centre (10.5,64.5,-2.5), and a pose moving that to (2.5,64.5,-2.5) gives
     * local (2,64,-3). Starting from the centre keeps small rotation or rounding error from
     * landing in a neighbouring block.
     */
    private static Object inverseBlockPos(Object pose, Object worldPos) throws Exception {
        Class<?> vec3Class = cls("net.minecraft.world.phys.Vec3");
        Object worldCenter = callStatic("net.minecraft.world.phys.Vec3", "atCenterOf",
                new Class[]{cls("net.minecraft.core.Vec3i")}, worldPos);
        Object localCenter = callStatic("com.fenvedor.SablePaintHelper", "transformPosition",
                new Class[]{Object.class, vec3Class, boolean.class}, pose, worldCenter, true);
        if (localCenter == null) {
            return null;
        }
        return callStatic("net.minecraft.core.BlockPos", "containing",
                new Class[]{cls("net.minecraft.core.Position")}, localCenter);
    }

    /**
     * Transforms the face's unit normal and snaps it to the nearest Direction, so a local vector
     * of (0.02, 0.99, 0) gives UP; a null transform gives null, which findMappings skips.
     */
    private static Object inverseFace(Object pose, Object face) throws Exception {
        Object worldNormal = call(face, "getNormal");
        Class<?> vec3Class = cls("net.minecraft.world.phys.Vec3");
        Object worldVec = callStatic("net.minecraft.world.phys.Vec3", "atLowerCornerOf",
                new Class[]{cls("net.minecraft.core.Vec3i")}, worldNormal);
        Object localVec = callStatic("com.fenvedor.SablePaintHelper", "transformNormal",
                new Class[]{Object.class, vec3Class, boolean.class}, pose, worldVec, true);
        if (localVec == null) {
            return null;
        }
        double x = doubleField(localVec, "x");
        double y = doubleField(localVec, "y");
        double z = doubleField(localVec, "z");
        return callStatic("net.minecraft.core.Direction", "getNearest",
                new Class[]{float.class, float.class, float.class}, (float) x, (float) y, (float) z);
    }

    /**
     * Reads the field named faces declared on the data's own runtime class, not a superclass; null
     * data or no such field throws, and a non-map or empty value gives an empty list.
     */
    private static List<Map.Entry<?, ?>> worldFaces(Object data) throws Exception {
        Field field = data.getClass().getDeclaredField("faces");
        field.setAccessible(true);
        Object value = field.get(data);
        if (!(value instanceof Map<?, ?> faces) || faces.isEmpty()) {
            return List.of();
        }
        return new ArrayList<>(faces.entrySet());
    }

    private static void sendSableFace(Object level, UUID id, Object localPos, Object face, int[] pixels) {
        try {
            callStatic("com.fenvedor.SableWorldPaintImporter", "sendSableFace",
                    new Class[]{Object.class, Object.class, Object.class, Object.class, int[].class},
                    level, id, localPos, face, pixels);
        } catch (Throwable throwable) {
            reportOnce("packet", throwable);
        }
    }

    /**
     * True when at least one pixel is non-zero; null and empty arrays count as unpainted.
     */
    private static boolean hasPaint(int[] pixels) {
        if (pixels == null) {
            return false;
        }
        for (int pixel : pixels) {
            if (pixel != 0) {
                return true;
            }
        }
        return false;
    }

    private static UUID subLevelId(Object subLevel) throws Exception {
        Object id = callStatic("com.fenvedor.SablePaintHelper", "subLevelId", new Class[]{Object.class}, subLevel);
        return id instanceof UUID value ? value : null;
    }

    private static double doubleField(Object value, String name) throws Exception {
        return value.getClass().getField(name).getDouble(value);
    }

    /**
     * Static methods are found by getDeclaredMethod, so private ones work, but parameter types
     * must match the declaration exactly.
     */
    private static Object callTransfer(String name, Class<?>[] types, Object... args) throws Exception {
        Class<?> type = Class.forName("com.fenvedor.SablePaintTransferEvents");
        Method method = type.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    private static Object callStatic(String className, String name, Class<?>[] types, Object... args) throws Exception {
        Class<?> type = Class.forName(className);
        Method method = type.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    private static Object call(Object target, String name) throws Exception {
        return call(target, name, new Class[0]);
    }

    /**
     * Searches declared methods, private included, up the superclass chain, then tries getMethod,
     * which also reaches public methods declared only on an interface; if neither matches,
     * NoSuchMethodException is thrown.
     */
    private static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Method method = type.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (NoSuchMethodException ignored) {
                type = type.getSuperclass();
            }
        }
        Method method = target.getClass().getMethod(name, types);
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    private static Class<?> cls(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    private static void reportOnce(String phase, Throwable throwable) {
        String key = phase + ":" + throwable.getClass().getName() + ":" + throwable.getMessage();
        if (REPORTED_ERRORS.add(key)) {
            System.err.println("[FenveDor] direct Sable assembly recovery failed during " + phase + ": " + throwable);
        }
    }

    /**
     * Progress for one sub-level: its object, the local positions last recovered, whether tick is
     * waiting on them, and the count toward the next scan.
     */
    private static final class State {
        private final Object subLevel;
        private final List<Object> localPositions = new ArrayList<>();
        private boolean active;
        private int scanDelay;

        private State(Object subLevel) {
            this.subLevel = subLevel;
        }
    }

    /**
     * A painted world face paired with the local position and face it inverts to, plus its own
     * copy of the pixels.
     */
    private static final class Mapping {
        private final Object worldPos;
        private final Object worldFace;
        private final Object localPos;
        private final Object localFace;
        private final int[] pixels;

        private Mapping(Object worldPos, Object worldFace, Object localPos, Object localFace, int[] pixels) {
            this.worldPos = worldPos;
            this.worldFace = worldFace;
            this.localPos = localPos;
            this.localFace = localFace;
            this.pixels = pixels;
        }
    }

    private static final class Prepared {
        private final Mapping mapping;
        private final int[] pixels;

        private Prepared(Mapping mapping, int[] pixels) {
            this.mapping = mapping;
            this.pixels = pixels;
        }
    }
}
