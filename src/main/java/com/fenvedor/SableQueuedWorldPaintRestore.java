/*
 * When a Sable sub-level is removed, its painted faces are carried onto the world blocks they map
 * to, with every outside type reached through cached reflection. queue copies the sub-level's
 * faces, projects each face's position, direction and pixels into world space, clears the
 * sub-level copy and stores one pending record in a shared queue. tick, called with a level, takes
 * that level's records and writes their faces into the level's painted data, retrying for a
 * limited time while a target chunk is unloaded or the target block is air. Errors are caught at
 * each stage and printed once per distinct failure.
 */
package com.fenvedor;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class SableQueuedWorldPaintRestore {
    private static final int INITIAL_DELAY_TICKS = 0;
    /**
     * A record is tried at retry counts 0 through 20, so it gets at most 21 attempts before it is
     * dropped, even if faces remain.
     */
    private static final int MAX_RETRY_TICKS = 20;
    /**
     * Pixel arrays of any other length are skipped, both as read from the sub-level and as
     * returned by the transform.
     */
    private static final int PIXELS_PER_FACE = 64 * 64;
    private static final Queue<Object[]> PENDING = new ConcurrentLinkedQueue<>();
    /**
     * Class and method lookups are cached so each name or signature is reflected only once.
     */
    private static final Map<String, Class<?>> CLASSES = new ConcurrentHashMap<>();
    private static final Map<String, Method> METHODS = new ConcurrentHashMap<>();
    private static final Set<String> REPORTED_ERRORS = ConcurrentHashMap.newKeySet();

    private SableQueuedWorldPaintRestore() {
    }

    public static void queue(Object level, Object subLevel, Object reason) {
        // Only a removal is handled; any other reason, including null, which String.valueOf turns
        // into "null", is ignored.
        if (!"REMOVED".equals(String.valueOf(reason))) return;
        try {
            UUID id = (UUID) callStatic("com.fenvedor.SablePaintHelper", "subLevelId",
                    new Class[] {Object.class}, subLevel);
            if (id == null) return;
            Map<?, ?> faces = (Map<?, ?>) callStatic("com.fenvedor.SablePaintData", "copyFaces",
                    new Class[] {Object.class, UUID.class}, subLevel, id);
            if (faces == null || faces.isEmpty()) return;

            List<Object[]> restores = new ArrayList<>(faces.size());
            int[] clearPixels = new int[PIXELS_PER_FACE];
            for (Map.Entry<?, ?> entry : faces.entrySet()) {
                try {
                    Object key = entry.getKey();
                    // An entry whose value is not a full-length int array is skipped, and that
                    // sub-level face keeps its paint.
                    if (!(entry.getValue() instanceof int[] exact) || exact.length != PIXELS_PER_FACE) continue;
                    Object localPos = call(key, "pos");
                    Object localFace = call(key, "face");
                    Object worldPos = callTransfer("projectBlockPos",
                            new Class[] {Object.class, cls("net.minecraft.core.BlockPos")}, subLevel, localPos);
                    Object worldFace = callTransfer("projectFace",
                            new Class[] {Object.class, cls("net.minecraft.core.Direction")}, subLevel, localFace);
                    // A face whose projected block lies in an unloaded chunk is skipped here, so
                    // it is neither restored nor cleared.
                    if (worldPos == null || worldFace == null || loadedChunk(level, worldPos) == null) continue;
                    if (!(callTransfer("transformPixelsToWorld",
                            new Class[] {cls("net.minecraft.server.level.ServerLevel"), Object.class,
                                    cls("com.fenvedor.SablePaintFaceKey"),
                                    cls("net.minecraft.core.BlockPos"), cls("net.minecraft.core.Direction"), int[].class},
                            level, subLevel, key, worldPos, worldFace, exact) instanceof int[] worldPixels)
                            || worldPixels.length != PIXELS_PER_FACE) continue;
                    restores.add(new Object[] {worldPos, worldFace, worldPixels});
                    // Clearing happens only after the world pixels exist, so a face that fails
                    // projection or transformation keeps its sub-level paint.
                    clearSableFace(level, subLevel, id, localPos, localFace, clearPixels);
                } catch (Throwable throwable) {
                    reportOnce("prepare", throwable);
                }
            }
            // A record is queued only if at least one face was prepared; restore later shrinks its
            // list as faces are written.
            if (!restores.isEmpty()) {
                // Fields: level, restores, delay, retryCount.
                PENDING.offer(new Object[] {level, restores, INITIAL_DELAY_TICKS, 0});
            }
        } catch (Throwable throwable) {
            reportOnce("queue", throwable);
        }
    }

    public static void tick(Object tickedLevel) {
        // The size is read once, so records put back during this call are not met again in the
        // same tick; with 3 records, exactly 3 polls happen even though each may be re-offered.
        int count = PENDING.size();
        for (int processed = 0; processed < count; processed++) {
            Object[] pending = PENDING.poll();
            if (pending == null) return;
            // Records for another level are put back unchanged; levels are compared by identity.
            if (pending[0] != tickedLevel) {
                PENDING.offer(pending);
                continue;
            }
            int delay = (int) pending[2];
            // A waiting record counts its delay down by one on each tick of its own level.
            if (delay > 0) {
                pending[2] = delay - 1;
                PENDING.offer(pending);
                continue;
            }
            int retryCount = (int) pending[3];
            // With a limit of 20, the attempt made at retry count 20 is the last; if it fails, the
            // record is not re-offered.
            boolean finalAttempt = retryCount >= MAX_RETRY_TICKS;
            try {
                // A fully restored record is dropped by not re-offering it; a thrown error is
                // handled like a partial failure and goes on to the retry step.
                if (restore(tickedLevel, castEntries(pending[1]))) continue;
            } catch (Throwable throwable) {
                reportOnce("restore", throwable);
            }
            if (!finalAttempt) {
                // With a delay of 1, the next tick only counts down and the tick after that
                // retries: attempts at T, T+2, T+4 and so on, about 41 ticks for all 21 attempts.
                pending[2] = 1;
                pending[3] = retryCount + 1;
                PENDING.offer(pending);
            }
        }
    }

    private static List<Object[]> castEntries(Object value) {
        return (List<Object[]>) value;
    }

    /**
     * Writes every face whose target is in a loaded chunk and is a non-air block, and removes it
     * from the list; the rest stay for a later attempt. Returns true once none are left.
     */
    private static boolean restore(Object level, List<Object[]> restores) throws Exception {
        if (restores.isEmpty()) return true;
        List<Object[]> ready = new ArrayList<>(restores.size());
        for (Object[] restore : restores) {
            Object chunk = loadedChunk(level, restore[0]);
            if (chunk == null) continue;
            Object state = call(chunk, "getBlockState", cls("net.minecraft.core.BlockPos"), restore[0]);
            // A missing state or an air block means the target isn't there yet, so the face waits
            // for a later attempt.
            if (state == null || Boolean.TRUE.equals(call(state, "isAir"))) continue;
            ready.add(restore);
        }
        if (ready.isEmpty()) return false;

        Object paintedWorldData = callStatic("com.fenvedor.PaintedWorldData", "get",
                new Class[] {cls("net.minecraft.server.level.ServerLevel")}, level);
        // Iterating the separate ready list lets entries be removed from restores without
        // disturbing the loop.
        for (Object[] restore : ready) {
            Object pos = restore[0];
            Object face = restore[1];
            int[] pixels = (int[]) restore[2];
            call(paintedWorldData, "setFace", cls("net.minecraft.core.BlockPos"),
                    cls("net.minecraft.core.Direction"), int[].class, pos, face, pixels);
            sendWorldFace(level, pos, face, pixels);
            // Arrays use identity equality, so this removes exactly this entry; if setFace or
            // sending throws, entries already written stay removed and only the rest are retried.
            restores.remove(restore);
        }
        return restores.isEmpty();
    }

    private static Object loadedChunk(Object level, Object pos) throws Exception {
        Object source = call(level, "getChunkSource");
        int x = ((Number) call(pos, "getX")).intValue();
        int z = ((Number) call(pos, "getZ")).intValue();
        // Chunk coordinates are block coordinates shifted right by 4, and the arithmetic shift
        // floors negative values: x = 17 gives 1, x = -1 gives -1. Callers read a null result as
        // an unloaded chunk.
        return call(source, "getChunkNow", int.class, int.class, x >> 4, z >> 4);
    }

    /**
     * Writes the zero pixels over one sub-level face and tells the level's players; a failure is
     * logged and does not stop that face's world restore.
     */
    private static void clearSableFace(Object level, Object subLevel, UUID id,
            Object pos, Object face, int[] clearPixels) {
        try {
            callStatic("com.fenvedor.SablePaintData", "setFace",
                    new Class[] {Object.class, cls("net.minecraft.core.BlockPos"),
                            cls("net.minecraft.core.Direction"), int[].class},
                    subLevel, pos, face, clearPixels);
            sendSableFaceClear(level, id, pos, face, clearPixels);
        } catch (Throwable throwable) {
            reportOnce("clear", throwable);
        }
    }

    private static void sendWorldFace(Object level, Object pos, Object face, int[] pixels) throws Exception {
        Object payload = newObject("com.fenvedor.PaintFacePayload",
                new Class[] {cls("net.minecraft.core.BlockPos"), cls("net.minecraft.core.Direction"), int[].class},
                pos, face, pixels);
        // The payload goes to players tracking the chunk that holds pos; the empty array fills the
        // method's varargs parameter, which reflection needs as an explicit array.
        Object chunk = newObject("net.minecraft.world.level.ChunkPos",
                new Class[] {cls("net.minecraft.core.BlockPos")}, pos);
        callStatic("net.neoforged.neoforge.network.PacketDistributor", "sendToPlayersTrackingChunk",
                new Class[] {cls("net.minecraft.server.level.ServerLevel"), cls("net.minecraft.world.level.ChunkPos"),
                        cls("net.minecraft.network.protocol.common.custom.CustomPacketPayload"),
                        payloadArrayClass()},
                level, chunk, payload, emptyPayloadArray());
    }
    
    private static void sendSableFaceClear(Object level, UUID id, Object pos, Object face, int[] pixels) throws Exception {
        Object payload = newObject("com.fenvedor.SablePaintFacePayload",
                new Class[] {UUID.class, cls("net.minecraft.core.BlockPos"),
                        cls("net.minecraft.core.Direction"), int[].class},
                id, pos, face, pixels);
        // The clear goes to every player in the level, not only those tracking the chunk.
        Object players = call(level, "players");
        for (Object player : (Iterable<?>) players) {
            callStatic("net.neoforged.neoforge.network.PacketDistributor", "sendToPlayer",
                    new Class[] {cls("net.minecraft.server.level.ServerPlayer"),
                            cls("net.minecraft.network.protocol.common.custom.CustomPacketPayload"),
                            payloadArrayClass()},
                    player, payload, emptyPayloadArray());
        }
    }

    private static Object callTransfer(String name, Class<?>[] types, Object... arguments) throws Exception {
        Method method = method("com.fenvedor.SablePaintTransferEvents", name, types);
        return method.invoke(null, arguments);
    }

    private static Object callStatic(String className, String name, Class<?>[] types, Object... arguments) throws Exception {
        return method(className, name, types).invoke(null, arguments);
    }

    /**
     * Parameter types come first and the arguments follow in the same order: (int.class,
     * int.class, 3, 5) gives types [int, int] and arguments [3, 5]. With an odd count, the integer
     * division drops the last element.
     */
    private static Object call(Object target, String name, Object... typesAndArguments) throws Exception {
        int count = typesAndArguments.length / 2;
        Class<?>[] types = new Class<?>[count];
        Object[] arguments = new Object[count];
        for (int i = 0; i < count; i++) {
            types[i] = (Class<?>) typesAndArguments[i];
            arguments[i] = typesAndArguments[count + i];
        }
        return method(target.getClass(), name, types).invoke(target, arguments);
    }

    private static Object call(Object target, String name) throws Exception {
        return method(target.getClass(), name, new Class<?>[0]).invoke(target);
    }

    private static Object newObject(String className, Class<?>[] types, Object... arguments) throws Exception {
        Constructor<?> constructor = cls(className).getDeclaredConstructor(types);
        makeAccessible(constructor);
        return constructor.newInstance(arguments);
    }

    private static Method method(String className, String name, Class<?>[] types) throws Exception {
        return method(cls(className), name, types);
    }

    private static Method method(Class<?> type, String name, Class<?>[] types) throws Exception {
        // The cache key joins class, name and parameter types, for example
        // net.minecraft.core.BlockPos#getX().
        String key = type.getName() + '#' + name + signature(types);
        Method cached = METHODS.get(key);
        if (cached != null) return cached;
        Class<?> current = type;
        // Declared methods are searched up the superclass chain, so non-public inherited methods
        // are found too.
        while (current != null) {
            try {
                Method local = current.getDeclaredMethod(name, types);
                makeAccessible(local);
                METHODS.put(key, local);
                return local;
            } catch (NoSuchMethodException ignored) {
                current = current.getSuperclass();
            }
        }
        // getMethod is the fallback for public methods that only an interface declares; if nothing
        // matches, it throws NoSuchMethodException and nothing is cached.
        Method found = type.getMethod(name, types);
        makeAccessible(found);
        METHODS.put(key, found);
        return found;
    }

    private static String signature(Class<?>[] types) {
        StringBuilder builder = new StringBuilder("(");
        for (Class<?> type : types) builder.append(type.getName()).append(';');
        return builder.append(')').toString();
    }

    private static Class<?> cls(String name) throws ClassNotFoundException {
        Class<?> cached = CLASSES.get(name);
        if (cached != null) return cached;
        Class<?> found = Class.forName(name);
        CLASSES.put(name, found);
        return found;
    }

    private static void makeAccessible(AccessibleObject object) {
        try {
            object.setAccessible(true);
        } catch (RuntimeException ignored) {
            // Best-effort; if access is refused the member is used as it is.
        }
    }

    private static Class<?> payloadArrayClass() throws ClassNotFoundException {
        // The class of an empty CustomPacketPayload array is used as the varargs parameter type
        // when the send methods are resolved.
        return emptyPayloadArray().getClass();
    }

    private static Object emptyPayloadArray() throws ClassNotFoundException {
        return Array.newInstance(
                cls("net.minecraft.network.protocol.common.custom.CustomPacketPayload"), 0);
    }

    private static void reportOnce(String phase, Throwable throwable) {
        // The key joins phase, exception class and message, so an identical failure prints once,
        // while a new message or phase prints again.
        String key = phase + ':' + throwable.getClass().getName() + ':' + throwable.getMessage();
        if (REPORTED_ERRORS.add(key)) {
            System.err.println("[Pixel Painter] Queued Sable world paint restore failed during "
                    + phase + ": " + throwable);
        }
    }
}
