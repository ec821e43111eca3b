/*
 * Holds the client's painted faces for entities, keyed by entity id, face and panel id, in a
 * concurrent map. apply replaces a face's pixels, or forgets the face when the incoming pixels are
 * empty. snapshot and facesForEntity return new lists rather than the live map view.
 */
package com.fenvedor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ClientEntityPaintStore {
    private static final Map<EntityPaintFaceKey, FacePaint> FACES = new ConcurrentHashMap<>();

    private ClientEntityPaintStore() {
    }

    public static void apply(EntityPaintFacePayload payload) {
        FacePaint paint = new FacePaint(payload.pixels());
        EntityPaintFaceKey key = new EntityPaintFaceKey(payload.entityId(), payload.face(), payload.panelId());
        if (paint.isEmpty()) {
            FACES.remove(key);
        } else {
            FACES.put(key, paint);
        }
    }

    public static List<Map.Entry<EntityPaintFaceKey, FacePaint>> snapshot() {
        return new ArrayList<>(FACES.entrySet());
    }

    /**
     * Scans every stored face, so the cost grows with the whole store rather than with this
     * entity's faces; returns an empty list when the entity has none.
     */
    public static List<Map.Entry<EntityPaintFaceKey, FacePaint>> facesForEntity(int entityId) {
        List<Map.Entry<EntityPaintFaceKey, FacePaint>> facesForEntity = new ArrayList<>();
        for (Map.Entry<EntityPaintFaceKey, FacePaint> entry : FACES.entrySet()) {
            if (entry.getKey().entityId() == entityId) {
                facesForEntity.add(entry);
            }
        }
        return facesForEntity;
    }

    public static void removeEntity(int entityId) {
        FACES.keySet().removeIf(key -> key.entityId() == entityId);
    }

    public static void clear() {
        FACES.clear();
    }
}
