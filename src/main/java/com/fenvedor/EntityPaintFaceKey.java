/*
 * Identifies one entity face's paint by entity id, face and panel, with -1 meaning no panel.
 */
package com.fenvedor;

import net.minecraft.core.Direction;

public record EntityPaintFaceKey(int entityId, Direction face, int panelId) {
    public EntityPaintFaceKey(int entityId, Direction face) {
        this(entityId, face, -1);
    }
}
