/*
 * Finds the easel canvas, cell and pixel that a player's view ray hits first, and builds the flat
 * PaintSurface box for a canvas cell. findHit scans every block in a box around the segment from
 * the eye to reach distance, keeps easel blocks that have an EaselBlockEntity, and passes each one
 * to intersectEasel. intersectEasel crosses the ray with the easel's canvas plane and converts the
 * crossing point to a cell and pixel. The nearest candidate by squared distance wins. Callers can
 * then use isBlockedByVanillaHit to check whether the normal pick hits something nearer first.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class EaselPaintTargetHelper {
    /**
     * Tolerance for a ray that runs almost parallel to the canvas, and slack on the 0..1 segment
     * bounds.
     */
    private static final double EPSILON = 0.000001D;
    /**
     * How far the canvas plane sits beyond the easel block's face, in the facing direction.
     */
    private static final float TARGET_OFFSET = 0.0025F;

    public static Hit findHit(BlockGetter level, Player player, double reach, float partialTick, boolean requireTile) {
        Vec3 start = player.getEyePosition(partialTick);
        Vec3 end = start.add(player.getViewVector(partialTick).scale(reach));
        // The box around the segment is widened by three blocks each way, so easels whose canvas
        // reaches past their own block position are still tested.
        int minX = Mth.floor(Math.min(start.x, end.x)) - 3;
        int minY = Mth.floor(Math.min(start.y, end.y)) - 3;
        int minZ = Mth.floor(Math.min(start.z, end.z)) - 3;
        int maxX = Mth.floor(Math.max(start.x, end.x)) + 3;
        int maxY = Mth.floor(Math.max(start.y, end.y)) + 3;
        int maxZ = Mth.floor(Math.max(start.z, end.z)) + 3;
        Hit best = null;

        for (BlockPos pos : BlockPos.betweenClosed(minX, minY, minZ, maxX, maxY, maxZ)) {
            // BlockPos.betweenClosed hands back one mutable position that changes on each step, so
            // a fixed copy is taken before it is looked up and stored.
            BlockPos immutablePos = pos.immutable();
            BlockState state = level.getBlockState(immutablePos);
            if (!(state.getBlock() instanceof EaselBlock)) {
                continue;
            }
            BlockEntity blockEntity = level.getBlockEntity(immutablePos);
            if (!(blockEntity instanceof EaselBlockEntity easel)) {
                continue;
            }

            Hit candidate = intersectEasel(immutablePos, state, easel, start, end, requireTile);
            // Only a strictly nearer candidate replaces the best one, so on equal distance the
            // first easel scanned is kept.
            if (candidate != null && (best == null || candidate.distanceSqr() < best.distanceSqr())) {
                best = candidate;
            }
        }

        return best;
    }

    public static boolean isBlockedByVanillaHit(Player player, Hit hit, double reach, float partialTick) {
        // The third argument leaves fluids out, so water or lava between the player and the easel
        // does not count as an obstruction.
        HitResult vanillaHit = player.pick(reach, partialTick, false);
        if (vanillaHit.getType() == HitResult.Type.MISS) {
            return false;
        }

        // A vanilla hit on the same easel block is not a blocker, because the normal pick stops on
        // the easel's own shape.
        if (vanillaHit instanceof BlockHitResult blockHit && blockHit.getBlockPos().equals(hit.pos())) {
            return false;
        }

        // The obstruction must be nearer by more than 0.0001 in squared distance, so a vanilla hit
        // at about the same depth as the canvas does not block.
        return vanillaHit.getLocation().distanceToSqr(player.getEyePosition(partialTick)) + 0.0001D < hit.distanceSqr();
    }

    private static Hit intersectEasel(
        BlockPos pos,
        BlockState state,
        EaselBlockEntity easel,
        Vec3 start,
        Vec3 end,
        boolean requireTile
    ) {
        Direction facing = state.getValue(EaselBlock.FACING);
        Vec3 direction = end.subtract(start);
        // The canvas plane is perpendicular to the facing axis, so only the ray's component along
        // that axis decides where it crosses; near zero means the ray runs parallel and never
        // meets it.
        double denominator = facing.getAxis() == Direction.Axis.Z ? direction.z : direction.x;
        if (Math.abs(denominator) < EPSILON) {
            return null;
        }

        // Example: facing south (positive Z) at z = 10 gives 10 + 1 + 0.0025 = 11.0025; facing
        // north gives 10 + 0 - 0.0025 = 9.9975.
        double fixedCoord = (double) (facing.getAxis() == Direction.Axis.Z ? pos.getZ() : pos.getX()) + plane(facing, TARGET_OFFSET);
        double startCoord = facing.getAxis() == Direction.Axis.Z ? start.z : start.x;
        // t is the fraction along the eye-to-reach segment; a crossing behind the eye (t < 0) or
        // past reach (t > 1) is dropped.
        double t = (fixedCoord - startCoord) / denominator;
        if (t < -EPSILON || t > 1.0D + EPSILON) {
            return null;
        }

        Vec3 hit = start.add(direction.scale(t));
        // hitFor turns the world point into cell and pixel coordinates and returns null when the
        // point lies outside the canvas.
        EaselBlockEntity.Hit canvasHit = EaselBlockEntity.hitFor(state, pos, hit);
        if (canvasHit == null) {
            return null;
        }
        // With requireTile set, only cells that already hold a tile count as targets.
        if (requireTile && !easel.hasTile(canvasHit.cellX(), canvasHit.cellY())) {
            return null;
        }

        int pixel = FacePaint.index(canvasHit.pixelX(), canvasHit.pixelY());
        PaintSurface surface = surface(state, canvasHit.cellX(), canvasHit.cellY(), TARGET_OFFSET);
        // The squared distance from the eye is what findHit compares and what
        // isBlockedByVanillaHit tests against.
        return new Hit(pos, canvasHit.cellX(), canvasHit.cellY(), pixel, surface, hit.distanceToSqr(start));
    }

    public static PaintSurface surface(BlockState state, int cellX, int cellY, float depthOffset) {
        return surface(state.getValue(EaselBlock.FACING), cellX, cellY, depthOffset);
    }

    /**
     * Bounds are relative to the block: x runs from cellX - 1 to cellX and y from cellY + 0.5 to
     * cellY + 1.5, so cell (0, 0) covers x -1..0 and y 0.5..1.5. The box has zero thickness at the
     * canvas plane. For easels facing along X, the horizontal span goes into Z instead.
     */
    public static PaintSurface surface(Direction facing, int cellX, int cellY, float depthOffset) {
        float xMin = cellX - 1.0F;
        float xMax = xMin + 1.0F;
        float yMin = 0.5F + cellY;
        float yMax = yMin + 1.0F;
        double fixedCoord = plane(facing, depthOffset);
        AABB bounds;
        if (facing.getAxis() == Direction.Axis.Z) {
            bounds = new AABB(xMin, yMin, fixedCoord, xMax, yMax, fixedCoord);
        } else {
            bounds = new AABB(fixedCoord, yMin, xMin, fixedCoord, yMax, xMax);
        }
        return new PaintSurface(facing, bounds, fixedCoord, xMin, xMax, yMin, yMax, null, null, null, null, null);
    }

    /**
     * Gives the plane's offset from the block's minimum corner. Positive facings sit at 1 + offset
     * and negative facings at 0 - offset, so with 0.0025 east gives 1.0025 and west gives -0.0025,
     * just past the face the easel points to.
     */
    private static float plane(Direction facing, float depthOffset) {
        return (facing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1.0F : 0.0F)
            + (facing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? depthOffset : -depthOffset);
    }

    /**
     * The compact constructor stores an immutable copy of the position, so a mutable position
     * passed in cannot change the hit afterwards.
     */
    public record Hit(BlockPos pos, int cellX, int cellY, int pixel, PaintSurface surface, double distanceSqr) {
        public Hit {
            pos = pos.immutable();
        }
    }

    private EaselPaintTargetHelper() {
    }
}
