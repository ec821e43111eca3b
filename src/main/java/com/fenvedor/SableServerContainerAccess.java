/*
 * Sable's sub-level container for a level is found through method handles, with classes looked up
 * by name at run time. One server set and one client set of handles are each built on first use
 * and then shared. getContainer wraps the container it finds together with its handle set, and the
 * instance methods call through that set. Any failure along the way yields null or an empty list
 * instead of an exception.
 */
package com.fenvedor;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

public final class SableServerContainerAccess {
    private static final String SUB_LEVEL_CONTAINER =
            "dev.ryanhcode.sable.api.sublevel.SubLevelContainer";
    private static final String SERVER_CONTAINER =
            "dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer";
    private static final String CLIENT_CONTAINER =
            "dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer";
    private static final String SUB_LEVEL = "dev.ryanhcode.sable.sublevel.SubLevel";
    private static final String SERVER_LEVEL = "net.minecraft.server.level.ServerLevel";
    private static final String CLIENT_LEVEL = "net.minecraft.client.multiplayer.ClientLevel";

    private static Access serverAccess;
    private static Access clientAccess;
    /**
     * These flags record whether a build was attempted, apart from whether it succeeded, because a
     * failed build leaves the access null.
     */
    private static boolean serverInitialized;
    private static boolean clientInitialized;

    private final Access access;
    private final Object container;

    private SableServerContainerAccess(Access access, Object container) {
        this.access = access;
        this.container = container;
    }

    public static Object getContainer(Level level) {
        Access access = accessFor(level);
        if (access == null) return null;
        try {
            Object container = access.getContainer.invoke(level);
            // A null container yields null instead of a wrapper.
            return container == null ? null : new SableServerContainerAccess(access, container);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public Iterable<?> getAllSubLevels() {
        try {
            Object result = access.getAllSubLevels.invoke(container);
            // A result that isn't Iterable, or any error, gives an empty list.
            return result instanceof Iterable<?> iterable ? iterable : List.of();
        } catch (Throwable ignored) {
            return List.of();
        }
    }

    public Object getSubLevel(UUID id) {
        try {
            return access.getSubLevel.invoke(container, id);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Access accessFor(Level level) {
        // Server levels are matched with instanceof, and client levels by class name up the
        // superclass chain, so the client level class is never referenced directly.
        if (level instanceof ServerLevel) return serverAccess();
        return hasClassName(level.getClass(), CLIENT_LEVEL) ? clientAccess() : null;
    }

    private static synchronized Access serverAccess() {
        if (!serverInitialized) {
            // The flag is set first, so a failed build leaves serverAccess null and is not
            // retried.
            serverInitialized = true;
            serverAccess = createAccess(SERVER_CONTAINER, SERVER_LEVEL);
        }
        return serverAccess;
    }

    private static synchronized Access clientAccess() {
        // On a dedicated server, null is returned before any client handle is built.
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) return null;
        if (!clientInitialized) {
            clientInitialized = true;
            clientAccess = createAccess(CLIENT_CONTAINER, CLIENT_LEVEL);
        }
        return clientAccess;
    }

    private static Access createAccess(String concreteContainerName, String levelName) {
        try {
            // publicLookup finds only public members, and each method type must match the declared
            // return and parameter types exactly; otherwise the lookup throws and null is
            // returned.
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            Class<?> containerClass = Class.forName(SUB_LEVEL_CONTAINER);
            Class<?> concreteContainer = Class.forName(concreteContainerName);
            Class<?> levelClass = Class.forName(levelName);
            Class<?> subLevelClass = Class.forName(SUB_LEVEL);
            MethodHandle getContainer = lookup.findStatic(containerClass, "getContainer",
                    MethodType.methodType(concreteContainer, levelClass));
            MethodHandle getAllSubLevels = lookup.findVirtual(concreteContainer, "getAllSubLevels",
                    MethodType.methodType(List.class));
            // getSubLevel is resolved on the shared container type, while getAllSubLevels is
            // resolved on the concrete server or client type.
            MethodHandle getSubLevel = lookup.findVirtual(containerClass, "getSubLevel",
                    MethodType.methodType(subLevelClass, UUID.class));
            return new Access(getContainer, getAllSubLevels, getSubLevel);
        } catch (LinkageError | ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    private static boolean hasClassName(Class<?> type, String name) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            if (name.equals(current.getName())) return true;
        }
        return false;
    }

    private record Access(MethodHandle getContainer, MethodHandle getAllSubLevels, MethodHandle getSubLevel) {}
}
