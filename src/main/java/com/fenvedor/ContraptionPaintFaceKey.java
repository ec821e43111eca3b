/*
 * Identifies one painted face by entity id, block position and direction.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public record ContraptionPaintFaceKey(int entityId, BlockPos pos, Direction face) {
    public ContraptionPaintFaceKey {
        // Keeps an immutable copy so a mutable position cannot change the key later.
        pos = pos.immutable();
    }
}
