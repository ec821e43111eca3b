/*
 * Finds which paint pixel a player's view ray lands on, among the lid side faces and top face of
 * chest-like blocks whose lids may be partly open. findHit tests the eye-to-reach segment against
 * each chest-like block in its bounding box. It passes each surface to intersectSurface, which
 * uses uv and pixel to turn the crossing point into a pixel index, and keeps the nearest Hit.
 * isBlockedByVanillaHit then checks whether the game's own pick finds something closer, and
 * Hit.surfaceBounds maps the chosen pixel back onto its surface.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.LidBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ChestPaintTargetHelper {
    /**
     * Tolerance for near-parallel rays, degenerate surface edges and the 0..1 range checks, so a
     * hit exactly on an edge is not lost to rounding.
     */
    private static final double EPSILON = 1.0E-6D;

    private ChestPaintTargetHelper() {
    }

    /**
     * Returns the nearest lid side or top hit within reach blocks of the eye, or null when no
     * scanned block is hit; partialTick interpolates both the eye position and the lid openness.
     */
    public static Hit findHit(BlockGetter level, Player player, double reach, float partialTick) {
        Vec3 start = player.getEyePosition(partialTick);
        Vec3 end = start.add(player.getViewVector(partialTick).scale(reach));
        // The scan box is the segment's bounds widened by one block on each side, so a ray from x
        // 10.5 to 14.2 scans x 9 to 15.
        int minX = Mth.floor(Math.min(start.x, end.x)) - 1;
        int minY = Mth.floor(Math.min(start.y, end.y)) - 1;
        int minZ = Mth.floor(Math.min(start.z, end.z)) - 1;
        int maxX = Mth.floor(Math.max(start.x, end.x)) + 1;
        int maxY = Mth.floor(Math.max(start.y, end.y)) + 1;
        int maxZ = Mth.floor(Math.max(start.z, end.z)) + 1;

        Hit best = null;
        for (BlockPos candidate : BlockPos.betweenClosed(minX, minY, minZ, maxX, maxY, maxZ)) {
            // betweenClosed hands out one reused mutable position, so it is frozen before use and
            // before it can be stored in a Hit.
            BlockPos pos = candidate.immutable();
            BlockState state = level.getBlockState(pos);
            if (!PaintedBlockKinds.isChestLike(level, pos, state)) {
                continue;
            }

            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (!(blockEntity instanceof LidBlockEntity lidBlockEntity)) {
                continue;
            }

            // The lid's side faces move as it opens, so they are rebuilt from the current openness
            // on each call.
            float openness = lidBlockEntity.getOpenNess(partialTick);
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                PaintSurface surface = PaintSurface.chestLidSideSurface(state, direction, openness);
                Hit hit = intersectSurface(pos, direction, surface, start, end, true);
                // Keeps the smallest squared distance from the eye; on a tie the earlier hit
                // stays.
                if (hit != null && (best == null || hit.distanceSqr() < best.distanceSqr())) {
                    best = hit;
                }
            }

            // The top face is tested with sideFace false, so its pixel row uses v directly,
            // without the lid remapping.
            PaintSurface top = PaintSurface.of(level, pos, Direction.UP, partialTick);
            Hit hit = intersectSurface(pos, Direction.UP, top, start, end, false);
            if (hit != null && (best == null || hit.distanceSqr() < best.distanceSqr())) {
                best = hit;
            }
        }

        return best;
    }

    /**
     * True only when the vanilla pick, with fluids excluded, hits a different block or an entity
     * that is nearer than the chest hit; a miss or a hit on the same block position never blocks.
     */
    public static boolean isBlockedByVanillaHit(Player player, Hit hit, double reach, float partialTick) {
        HitResult vanillaHit = player.pick(reach, partialTick, false);
        if (vanillaHit.getType() == HitResult.Type.MISS) {
            return false;
        }

        if (vanillaHit instanceof BlockHitResult blockHit && blockHit.getBlockPos().equals(hit.pos())) {
            return false;
        }

        // The 1.0E-4 margin on squared distance keeps a vanilla hit at almost the same distance
        // from counting as blocking.
        return vanillaHit.getLocation().distanceToSqr(player.getEyePosition(partialTick)) + 1.0E-4D
                < hit.distanceSqr();
    }

    /**
     * Returns null for a surface without a corner or normal, a ray parallel to its plane, a
     * crossing outside the segment, or a point outside the face.
     */
    private static Hit intersectSurface(
            BlockPos pos,
            Direction direction,
            PaintSurface surface,
            Vec3 start,
            Vec3 end,
            boolean sideFace
    ) {
        if (surface.p00() == null || surface.normal() == null) {
            return null;
        }

        // The surface corners are treated as relative to the block origin, so the ray is moved
        // into that frame first.
        Vec3 localStart = start.subtract(pos.getX(), pos.getY(), pos.getZ());
        Vec3 localEnd = end.subtract(pos.getX(), pos.getY(), pos.getZ());
        Vec3 delta = localEnd.subtract(localStart);
        double denominator = surface.normal().dot(delta);
        if (Math.abs(denominator) < EPSILON) {
            return null;
        }

        // This is the fraction t of the segment at which the plane is crossed; with reach 5, t 0.4
        // lies two blocks from the eye.
        double distance = surface.p00().subtract(localStart).dot(surface.normal()) / denominator;
        if (distance < -EPSILON || distance > 1.0D + EPSILON) {
            return null;
        }

        Vec3 localHit = localStart.add(delta.scale(distance));
        Uv uv = uv(surface, localHit);
        if (uv == null || uv.u() < -EPSILON || uv.u() > 1.0D + EPSILON || uv.v() < -EPSILON || uv.v() > 1.0D + EPSILON) {
            return null;
        }

        // Clamping just below 1 keeps an edge hit with u or v of 1, which the tolerance allows,
        // inside the last pixel.
        double clampedU = Mth.clamp(uv.u(), 0.0D, Math.nextDown(1.0D));
        double clampedV = Mth.clamp(uv.v(), 0.0D, Math.nextDown(1.0D));
        // Side faces map v into the band from chestLidVerticalV0 to 1: if that returned 0.25, a v
        // of 0.5 becomes 0.625.
        int pixel = pixel(clampedU, sideFace
                ? PaintSurface.chestLidVerticalV0() + clampedV * (1.0F - PaintSurface.chestLidVerticalV0())
                : clampedV);
        Vec3 worldHit = localHit.add(pos.getX(), pos.getY(), pos.getZ());
        double distanceSqr = worldHit.distanceToSqr(start);
        return new Hit(pos, direction, pixel, surface, sideFace, distanceSqr);
    }

    /**
     * Projects the point onto the two edges from p00, divided by each edge's squared length, so
     * p00 + 0.5·uAxis gives u 0.5; an edge shorter than EPSILON yields null.
     */
    private static Uv uv(PaintSurface surface, Vec3 localHit) {
        Vec3 uAxis = surface.p10().subtract(surface.p00());
        Vec3 vAxis = surface.p01().subtract(surface.p00());
        double uLengthSqr = uAxis.lengthSqr();
        double vLengthSqr = vAxis.lengthSqr();
        if (uLengthSqr < EPSILON || vLengthSqr < EPSILON) {
            return null;
        }

        Vec3 hit = localHit.subtract(surface.p00());
        return new Uv(hit.dot(uAxis) / uLengthSqr, hit.dot(vAxis) / vLengthSqr);
    }

    /**
     * Cuts the face into a 64 by 64 grid: u 0.5 gives column 32, and the cap keeps a value of 1.0
     * in column 63.
     */
    private static int pixel(double u, double v) {
        int x = Math.min(63, (int) (u * 64.0D));
        int y = Math.min(63, (int) (v * 64.0D));
        return FacePaint.index(x, y);
    }

    /**
     * One chosen pixel on a chest surface; lidSide records that the pixel row went through the
     * side-face v remapping.
     */
    public record Hit(
            BlockPos pos,
            Direction face,
            int pixel,
            PaintSurface surface,
            boolean lidSide,
            double distanceSqr
    ) {
        public Hit {
            pos = pos.immutable();
        }

        /**
         * For lid sides this undoes the remap: with a V0 of 0.25, a v of 0.625 maps back to (0.625
         * − 0.25) × 4/3 = 0.5, clamped to 0..1.
         */
        public PaintSurface.PixelBounds surfaceBounds(int pixelScale) {
            PaintSurface.PixelBounds bounds = surface().pixelBounds(pixel(), pixelScale);
            if (!lidSide()) {
                return bounds;
            }

            float lidV0 = PaintSurface.chestLidVerticalV0();
            float scale = 1.0F / (1.0F - lidV0);
            return new PaintSurface.PixelBounds(
                    bounds.u0(),
                    Math.max(0.0F, (bounds.v0() - lidV0) * scale),
                    bounds.u1(),
                    Math.min(1.0F, (bounds.v1() - lidV0) * scale)
            );
        }
    }

    private record Uv(double u, double v) {
    }
}
