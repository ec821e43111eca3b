/*
 * Map key for the paint on one face of one entity, with -1 as the panel when the face is painted
 * as a whole.
 */
package com.fenvedor;

import net.minecraft.core.Direction;

public record EntityPaintKey(Direction face, int panelId) {
    public EntityPaintKey(Direction face) {
        this(face, -1);
    }
}
