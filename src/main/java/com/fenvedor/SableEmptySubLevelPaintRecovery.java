/*
 * Finds sub-levels that still hold paint but have no blocks left, and queues a world paint restore
 * for each of them whose paint projects onto occupied world positions. tick walks every sub-level
 * of a level, and each check resolves the sub-level's id, faces and block list through reflection.
 * A restore is queued through SableQueuedWorldPaintRestore.queue with the reason "REMOVED" only
 * when the block list is empty and a projected painted position holds a non-air block. Errors are
 * swallowed without output at both the level and the sub-level step.
 */
package com.fenvedor;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

public final class SableEmptySubLevelPaintRecovery {
    private SableEmptySubLevelPaintRecovery() {
    }

    /**
     * A failure while listing sub-levels, or a result that is not iterable, ends the tick
     * silently.
     */
    public static void tick(Object level) {
        try {
            Object subLevels = callStatic(
                    "com.fenvedor.SablePaintHelper",
                    "allSubLevels",
                    new Class[] {cls("net.minecraft.world.level.Level")},
                    level);
            if (!(subLevels instanceof Iterable<?> collection)) {
                return;
            }
            // Each sub-level runs in its own try block, so one failing sub-level does not stop the
            // rest.
            for (Object subLevel : collection) {
                recoverIfMovedOut(level, subLevel);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void recoverIfMovedOut(Object level, Object subLevel) {
        try {
            if (subLevel == null) {
                return;
            }
            Object subLevelId = callStatic(
                    "com.fenvedor.SablePaintHelper",
                    "subLevelId",
                    new Class[] {Object.class},
                    subLevel);
            if (!(subLevelId instanceof UUID id)) {
                return;
            }
            Object copied = callStatic(
                    "com.fenvedor.SablePaintData",
                    "copyFaces",
                    new Class[] {Object.class, UUID.class},
                    subLevel,
                    id);
            if (!(copied instanceof Map<?, ?> faces) || faces.isEmpty()) {
                return;
            }
            Object blocks = callTransfer(
                    "subLevelBlocks",
                    new Class[] {cls("net.minecraft.server.level.ServerLevel"), Object.class},
                    level,
                    subLevel);
            // Only a non-empty Collection counts as still having blocks; a null or non-Collection
            // result lets the check continue.
            if (blocks instanceof Collection<?> collection && !collection.isEmpty()) {
                return;
            }
            if (!hasProjectedWorldBlock(level, subLevel, faces.keySet())) {
                return;
            }
            callStatic(
                    "com.fenvedor.SableQueuedWorldPaintRestore",
                    "queue",
                    new Class[] {Object.class, Object.class, Object.class},
                    level,
                    subLevel,
                    "REMOVED");
        } catch (Throwable ignored) {
        }
    }

    /**
     * Stops at the first painted face whose projected world position holds a non-air block, and
     * examines at most 32 faces, counting the faces of one block separately.
     */
    private static boolean hasProjectedWorldBlock(Object level, Object subLevel, Iterable<?> faces) throws Exception {
        int checked = 0;
        for (Object paintedFace : faces) {
            Object plotPos = call(paintedFace, "pos");
            Object worldPos = callTransfer(
                    "projectBlockPos",
                    new Class[] {Object.class, cls("net.minecraft.core.BlockPos")},
                    subLevel,
                    plotPos);
            if (worldPos != null && !isAir(level, worldPos)) {
                return true;
            }
            // With 40 faces that all project to air or to null, the loop ends after the 32nd face
            // and returns false.
            checked++;
            if (checked >= 32) {
                break;
            }
        }
        return false;
    }

    private static boolean isAir(Object level, Object worldPos) throws Exception {
        // getBlockState is resolved on the level's runtime class with a single BlockPos parameter.
        Object state = call(level, "getBlockState", new Class[] {cls("net.minecraft.core.BlockPos")}, worldPos);
        Object result = call(state, "isAir");
        return Boolean.TRUE.equals(result);
    }

    private static Object callTransfer(
            String methodName,
            Class<?>[] parameterTypes,
            Object... args) throws Exception {
        // This lookup is not cached and uses getDeclaredMethod on the named class alone, so
        // inherited methods are not found.
        Method method = Class.forName("com.fenvedor.SablePaintTransferEvents")
                .getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    private static Object callStatic(
            String className,
            String methodName,
            Class<?>[] parameterTypes,
            Object... args) throws Exception {
        Method method = Class.forName(className).getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    private static Object call(Object target, String methodName) throws Exception {
        return call(target, methodName, new Class<?>[0]);
    }

    private static Object call(
            Object target,
            String methodName,
            Class<?>[] parameterTypes,
            Object... args) throws Exception {
        // getMethod finds public methods only, including inherited ones, starting from the
        // target's runtime class.
        Method method = target.getClass().getMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    private static Class<?> cls(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }
}
