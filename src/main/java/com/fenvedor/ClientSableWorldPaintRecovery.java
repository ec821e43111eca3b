/*
 * Runs on each client tick entirely through reflection, finding the current client level and its
 * Sable sub-levels and keeping one State per sub-level UUID per level. Every second tick for a
 * sub-level, world-store faces that still hold paint and whose block center maps through the
 * sub-level's inverse pose onto a non-air block are copied into the Sable store under that
 * sub-level's id, and that id's other Sable faces are blanked. Sub-levels whose tracked blocks all
 * read as air in the level, or that stop appearing, have their Sable faces removed. Failures are
 * caught and logged once per distinct error, so they do not escape tick.
 */
package com.fenvedor;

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

/**
 * Client-only recovery path that projects world paint pixels onto matching faces of
 * Sable sub-levels. This keeps the world-paint cache intact while feeding the projected
 * pixels into the Sable paint store.
 */
public final class ClientSableWorldPaintRecovery {
    /**
     * While false, tick does nothing at all.
     */
    private static volatile boolean ENABLED = true;
    /**
     * Per-level sub-level states; weak keys let a level that is no longer referenced elsewhere
     * lose its entry, and the synchronized wrapper guards individual map calls.
     */
    private static final Map<Object, Map<UUID, State>> STATES = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Markers of errors already logged, so each distinct stage, error class and message is printed
     * once.
     */
    private static final Set<String> REPORTED_ERRORS = ConcurrentHashMap.newKeySet();
    /**
     * Identity hash codes of levels already described in the log by reportLevel.
     */
    private static final Set<Integer> REPORTED_LEVELS = ConcurrentHashMap.newKeySet();
    /**
     * A new State starts with scanDelay 0: the first tick raises it to 1 and skips, the second
     * raises it to 2, scans and resets it, so scans run every second tick.
     */
    private static final int SCAN_INTERVAL_TICKS = 2;
    /**
     * Set on the first tick that passes the enabled check, so the entry message prints once.
     */
    private static volatile boolean REPORTED_TICK = false;

    private ClientSableWorldPaintRecovery() {
    }

