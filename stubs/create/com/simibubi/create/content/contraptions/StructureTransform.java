// Stand-in for Create (com.simibubi.create): content.contraptions.StructureTransform (plain: a quarter-turn rotation about the anchor, then the offset).
package com.simibubi.create.content.contraptions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Rotation;

public class StructureTransform {
    public final BlockPos offset;
    public final Rotation rotation;

    public StructureTransform(BlockPos offset, Rotation rotation) {
        this.offset = offset;
        this.rotation = rotation;
    }

    public BlockPos apply(BlockPos pos) {
        // Turns positions only by quarter turns about the vertical axis before adding the offset,
        // unlike Create's transform, which can also turn about the X or Z axis and mirror.
        BlockPos turned = switch (rotation) {
            case CLOCKWISE_90 -> new BlockPos(-pos.getZ(), pos.getY(), pos.getX());
            case CLOCKWISE_180 -> new BlockPos(-pos.getX(), pos.getY(), -pos.getZ());
            case COUNTERCLOCKWISE_90 -> new BlockPos(pos.getZ(), pos.getY(), -pos.getX());
            default -> pos;
        };
        return turned.offset(offset);
    }

    public Direction rotateFacing(Direction facing) {
        return rotation.rotate(facing);
    }
}
