/*
 * Keeps the client's painted faces for contraption entities, keyed by entity id, block position
 * and face, and drops an entity's faces once it has been reported missing often enough in a row.
 * apply stores or erases one face and resets that entity's missing count. markEntityPresent resets
 * the count, markEntityMissing raises it by one, and the 120th consecutive missing call removes
 * every face of that entity.
 */
package com.fenvedor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ClientContraptionPaintStore {
    private static final Map<ContraptionPaintFaceKey, FacePaint> FACES = new LinkedHashMap<>();
    /**
     * Counts consecutive markEntityMissing calls per entity id; an absent entry means a count of
     * zero.
     */
    private static final Map<Integer, Integer> MISSING_ENTITY_FRAMES = new LinkedHashMap<>();
    private static final int MISSING_ENTITY_GRACE_FRAMES = 120;

    private ClientContraptionPaintStore() {
    }

    public static void apply(ContraptionPaintFacePayload payload) {
        ContraptionPaintFaceKey key = new ContraptionPaintFaceKey(payload.entityId(), payload.pos(), payload.face());
        FacePaint paint = new FacePaint(payload.pixels());
        // Any incoming face shows the entity still exists, so its missing count starts over.
        MISSING_ENTITY_FRAMES.remove(payload.entityId());
        if (paint.isEmpty()) {
            FACES.remove(key);
        } else {
            FACES.put(key, paint);
        }
    }

    public static List<Map.Entry<ContraptionPaintFaceKey, FacePaint>> snapshot() {
        return new ArrayList<>(FACES.entrySet());
    }

    public static void removeEntity(int entityId) {
        MISSING_ENTITY_FRAMES.remove(entityId);
        FACES.keySet().removeIf(key -> key.entityId() == entityId);
    }

    public static void markEntityPresent(int entityId) {
        MISSING_ENTITY_FRAMES.remove(entityId);
    }

    public static void markEntityMissing(int entityId) {
        int frames = MISSING_ENTITY_FRAMES.getOrDefault(entityId, 0) + 1;
        // Example: after 119 stored misses the next call computes 120, which reaches the limit, so
        // the entity is removed instead of 120 being stored.
        if (frames >= MISSING_ENTITY_GRACE_FRAMES) {
            removeEntity(entityId);
        } else {
            MISSING_ENTITY_FRAMES.put(entityId, frames);
        }
    }

    public static void clear() {
        FACES.clear();
        MISSING_ENTITY_FRAMES.clear();
    }
}
