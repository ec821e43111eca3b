/*
 * Copies world paint onto a just-assembled Sable sub-level's blocks and clears it from the world.
 * moveAndReport reads level, sub-level, id and anchors from the payload, then for each sub-level
 * block and each Direction value looks up painted world faces at up to three candidate positions
 * and faces. Found pixels are transformed to the plot face, written with SablePaintData.setFace
 * and sent to the level's players. World blocks whose painted faces were all imported are then
 * cleared, and players tracking their chunk are told.
 */
package com.fenvedor;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class SableWorldPaintImporter {
    private SableWorldPaintImporter() {
    }

    public static void move(Object payload) {
        moveAndReport(payload);
    }

    /**
     * Returns true when at least one face was written; false when level, sub-level or id is null,
     * when the blocks are not iterable, or on a failure, which is printed.
     */
    public static boolean moveAndReport(Object payload) {
        try {
            // Any failure of the pruner hook, including its class being absent, is ignored so the
            // import still runs.
            callStatic("com.fenvedor.SableAssemblyPaintPruner", "beforeWorldPaintToSable", new Class[]{Object.class}, payload);
        } catch (Throwable ignored) {
        }
        try {
            Object level = call(payload, "level");
            Object subLevel = call(payload, "subLevel");
            Object id = call(payload, "subLevelId");
            if (level == null || subLevel == null || id == null) {
                return false;
            }

            Class<?> serverLevelClass = cls("net.minecraft.server.level.ServerLevel");
            Class<?> blockPosClass = cls("net.minecraft.core.BlockPos");
            Class<?> vec3iClass = cls("net.minecraft.core.Vec3i");
            Class<?> directionClass = cls("net.minecraft.core.Direction");
            Object blocksValue = callTransfer("subLevelBlocks", new Class[]{serverLevelClass, Object.class}, level, subLevel);
            if (!(blocksValue instanceof Iterable<?> blocks)) {
                return false;
            }
            Object data = callStatic("com.fenvedor.PaintedWorldData", "get",
                    new Class[]{serverLevelClass}, level);
            Object sourceAnchor = call(payload, "sourceAnchor");
            Object plotAnchor = call(payload, "plotAnchor");
            // Anchor offset is sourceAnchor minus plotAnchor: source (100,64,20) and plot (0,64,0)
            // give (100,0,20), so plot block (2,65,1) is also looked up at (102,65,21). It stays
            // null when either anchor is null, turning off both offset lookups.
            Object anchorOffset = null;
            if (sourceAnchor != null && plotAnchor != null) {
                anchorOffset = call(sourceAnchor, "subtract", new Class[]{vec3iClass}, plotAnchor);
            }
            Object directions = directionClass.getMethod("values").invoke(null);
            // World paint positions mapped to the world faces imported from them, used by the
            // clear step below.
            Map<Object, Set<Object>> cleanupPositions = new LinkedHashMap<>();
            boolean changed = false;

            for (Object plotPos : blocks) {
                Object projectedPos = callTransfer("projectBlockPos", new Class[]{Object.class, blockPosClass}, subLevel, plotPos);
                Object offsetPos = anchorOffset == null ? null : call(plotPos, "offset", new Class[]{vec3iClass}, anchorOffset);
                int length = Array.getLength(directions);
                for (int i = 0; i < length; i++) {
                    Object plotFace = Array.get(directions, i);
                    Object projectedFace = callTransfer("projectFace", new Class[]{Object.class, directionClass}, subLevel, plotFace);
                    Object worldFace = projectedFace == null ? plotFace : projectedFace;
                    // Lookups run in order: projected position with projected face; offset
                    // position with projected face, when it differs from the projected position;
                    // offset position with the unprojected face, when projection turned the face.
                    // The first one yielding pixels wins.
                    Object[] copied = copyFace(data, blockPosClass, directionClass, projectedPos, worldFace);
                    boolean distinctOffset = offsetPos != null && (projectedPos == null || !offsetPos.equals(projectedPos));
                    if (copied == null && distinctOffset) {
                        copied = copyFace(data, blockPosClass, directionClass, offsetPos, worldFace);
                    }
                    // Direction values are enum constants, so the identity test detects whether
                    // projection changed the face.
                    if (copied == null && offsetPos != null && worldFace != plotFace) {
                        copied = copyFace(data, blockPosClass, directionClass, offsetPos, plotFace);
                    }
                    if (copied == null) {
                        continue;
                    }

                    Object worldPaintPos = copied[0];
                    Object worldPaintFace = copied[1];
                    int[] pixels = (int[]) copied[2];
                    int[] logicalPixels = transformPixels(level, subLevel, plotPos, plotFace, worldPaintPos, worldPaintFace, pixels);
                    if (logicalPixels == null) {
                        logicalPixels = pixels;
                    }
                    Object applied = callStatic("com.fenvedor.SablePaintData", "setFace",
                            new Class[]{Object.class, blockPosClass, directionClass, int[].class},
                            subLevel, plotPos, plotFace, logicalPixels);
                    // A false setFace result still counts when the pixels carry paint; each
                    // counted face is broadcast and recorded against the world position and face
                    // it came from.
                    if (Boolean.TRUE.equals(applied) || hasPaint(logicalPixels)) {
                        sendSableFace(level, id, plotPos, plotFace, logicalPixels);
                        cleanupPositions.computeIfAbsent(worldPaintPos, ignored -> new LinkedHashSet<>()).add(worldPaintFace);
                        changed = true;
                    }
                }
            }

            // A world block is cleared only when every face it has painted was imported in this
            // call, so one face left behind keeps all of its paint; players are told only when
            // clearBlock returns true.
            for (Map.Entry<Object, Set<Object>> entry : cleanupPositions.entrySet()) {
                Object worldPaintPos = entry.getKey();
                boolean allFacesImported = allPaintedFacesImported(data, blockPosClass, directionClass, directions, worldPaintPos, entry.getValue());
                if (!allFacesImported) {
                    continue;
                }
                Object cleared = call(data, "clearBlock", new Class[]{blockPosClass}, worldPaintPos);
                if (Boolean.TRUE.equals(cleared)) {
                    sendClearBlock(level, worldPaintPos);
                }
            }
            return changed;
        } catch (Throwable throwable) {
            System.out.println("[FenveDor] Sable world paint import failed: " + throwable);
            return false;
        }
    }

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

    /**
     * Returns {pos, face, pixels} when the world data yields an int[] for that face, otherwise
     * null; a null position or face returns null without a lookup.
     */
    private static Object[] copyFace(Object data, Class<?> blockPosClass, Class<?> directionClass, Object pos, Object face) throws Exception {
        if (pos == null || face == null) {
            return null;
        }
        Object pixels = call(data, "copyFace", new Class[]{blockPosClass, directionClass}, pos, face);
        return pixels instanceof int[] persisted ? new Object[]{pos, face, persisted} : null;
    }

    /**
     * False when any direction at worldPos still yields pixels but is absent from importedFaces,
     * or when the set is empty; the set holds world-space faces.
     */
    private static boolean allPaintedFacesImported(Object data, Class<?> blockPosClass, Class<?> directionClass, Object directions, Object worldPos, Set<Object> importedFaces) throws Exception {
        int length = Array.getLength(directions);
        for (int i = 0; i < length; i++) {
            Object direction = Array.get(directions, i);
            Object pixels = call(data, "copyFace", new Class[]{blockPosClass, directionClass}, worldPos, direction);
            if (pixels instanceof int[] && !importedFaces.contains(direction)) {
                return false;
            }
        }
        return !importedFaces.isEmpty();
    }

    /**
     * A non-int[] result or any error returns the input array itself, not a copy.
     */
    private static int[] transformPixels(Object level, Object subLevel, Object localPos, Object localFace, Object worldPos, Object worldFace, int[] pixels) {
        try {
            Object transformed = callTransfer("transformPixelsToSable",
                    new Class[]{cls("net.minecraft.server.level.ServerLevel"), Object.class,
                            cls("net.minecraft.core.BlockPos"), cls("net.minecraft.core.Direction"),
                            cls("net.minecraft.core.BlockPos"), cls("net.minecraft.core.Direction"), int[].class},
                    level, subLevel, localPos, localFace, worldPos, worldFace, pixels);
            return transformed instanceof int[] value ? value : pixels;
        } catch (Throwable throwable) {
            return pixels;
        }
    }

    /**
     * Builds one SablePaintFacePayload and sends it to each player the level lists; failures are
     * swallowed, so a face can be stored without being sent.
     */
    private static void sendSableFace(Object level, Object id, Object localPos, Object localFace, int[] pixels) {
        try {
            Class<?> uuidClass = cls("java.util.UUID");
            Class<?> blockPosClass = cls("net.minecraft.core.BlockPos");
            Class<?> directionClass = cls("net.minecraft.core.Direction");
            Object payload = cls("com.fenvedor.SablePaintFacePayload")
                    .getConstructor(uuidClass, blockPosClass, directionClass, int[].class)
                    .newInstance(id, localPos, localFace, pixels);
            Object players = call(level, "players");
            if (players instanceof Iterable<?> playerIterable) {
                for (Object player : playerIterable) {
                    sendToPlayer(player, payload);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Sends a ClearBlockPaintPayload to players tracking the chunk that contains worldPos;
     * failures are swallowed.
     */
    private static void sendClearBlock(Object level, Object worldPos) {
        try {
            Class<?> blockPosClass = cls("net.minecraft.core.BlockPos");
            Class<?> chunkPosClass = cls("net.minecraft.world.level.ChunkPos");
            Class<?> payloadClass = cls("com.fenvedor.ClearBlockPaintPayload");
            Object chunkPos = chunkPosClass.getConstructor(blockPosClass).newInstance(worldPos);
            Object payload = payloadClass.getConstructor(blockPosClass).newInstance(worldPos);
            Class<?> distributorClass = cls("net.neoforged.neoforge.network.PacketDistributor");
            Class<?> serverLevelClass = cls("net.minecraft.server.level.ServerLevel");
            Class<?> payloadType = cls("net.minecraft.network.protocol.common.custom.CustomPacketPayload");
            // The trailing varargs parameter is matched by its array type and given an empty
            // array, so exactly one payload is sent.
            Object emptyPayloads = Array.newInstance(payloadType, 0);
            distributorClass.getMethod("sendToPlayersTrackingChunk", serverLevelClass, chunkPosClass, payloadType, emptyPayloads.getClass())
                    .invoke(null, level, chunkPos, payload, emptyPayloads);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Same empty-varargs handling for a single player.
     */
    private static void sendToPlayer(Object player, Object payload) throws Exception {
        Class<?> distributorClass = cls("net.neoforged.neoforge.network.PacketDistributor");
        Class<?> playerClass = cls("net.minecraft.server.level.ServerPlayer");
        Class<?> payloadType = cls("net.minecraft.network.protocol.common.custom.CustomPacketPayload");
        Object emptyPayloads = Array.newInstance(payloadType, 0);
        distributorClass.getMethod("sendToPlayer", playerClass, payloadType, emptyPayloads.getClass())
                .invoke(null, player, payload, emptyPayloads);
    }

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
     * Walks declared methods up the superclass chain, then falls back to getMethod for public
     * methods declared only on interfaces.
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
}
