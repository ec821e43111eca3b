/*
 * Holds painted faces of Sable sub-levels on the client, keyed by sub-level UUID, local block
 * position and face. apply stores or erases one face. removeSubLevel and clear also retire or
 * clear SableSafeSubLevelLookup before dropping faces, so the lookup and this store are emptied
 * together.
 */
package com.fenvedor;

import com.fenvedor.client.SableSafeSubLevelLookup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ClientSablePaintStore {
    private static final Map<SablePaintFaceKey, FacePaint> FACES = new ConcurrentHashMap<>();

    private ClientSablePaintStore() {
    }

    public static void apply(SablePaintFacePayload payload) {
        FacePaint paint = new FacePaint(payload.pixels());
        SablePaintFaceKey key = new SablePaintFaceKey(payload.subLevelId(), payload.pos(), payload.face());
        if (paint.isEmpty()) {
            FACES.remove(key);
        } else {
            FACES.put(key, paint);
        }
    }

    public static List<Map.Entry<SablePaintFaceKey, FacePaint>> snapshot() {
        return new ArrayList<>(FACES.entrySet());
    }

    public static void removeSubLevel(UUID subLevelId) {
        SableSafeSubLevelLookup.retire(subLevelId);
        // removeIf on the key view deletes the matching entries from the map itself.
        FACES.keySet().removeIf(key -> key.subLevelId().equals(subLevelId));
    }

    public static void clear() {
        SableSafeSubLevelLookup.clear();
        FACES.clear();
    }
}