    public static void tick() {
        if (!ENABLED) return;
        try {
            if (!REPORTED_TICK) {
                REPORTED_TICK = true;
                System.out.println("[FenveDor] client Sable recovery tick entered");
            }
            // getField in field only finds public fields, so the client's level must be a public
            // field.
            Object minecraft = callStatic("net.minecraft.client.Minecraft", "getInstance");
            Object level = field(minecraft, "level");
            if (level == null) return;

            Object subLevels = callStatic("com.fenvedor.SablePaintHelper", "allSubLevels",
                    new Class<?>[]{cls("net.minecraft.world.level.Level")}, level);
            // A result that is not an Iterable is logged once with -1 counts and ends this tick.
            if (!(subLevels instanceof Iterable<?> iterable)) {
                reportLevel(level, -1, -1);
                return;
            }

            // Null sub-levels are dropped first so the logged count covers only real ones.
            List<Object> activeSubLevels = new ArrayList<>();
            for (Object subLevel : iterable) {
                if (subLevel != null) activeSubLevels.add(subLevel);
            }

            int worldFaceCount = countClientWorldFaces();
            reportLevel(level, activeSubLevels.size(), worldFaceCount);

            // States are kept per level, so a different level object starts with an empty map.
            Map<UUID, State> byId = STATES.computeIfAbsent(level, unused -> new HashMap<>());
            Set<UUID> activeIds = new HashSet<>();
            for (Object subLevel : activeSubLevels) {
                if (subLevel == null) continue;
                UUID id = subLevelId(subLevel);
                // Without a UUID the sub-level cannot be keyed; it is skipped and not marked as
                // seen.
                if (id == null) continue;
                activeIds.add(id);

                State state = byId.computeIfAbsent(id, ignored -> new State(subLevel));
                // A different object under the same id, compared by identity, replaces the state,
                // which resets active, the tracked positions and the scan delay.
                if (state.subLevel != subLevel) {
                    state = new State(subLevel);
                    byId.put(id, state);
                }

                // Runs on every tick, not only scan ticks: once projected faces exist, they are
                // dropped when none of their recorded local positions holds a non-air block in the
                // level.
                if (state.active && !hasAnyEmbeddedBlock(level, subLevel, state.localPositions)) {
                    callStatic("com.fenvedor.ClientSablePaintStore", "removeSubLevel",
                            new Class<?>[]{UUID.class}, id);
                    state.active = false;
                    state.localPositions.clear();
                }

                state.scanDelay++;
                // Ticks between scans still performed the removal check above but skip the mapping
                // work.
                if (state.scanDelay < SCAN_INTERVAL_TICKS) continue;
                state.scanDelay = 0;

                // Mappings are rebuilt from the whole world store on each scan, so a change in
                // pose changes which world faces land on the sub-level.
                List<Mapping> mappings = findMappings(level, subLevel);
                if (!mappings.isEmpty()) {
                    List<Object> localPositions = applyMappings(id, mappings);
                    // Only a non-empty result marks the state active and replaces its tracked
                    // positions; the continue below skips the fallback check whenever any mapping
                    // was found.
                    if (!localPositions.isEmpty()) {
                        state.active = true;
                        state.localPositions.clear();
                        state.localPositions.addAll(localPositions);
                        System.out.println("[FenveDor] client projected " + localPositions.size()
                                + " world-painted Sable faces for " + id);
                    }
                    continue;
                }

                // No mapping this scan: Sable faces still cached under this id while the state is
                // inactive are dropped once none of their positions reads as non-air in the level.
                if (!state.active && hasCachedSableFaces(id)
                        && !hasAnyEmbeddedBlock(level, subLevel, cachedPositions(id))) {
                    callStatic("com.fenvedor.ClientSablePaintStore", "removeSubLevel",
                            new Class<?>[]{UUID.class}, id);
                }
            }

            // Iterates a copy of the ids so byId can be changed inside the loop; each tracked id
            // not seen this tick loses its Sable faces and its state.
            for (UUID id : new HashSet<>(byId.keySet())) {
                if (!activeIds.contains(id)) {
                    callStatic("com.fenvedor.ClientSablePaintStore", "removeSubLevel",
                            new Class<?>[]{UUID.class}, id);
                    byId.remove(id);
                }
            }
            // An empty per-level map is removed so the level's entry does not stay behind.
            if (byId.isEmpty()) STATES.remove(level);
        } catch (Throwable error) {
            // Catching Throwable also covers exceptions thrown inside reflectively invoked
            // methods, which arrive wrapped in InvocationTargetException; the next tick simply
            // tries again.
            reportOnce("tick", error);
        }
    }

    private static void reportLevel(Object level, int subLevelCount, int worldFaceCount) {
        // Logs the level class and counts once per level identity; -1 counts mean the sub-level
        // list or the world snapshot could not be read.
        int key = System.identityHashCode(level);
        if (REPORTED_LEVELS.add(key)) {
            System.out.println("[FenveDor] client Sable recovery level=" + level.getClass().getName()
                    + " sublevels=" + subLevelCount + " worldFaces=" + worldFaceCount);
        }
    }

    /**
     * Counts world faces that have at least one non-zero pixel, for the log only; any failure is
     * reported under "diagnostics" and gives -1.
     */
    private static int countClientWorldFaces() {
        try {
            Object snapshot = callStatic("com.fenvedor.ClientPaintStore", "snapshot");
            if (!(snapshot instanceof Iterable<?> iterable)) return -1;
            int count = 0;
            for (Object entry : iterable) {
                Object paint = call(((Map.Entry<?, ?>) entry).getValue(), "copyPixels");
                if (paint instanceof int[] pixels && hasPaint(pixels)) count++;
            }
            return count;
        } catch (Throwable error) {
            reportOnce("diagnostics", error);
            return -1;
        }
    }

