// Stand-in for Sable (dev.ryanhcode.sable): companion.math.BoundingBox3i (an inclusive integer box; EMPTY holds nothing).
package dev.ryanhcode.sable.companion.math;

public record BoundingBox3i(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    public static final BoundingBox3i EMPTY = new BoundingBox3i(0, 0, 0, -1, -1, -1);
}
