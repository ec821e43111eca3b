/*
 * Identifies one block face; immutable position keeps map hashing stable.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public record PaintedFaceKey(BlockPos pos, Direction face)
{
    public PaintedFaceKey
    {
        pos = pos.immutable();
    }
}