    /**
     * Builds one Mapping per distinct local position and face from world faces that hold paint and
     * land on a non-air block of the sub-level; any failure gives an empty list.
     */
    private static List<Mapping> findMappings(Object level, Object subLevel) {
        try {
            Object pose = callStatic("com.fenvedor.SablePaintHelper", "fenveDor$logicalPose",
                    new Class<?>[]{Object.class}, subLevel);
            Object paintGetter = callStatic("com.fenvedor.SablePaintHelper", "paintBlockGetter",
                    new Class<?>[]{Object.class, cls("net.minecraft.world.level.Level")}, subLevel, level);
            // Without a pose or a block getter nothing can be projected, so this scan yields no
            // mappings.
            if (pose == null || paintGetter == null) return List.of();

            Object snapshot = callStatic("com.fenvedor.ClientPaintStore", "snapshot");
            if (!(snapshot instanceof Iterable<?> iterable)) return List.of();

            Map<String, Mapping> out = new LinkedHashMap<>();
            for (Object entry : iterable) {
                Object worldKey = ((Map.Entry<?, ?>) entry).getKey();
                Object paint = call(((Map.Entry<?, ?>) entry).getValue(), "copyPixels");
                if (!(paint instanceof int[] pixels) || !hasPaint(pixels)) continue;

                Object worldPos = call(worldKey, "pos");
                Object worldFace = call(worldKey, "face");
                // Position and face are mapped separately; if either comes back null, the world
                // face is skipped.
                Object localPos = inverseBlockPos(pose, worldPos);
                Object localFace = inverseFace(pose, worldFace);
                if (localPos == null || localFace == null) continue;
                // Keeps only faces whose local block is non-air when read through the sub-level's
                // paint block getter.
                if (!hasEmbeddedBlock(paintGetter, subLevel, localPos)) continue;

                // Keys use the toString forms of position and face; putIfAbsent keeps the first
                // world face, in snapshot order, that maps to a given local face.
                String key = localPos + "/" + localFace;
                out.putIfAbsent(key, new Mapping(worldPos, worldFace, localPos, localFace, pixels.clone()));
            }
            return new ArrayList<>(out.values());
        } catch (Throwable error) {
            reportOnce("map", error);
            return List.of();
        }
    }

    /**
     * Writes every mapping into the Sable store, then blanks each cached face of this sub-level
     * that no mapping covers, matching faces by the same string key form as findMappings;
     * exceptions pass up to tick.
     */
    private static List<Object> applyMappings(UUID id, List<Mapping> mappings) throws Exception {
        Set<String> mappedKeys = new HashSet<>();
        List<Object> localPositions = new ArrayList<>();
        for (Mapping mapping : mappings) {
            mappedKeys.add(mapping.localPos + "/" + mapping.localFace);
            applyFace(id, mapping.localPos, mapping.localFace, mapping.pixels);
            // List.contains keeps the returned positions distinct by equals, in first-seen order.
            if (!localPositions.contains(mapping.localPos)) localPositions.add(mapping.localPos);
        }

        // Clear cached faces of this sub-level that no longer have a world-paint source.
        Object cached = callStatic("com.fenvedor.ClientSablePaintStore", "snapshot");
        if (cached instanceof Iterable<?> iterable) {
            // A 4096-entry array of zeros is sent as the pixel data for each stale face.
            int[] empty = new int[4096];
            for (Object entry : iterable) {
                Object key = ((Map.Entry<?, ?>) entry).getKey();
                if (!id.equals(call(key, "subLevelId"))) continue;
                String localKey = call(key, "pos") + "/" + call(key, "face");
                if (mappedKeys.contains(localKey)) continue;
                applyFace(id, call(key, "pos"), call(key, "face"), empty);
            }
        }
        for (Mapping mapping : mappings) {
            applyFace(id, mapping.localPos, mapping.localFace, mapping.pixels);
        }
        return localPositions;
    }

    /**
     * Builds a SablePaintFacePayload through its public four-argument constructor and passes it to
     * ClientSablePaintStore.apply.
     */
    private static void applyFace(UUID id, Object localPos, Object localFace, int[] pixels) throws Exception {
        Object payload = cls("com.fenvedor.SablePaintFacePayload")
                .getConstructor(UUID.class, cls("net.minecraft.core.BlockPos"), cls("net.minecraft.core.Direction"), int[].class)
                .newInstance(id, localPos, localFace, pixels);
        callStatic("com.fenvedor.ClientSablePaintStore", "apply",
                new Class<?>[]{cls("com.fenvedor.SablePaintFacePayload")}, payload);
    }

