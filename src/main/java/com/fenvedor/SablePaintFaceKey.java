package com.fenvedor;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Identifies one block face within a Sable sub-level. */
public record SablePaintFaceKey(UUID subLevelId, BlockPos pos, Direction face) {
    public SablePaintFaceKey {
        // Stores an immutable copy so a later change to a mutable BlockPos cannot alter the key or
        // its hash.
        pos = pos.immutable();
    }
}
