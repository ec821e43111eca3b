// Stand-in for Minecraft 1.21.1: net.minecraft.world.phys.shapes.VoxelShape (plain, written from the mod's calls).
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public AABB bounds() {
        if (isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (AABB a : boxes) {
            b[0] = Math.min(b[0], a.minX);
            b[1] = Math.min(b[1], a.minY);
            b[2] = Math.min(b[2], a.minZ);
            b[3] = Math.max(b[3], a.maxX);
            b[4] = Math.max(b[4], a.maxY);
            b[5] = Math.max(b[5], a.maxZ);
        }
        return new AABB(b[0], b[1], b[2], b[3], b[4], b[5]);
    }

    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        // A start inside the boxes gives null; Minecraft reports an inside hit.
        return AABB.clip(boxes, from, to, pos);
    }
}