    /**
     * Returns true at the first Sable entry with this id; otherwise scans the whole snapshot.
     */
    private static boolean hasCachedSableFaces(UUID id) throws Exception {
        Object snapshot = callStatic("com.fenvedor.ClientSablePaintStore", "snapshot");
        if (!(snapshot instanceof Iterable<?> iterable)) return false;
        for (Object entry : iterable) {
            if (id.equals(call(((Map.Entry<?, ?>) entry).getKey(), "subLevelId"))) return true;
        }
        return false;
    }

    /**
     * Distinct local positions of this id's cached Sable faces, in snapshot order.
     */
    private static List<Object> cachedPositions(UUID id) throws Exception {
        List<Object> out = new ArrayList<>();
        Object snapshot = callStatic("com.fenvedor.ClientSablePaintStore", "snapshot");
        if (!(snapshot instanceof Iterable<?> iterable)) return out;
        for (Object entry : iterable) {
            Object key = ((Map.Entry<?, ?>) entry).getKey();
            if (!id.equals(call(key, "subLevelId"))) continue;
            Object pos = call(key, "pos");
            if (!out.contains(pos)) out.add(pos);
        }
        return out;
    }

    /**
     * Converts each local position to a level position with centeredBlockPos and reads that block
     * from the level; true at the first non-air state, false for an empty list or when every
     * position is air.
     */
    private static boolean hasAnyEmbeddedBlock(Object level, Object subLevel, List<Object> localPositions) throws Exception {
        if (localPositions.isEmpty()) return false;
        Class<?> blockPosClass = cls("net.minecraft.core.BlockPos");
        for (Object localPos : localPositions) {
            Object pos = callStatic("com.fenvedor.SablePaintHelper", "centeredBlockPos",
                    new Class<?>[]{Object.class, blockPosClass}, subLevel, localPos);
            Object state = call(level, "getBlockState", new Class<?>[]{blockPosClass}, pos);
            // Boolean.TRUE.equals treats a null or non-Boolean isAir result as not air.
            if (!Boolean.TRUE.equals(call(state, "isAir"))) return true;
        }
        return false;
    }

    /**
     * Maps the world block's center through the pose with the inverse flag set and takes the block
     * containing the result; using the center keeps the point off block boundaries.
     */
    private static Object inverseBlockPos(Object pose, Object worldPos) throws Exception {
        Class<?> vec3 = cls("net.minecraft.world.phys.Vec3");
        Object worldVec = callStatic("net.minecraft.world.phys.Vec3", "atCenterOf",
                new Class<?>[]{cls("net.minecraft.core.Vec3i")}, worldPos);
        Object localVec = callStatic("com.fenvedor.SablePaintHelper", "transformPosition",
                new Class<?>[]{Object.class, vec3, boolean.class}, pose, worldVec, true);
        if (localVec == null) return null;
        return callStatic("net.minecraft.core.BlockPos", "containing",
                new Class<?>[]{cls("net.minecraft.core.Position")}, localVec);
    }

    /**
     * Turns the face's integer normal into a vector, transforms it with the inverse pose and snaps
     * the result to the nearest Direction, so a normal that is not axis-aligned still gives one
     * face.
     */
    private static Object inverseFace(Object pose, Object worldFace) throws Exception {
        Object worldNormal = call(worldFace, "getNormal");
        Class<?> vec3 = cls("net.minecraft.world.phys.Vec3");
        Object worldVec = callStatic("net.minecraft.world.phys.Vec3", "atLowerCornerOf",
                new Class<?>[]{cls("net.minecraft.core.Vec3i")}, worldNormal);
        Object localVec = callStatic("com.fenvedor.SablePaintHelper", "transformNormal",
                new Class<?>[]{Object.class, vec3, boolean.class}, pose, worldVec, true);
        if (localVec == null) return null;
        // getNearest takes floats, so the vector's double components are narrowed.
        return callStatic("net.minecraft.core.Direction", "getNearest",
                new Class<?>[]{float.class, float.class, float.class},
                (float) doubleField(localVec, "x"),
                (float) doubleField(localVec, "y"),
                (float) doubleField(localVec, "z"));
    }

