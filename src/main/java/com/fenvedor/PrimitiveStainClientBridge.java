/*
 * Passes payloads to client-only classes that are found by name through reflection, so this class
 * never refers to them directly. On a dedicated server both entry points return at once. Each
 * target method is looked up once and cached, and a failed lookup is cached as null, so later
 * calls quietly do nothing. Any reflective failure during a call is ignored without notice.
 */
package com.fenvedor;

import java.lang.reflect.Method;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

final class PrimitiveStainClientBridge {
    private static final String CLIENT_STORE = "com.fenvedor.client.ClientPrimitiveStainStore";
    private static final String THROWN_INK_RESOLVER = "com.fenvedor.client.ThrownInkEntityClientResolver";
    private static Method applyMethod;
    private static Method resolveThrownInkMethod;
    private static boolean initialized;
    private static boolean resolverInitialized;

    private PrimitiveStainClientBridge() {
    }

    static void apply(PrimitiveStainPayload payload) {
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) {
            return;
        }

        Method method = applyMethod();
        if (method == null) {
            return;
        }

        try {
            method.invoke(null, payload);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    static void resolveThrownInkEntity(ResolveThrownInkEntityPayload payload) {
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) {
            return;
        }

        Method method = resolveThrownInkMethod();
        if (method == null) {
            return;
        }

        try {
            method.invoke(null, payload);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static synchronized Method applyMethod() {
        if (!initialized) {
            // The flag is set before the lookup, so a class or method that cannot be found is not
            // searched for again on later calls.
            initialized = true;
            try {
                Class<?> clazz = Class.forName(CLIENT_STORE);
                applyMethod = clazz.getMethod("apply", PrimitiveStainPayload.class);
            } catch (ReflectiveOperationException ignored) {
                applyMethod = null;
            }
        }
        return applyMethod;
    }

    private static synchronized Method resolveThrownInkMethod() {
        // This follows the same once-only pattern as applyMethod but has its own flag, so one
        // lookup failing does not affect the other.
        if (!resolverInitialized) {
            resolverInitialized = true;
            try {
                Class<?> clazz = Class.forName(THROWN_INK_RESOLVER);
                resolveThrownInkMethod = clazz.getMethod("resolve", ResolveThrownInkEntityPayload.class);
            } catch (ReflectiveOperationException ignored) {
                resolveThrownInkMethod = null;
            }
        }
        return resolveThrownInkMethod;
    }
}
