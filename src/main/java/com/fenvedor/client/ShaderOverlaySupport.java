/*
 * Reports Iris shader state by reflection without a compile-time Iris dependency. The first call
 * looks up the IrisApi singleton and its two query methods, once and under a lock. After that,
 * shadersActive returns a result cached for a short window, while isRenderingShadowPass asks Iris
 * on every call. If the lookup fails, both methods return false for the rest of the session,
 * because initialization is marked done even on failure and is never retried.
 */
package com.fenvedor.client;

import java.lang.reflect.Method;

public final class ShaderOverlaySupport {
    /**
     * 250 ms in nanoseconds, the time a shader-pack answer stays valid before Iris is asked again.
     */
    private static final long SHADER_STATE_REFRESH_NANOS = 250_000_000L;

    /**
     * Written last inside the synchronized block, so a thread that reads it as true also sees the
     * three non-volatile fields set before it.
     */
    private static volatile boolean initialized;
    private static Object irisApi;
    private static Method shaderPackInUseMethod;
    private static Method shadowPassMethod;
    private static volatile boolean cachedShaderPackInUse;
    /**
     * Starts at zero. Each refresh moves it to the refresh time plus 250 ms.
     */
    private static volatile long nextShaderStateRefresh;

    private ShaderOverlaySupport() {}

    /**
     * Returns whether an Iris shader pack is in use, detected through Iris' public API via reflection.
     */
    public static boolean shadersActive() {
        ensureInitialized();
        Method shaderPackInUse = shaderPackInUseMethod;
        Object api = irisApi;
        if (shaderPackInUse == null || api == null) return false;

        long now = System.nanoTime();
        // Fast path with no lock. Inside the lock the time is checked again, so only one thread
        // calls Iris for each expired window and the others return the refreshed value.
        if (now < nextShaderStateRefresh) return cachedShaderPackInUse;

        synchronized (ShaderOverlaySupport.class) {
            if (now >= nextShaderStateRefresh) {
                // Cache the reflective result briefly instead of querying Iris on every call.
                cachedShaderPackInUse = invokeBoolean(shaderPackInUse, api);
                nextShaderStateRefresh = now + SHADER_STATE_REFRESH_NANOS;
            }
            return cachedShaderPackInUse;
        }
    }

    public static boolean isRenderingShadowPass() {
        ensureInitialized();
        Method m = shadowPassMethod;
        Object api = irisApi;
        // Not cached: each call makes a reflective call to Iris. It returns false when
        // initialization failed.
        return m != null && api != null && invokeBoolean(m, api);
    }

    private static void ensureInitialized() {
        if (initialized) return;
        synchronized (ShaderOverlaySupport.class) {
            // Second check under the lock, so concurrent first callers do the reflective lookup
            // only once.
            if (initialized) return;
            try {
                Class<?> type = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                Object api = type.getMethod("getInstance").invoke(null);
                Method shaderPackInUse = type.getMethod("isShaderPackInUse");
                Method shadow = type.getMethod("isRenderingShadowPass");
                irisApi = api;
                shaderPackInUseMethod = shaderPackInUse;
                shadowPassMethod = shadow;
            } catch (Throwable ignored) {
                irisApi = null;
                shaderPackInUseMethod = null;
                shadowPassMethod = null;
            }
            initialized = true;
        }
    }

    /**
     * Returns true only when the invoked method returns Boolean.TRUE. A null or non-Boolean
     * result, or any exception, gives false.
     */
    private static boolean invokeBoolean(Method method, Object api) {
        try {
            return Boolean.TRUE.equals(method.invoke(api));
        } catch (Throwable ignored) {
            return false;
        }
    }
}
