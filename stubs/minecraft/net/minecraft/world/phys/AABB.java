// Stand-in for Minecraft 1.21.1: net.minecraft.world.phys.AABB (plain, written from the mod's calls).
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class AABB {
    private static final Direction[][] FACES = {{Direction.WEST, Direction.EAST}, {Direction.DOWN, Direction.UP}, {Direction.NORTH, Direction.SOUTH}};
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
        maxZ = Math.max(z1, z2);
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.x, a.y, a.z, b.x, b.y, b.z);
    }

    public AABB(BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    public double getXsize() {
        return maxX - minX;
    }

    public double getYsize() {
        return maxY - minY;
    }

    public double getZsize() {
        return maxZ - minZ;
    }

    public AABB inflate(double x, double y, double z) {
        return new AABB(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z);
    }

    public AABB inflate(double d) {
        return inflate(d, d, d);
    }

    public AABB move(double x, double y, double z) {
        return new AABB(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z);
    }

    public AABB move(BlockPos pos) {
        return move(pos.getX(), pos.getY(), pos.getZ());
    }

    public AABB move(Vec3 v) {
        return move(v.x, v.y, v.z);
    }

    public boolean intersects(AABB o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }

    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    public boolean contains(Vec3 v) {
        return contains(v.x, v.y, v.z);
    }

    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double[] t = {1};
        Vec3 d = to.subtract(from);
        return hitFace(this, from, d, t) == null ? Optional.empty() : Optional.of(from.add(d.scale(t[0])));
    }

    public static BlockHitResult clip(Iterable<AABB> boxes, Vec3 from, Vec3 to, BlockPos pos) {
        double[] t = {1};
        Vec3 d = to.subtract(from);
        Direction face = null;
        for (AABB box : boxes) {
            Direction f = hitFace(box.move(pos), from, d, t);
            if (f != null) face = f;
        }
        return face == null ? null : new BlockHitResult(from.add(d.scale(t[0])), face, pos, false);
    }

    // Nearest face the segment enters through, with best[0] lowered to its fraction along the segment.
    private static Direction hitFace(AABB b, Vec3 from, Vec3 delta, double[] best) {
        double[] o = {from.x, from.y, from.z}, d = {delta.x, delta.y, delta.z};
        double[] lo = {b.minX, b.minY, b.minZ}, hi = {b.maxX, b.maxY, b.maxZ};
        Direction face = null;
        for (int a = 0; a < 3; a++) {
            if (Math.abs(d[a]) < 1.0E-7) continue;
            double t = ((d[a] > 0 ? lo[a] : hi[a]) - o[a]) / d[a];
            // Accepts a hit at fraction 0, where the segment starts on the face. Minecraft's clip
            // needs a fraction above 0 and skips that case.
            if (t < 0 || t >= best[0]) continue;
            boolean in = true;
            for (int c = 0; c < 3; c++) {
                double v = o[c] + d[c] * t;
                if (c != a && (v < lo[c] - 1.0E-7 || v > hi[c] + 1.0E-7)) in = false;
            }
            if (in) {
                best[0] = t;
                face = FACES[a][d[a] > 0 ? 0 : 1];
            }
        }
        return face;
    }

    @Override
    public String toString() {
        return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
