/*
 * Keeps the last stain color per player id from received payloads, where color zero means no
 * stain. Zero both removes an entry in apply and is the default color returned for unknown
 * players.
 */
package com.fenvedor.client;

import com.fenvedor.PrimitiveStainPayload;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ClientPrimitiveStainStore {
    /**
     * A concurrent map lets apply, color and clear be called from different threads without
     * outside locking.
     */
    private static final Map<UUID, Integer> STAINS = new ConcurrentHashMap<>();

    private ClientPrimitiveStainStore() {
    }

    public static void apply(PrimitiveStainPayload payload) {
        if (payload.color() == 0) {
            STAINS.remove(payload.playerId());
            return;
        }
        STAINS.put(payload.playerId(), payload.color());
    }

    public static int color(UUID playerId) {
        return STAINS.getOrDefault(playerId, 0);
    }

    public static void clear() {
        STAINS.clear();
    }
}