    private static Object paintBlockGetter(Object level, Object subLevel) throws Exception {
        return callStatic("com.fenvedor.SablePaintHelper", "paintBlockGetter",
                new Class<?>[]{Object.class, cls("net.minecraft.world.level.Level")}, subLevel, level);
    }

    /**
     * Unlike hasAnyEmbeddedBlock, reads the block through the sub-level's paint block getter
     * rather than from the level.
     */
    private static boolean hasEmbeddedBlock(Object paintGetter, Object subLevel, Object localPos) throws Exception {
        Class<?> blockPosClass = cls("net.minecraft.core.BlockPos");
        Object pos = callStatic("com.fenvedor.SablePaintHelper", "centeredBlockPos",
                new Class<?>[]{Object.class, blockPosClass}, subLevel, localPos);
        Object state = call(paintGetter, "getBlockState", new Class<?>[]{blockPosClass}, pos);
        return !Boolean.TRUE.equals(call(state, "isAir"));
    }

    private static UUID subLevelId(Object subLevel) throws Exception {
        Object id = callStatic("com.fenvedor.SablePaintHelper", "subLevelId",
                new Class<?>[]{Object.class}, subLevel);
        // Any non-UUID result, including null, becomes null so the caller skips the sub-level.
        return id instanceof UUID uuid ? uuid : null;
    }

    private static double doubleField(Object vec, String name) throws Exception {
        return vec.getClass().getField(name).getDouble(vec);
    }

    private static Object field(Object target, String name) throws Exception {
        // getField only finds public fields, declared or inherited; any other name throws
        // NoSuchFieldException.
        return target.getClass().getField(name).get(target);
    }

    /**
     * Null or all-zero pixel arrays count as unpainted.
     */
    private static boolean hasPaint(int[] pixels) {
        if (pixels == null) return false;
        for (int argb : pixels) {
            if (argb != 0) return true;
        }
        return false;
    }

    private static Object callStatic(String className, String name) throws Exception {
        return callStatic(className, name, new Class<?>[0]);
    }

    /**
     * getDeclaredMethod finds a method of any visibility declared on the named class itself, not
     * an inherited one; it is opened with setAccessible and invoked with no receiver.
     */
    private static Object callStatic(String className, String name, Class<?>[] paramTypes, Object... args) throws Exception {
        Method method = Class.forName(className).getDeclaredMethod(name, paramTypes);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    private static Object call(Object target, String name) throws Exception {
        return call(target, name, new Class<?>[0]);
    }

    /**
     * Walks up from the runtime class to find a declared method of any visibility; if no class in
     * the chain declares it, falls back to a public method, such as one from an interface, and
     * throws NoSuchMethodException if that is absent too.
     */
    private static Object call(Object target, String name, Class<?>[] paramTypes, Object... args) throws Exception {
        Class<?> c = target.getClass();
        while (c != null) {
            try {
                Method m = c.getDeclaredMethod(name, paramTypes);
                m.setAccessible(true);
                return m.invoke(target, args);
            } catch (NoSuchMethodException ignored) {
                c = c.getSuperclass();
            }
        }
        Method m = target.getClass().getMethod(name, paramTypes);
        m.setAccessible(true);
        return m.invoke(target, args);
    }

    private static Class<?> cls(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    private static void reportOnce(String key, Throwable error) {
        // The marker joins stage, error class and message, so the same error in another stage, or
        // with a different message, is printed again.
        String marker = key + ":" + error.getClass().getName() + ":" + error.getMessage();
        if (REPORTED_ERRORS.add(marker)) {
            System.err.println("[FenveDor] client Sable recovery failed during " + key + ": " + error);
        }
    }

    /**
     * Per-sub-level tracking: the object it was created for, the local positions last projected,
     * whether projected faces are live, and ticks since the last scan.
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
     * One projected face: the world face it came from, its local position and face on the
     * sub-level, and a private copy of its pixels.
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
}
