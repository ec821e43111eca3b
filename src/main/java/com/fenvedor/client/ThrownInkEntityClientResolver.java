/*
 * Answers a server request to find where thrown ink hit a living entity's model on the client. The
 * entity is looked up by id, the segment from the payload is tested against its paint model, and a
 * splat request with face, panel and pixel is sent back. Nothing is sent when there is no level,
 * the entity is missing or not a living paint target, or no ray hits.
 */
package com.fenvedor.client;

import com.fenvedor.EntityPaintData;
import com.fenvedor.EntityPaintSurface;
import com.fenvedor.RequestThrownInkEntitySplatPayload;
import com.fenvedor.ResolveThrownInkEntityPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ThrownInkEntityClientResolver {
    public static void resolve(ResolveThrownInkEntityPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        Entity entity = minecraft.level.getEntity(payload.entityId());
        if (entity == null || !EntityPaintData.isLivingPaintTarget(entity)) return;

        EntityPaintSurface.Hit hit = resolveModelHit(entity, payload.start(), payload.end());
        if (hit == null) return;
        PacketDistributor.sendToServer(new RequestThrownInkEntitySplatPayload(
                entity.getId(),
                hit.face(),
                hit.panelId(),
                hit.pixel()));
    }

    private static EntityPaintSurface.Hit resolveModelHit(Entity entity, Vec3 start, Vec3 end) {
        // The exact segment is tried first. The widened searches below run only if it misses.
        EntityPaintSurface.Hit hit = LivingEntityPaintModel.findHit(entity, start, end, 1.0F);
        if (hit != null) return hit;

        Vec3 delta = end.subtract(start);
        // A near-zero segment has no usable direction, so the search gives up.
        if (delta.lengthSqr() < 1.0E-8) return null;
        Vec3 direction = delta.normalize();

        // Retry with an extended ray, then with a widening bundle of offset rays around it.
        Vec3 backStart = start.subtract(direction.scale(0.35));
        Vec3 forwardEnd = end.add(direction.scale(0.85));
        hit = LivingEntityPaintModel.findHit(entity, backStart, forwardEnd, 1.0F);
        if (hit != null) return hit;

        // The side axis is taken as perpendicular to the ray. For a vertical ray the cross with Y
        // is zero, so the X axis is used instead.
        Vec3 right = direction.cross(new Vec3(0.0, 1.0, 0.0));
        if (right.lengthSqr() < 1.0E-8) right = direction.cross(new Vec3(1.0, 0.0, 0.0));
        if (right.lengthSqr() < 1.0E-8) return null;
        right = right.normalize();
        // The side axis and up axis form a unit frame across the ray, so offsets are measured
        // perpendicular to it.
        Vec3 up = right.cross(direction).normalize();
        EntityPaintSurface.Hit best = null;
        // Four radii times eight directions give 32 offset rays. Diagonal offsets are normalised,
        // so each ray lies exactly one radius from the centre line. All 32 are tested, and the one
        // with the smallest distanceSqr wins, not the first found.
        double[] radii = {0.08, 0.16, 0.28, 0.42};
        int[][] directions = {
                {1, 0}, {-1, 0}, {0, 1}, {0, -1},
                {1, 1}, {1, -1}, {-1, 1}, {-1, -1}
        };
        for (double radius : radii) {
            for (int[] sideDirection : directions) {
                Vec3 offset = right.scale(sideDirection[0]).add(up.scale(sideDirection[1]));
                if (offset.lengthSqr() < 1.0E-8) continue;
                offset = offset.normalize().scale(radius);
                EntityPaintSurface.Hit candidate = LivingEntityPaintModel.findHit(
                        entity, backStart.add(offset), forwardEnd.add(offset), 1.0F);
                if (candidate != null && (best == null || candidate.distanceSqr() < best.distanceSqr())) {
                    best = candidate;
                }
            }
        }
        return best;
    }

    private ThrownInkEntityClientResolver() {}
}
