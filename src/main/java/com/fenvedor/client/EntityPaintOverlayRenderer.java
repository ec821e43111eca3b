/*
 * Draws paint overlays onto non-living paintable entities, once per frame at the stage after block
 * entities. render takes a snapshot of painted faces from ClientEntityPaintStore and filters each
 * entry by entity presence, kind, distance and frustum. It then builds an EntityPaintSurface at
 * the interpolated position and sends the face through renderFace, plus renderGoldFace when the
 * paint has gold leaf. Both paths pick a single panel, four top-rim strips or the whole face, and
 * end in per-vertex emitters that turn face-local u,v into camera-relative world positions lifted
 * off the surface. Only the render types used in the frame are flushed, and the texture cache is
 * then given the set of keys still painted.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenvedor.ClientEntityPaintStore;
import com.fenvedor.EntityPaintData;
import com.fenvedor.EntityPaintFaceKey;
import com.fenvedor.EntityPaintSurface;
import com.fenvedor.FacePaint;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

public final class EntityPaintOverlayRenderer {
    /**
     * Offset passed to worldPosition and panelWorldPosition for paint vertices. The gold emitters
     * pass 0.001F, a larger value, so gold leaf sits at a different depth from the paint beneath
     * it.
     */
    private static final float OFFSET = 0.00075F;
    /**
     * Kept squared so it compares directly with distanceToSqr without a square root; faces more
     * than 96 blocks from the camera are skipped.
     */
    private static final double MAX_RENDER_DISTANCE_SQR = 96.0D * 96.0D;
    /**
     * Alpha handed to textureFor for every face, so each paint texture is requested fully opaque.
     */
    private static final int OPAQUE_ALPHA = 255;

    /**
     * Every stage except AFTER_BLOCK_ENTITIES returns at once, so the overlay is drawn a single
     * time per frame.
     */
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            return;
        }

        List<Map.Entry<EntityPaintFaceKey, FacePaint>> snapshot = ClientEntityPaintStore.snapshot();
        // The key set is built from the whole snapshot before any filtering. Faces skipped for
        // distance, frustum or renderability still count as painted when retain is called at the
        // end.
        Set<EntityPaintFaceKey> paintedEntityKeys = snapshot.stream().map(Map.Entry::getKey).collect(Collectors.toSet());
        // An empty snapshot returns before the pose push and before retain, so the texture cache
        // is not touched on such frames.
        if (snapshot.isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }

        Vec3 cameraPos = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = minecraft.renderBuffers().bufferSource();
        Set<RenderType> usedRenderTypes = new HashSet<>();
        // This one partial tick is used for both the interpolated origin and the surface, so the
        // two agree within a frame.
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);

        poseStack.pushPose();
        // Translating by the negative camera position turns the world coordinates from
        // worldPosition into camera-relative ones. The matrix is captured once after this step and
        // shared by all vertices; popPose below undoes the translation.
        poseStack.translate(-cameraPos.x, -cameraPos.y, -cameraPos.z);
        Matrix4f matrix = poseStack.last().pose();

        for (Map.Entry<EntityPaintFaceKey, FacePaint> entry : snapshot) {
            EntityPaintFaceKey key = entry.getKey();
            // Paint for an id with no entity in the client level is dropped from the store through
            // removeEntity, and that entry is not drawn.
            Entity entity = minecraft.level.getEntity(key.entityId());
            if (entity == null) {
                ClientEntityPaintStore.removeEntity(key.entityId());
                continue;
            }
            // Living paint targets and entities that are not paintable get no overlay from this
            // renderer.
            if (EntityPaintData.isLivingPaintTarget(entity) || !EntityPaintData.isPaintableEntity(entity)) {
                continue;
            }

            // The origin is interpolated between the last and current tick positions. For example,
            // with xOld 10, x 14 and partialTick 0.25, x becomes 11.
            Vec3 entityOrigin = interpolatedPosition(entity, partialTick);
            if (cameraPos.distanceToSqr(entityOrigin) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }

            // The bounding box is moved from the current position to the interpolated origin and
            // grown by 5 on every side. This keeps the frustum test loose, so only entities well
            // outside the view are culled.
            AABB renderBounds = entity.getBoundingBox().move(entityOrigin.subtract(entity.position())).inflate(5.0D);
            if (!event.getFrustum().isVisible(renderBounds)) {
                continue;
            }

            EntityPaintSurface surface = EntityPaintSurface.of(entity, partialTick);
            if (!surface.isFaceRenderable(key.face())) {
                continue;
            }
            // The texture is chosen by face key, so each painted face can get its own RenderType
            // and buffer. Every type handed out is recorded so it can be flushed after the loop.
            RenderType renderType = RenderType.entityTranslucent(
                    ClientPaintTextures.textureFor(key, entry.getValue(), OPAQUE_ALPHA));
            usedRenderTypes.add(renderType);
            VertexConsumer consumer = bufferSource.getBuffer(renderType);
            // A single light value, sampled at the entity's block position, is used for every
            // vertex of this face.
            int light = LevelRenderer.getLightColor(minecraft.level, entity.blockPosition());
            renderFace(matrix, consumer, surface, entityOrigin, key.face(), key.panelId(), entry.getValue(), light);

            if (!entry.getValue().hasGoldLeaf()) {
                continue;
            }
            RenderType goldRenderType = GoldLeafPaintRenderer.renderType();
            usedRenderTypes.add(goldRenderType);
            VertexConsumer goldConsumer = bufferSource.getBuffer(goldRenderType);
            // The gold material context may be null. When it is present, the finally block closes
            // it even if emitting the gold quads throws.
            GoldLeafPaintRenderer.GoldMaterialContext goldMaterial = GoldLeafPaintRenderer.beginGoldMaterial(goldConsumer);
            try {
                renderGoldFace(matrix, goldConsumer, GoldLeafPaintRenderer.goldBlockSprite(), surface, entityOrigin, key.face(), key.panelId(), entry.getValue(), light);
            } finally {
                if (goldMaterial != null) {
                    goldMaterial.close();
                }
            }
        }

        poseStack.popPose();
        // Only the buffers actually used this frame are ended; the paint and gold render types are
        // batched across all faces and submitted here.
        usedRenderTypes.forEach(bufferSource::endBatch);
        // Texture entries whose keys are not in the snapshot's key set can be dropped by the
        // texture cache at this point.
        ClientPaintTextures.retain(paintedEntityKeys, EntityPaintFaceKey.class);
    }

    /**
     * Panels take priority. If the face has any panels, only the one matching panelId is drawn
     * over its own u,v range, and an unknown id draws nothing. Otherwise a top-rim face gets four
     * strips, and any other face gets one quad over 0..1 in both axes.
     */
    private static void renderFace(Matrix4f matrix, VertexConsumer consumer, EntityPaintSurface surface, Vec3 entityOrigin, Direction face, int panelId, FacePaint paint, int light) {
        if (surface.panelCount(face) > 0) {
            EntityPaintSurface.Panel panel = surface.panelById(face, panelId);
            if (panel != null) {
                emitPanelQuad(matrix, consumer, surface, entityOrigin, panel, panel.u0(), panel.v0(), panel.u1(), panel.v1(), light);
            }
            return;
        }
        if (surface.isTopRimFace(face)) {
            renderTopRim(matrix, consumer, surface, entityOrigin, face, light);
            return;
        }
        emitQuad(matrix, consumer, surface, entityOrigin, face, 0.0F, 0.0F, 1.0F, 1.0F, light);
    }

    private static void renderGoldFace(Matrix4f matrix, VertexConsumer consumer, TextureAtlasSprite sprite, EntityPaintSurface surface, Vec3 entityOrigin, Direction face, int panelId, FacePaint paint, int light) {
        // forEachGoldRun yields u,v rectangles covered by gold, and each one goes through the same
        // panel, top-rim or whole-face choice that renderFace uses.
        GoldLeafPaintRenderer.forEachGoldRun(paint, (u0, v0, u1, v1) -> {
            if (surface.panelCount(face) > 0) {
                EntityPaintSurface.Panel panel = surface.panelById(face, panelId);
                if (panel != null) {
                    emitGoldPanelQuad(matrix, consumer, sprite, surface, entityOrigin, panel, u0, v0, u1, v1, light);
                }
                return;
            }
            if (surface.isTopRimFace(face)) {
                renderGoldTopRim(matrix, consumer, sprite, surface, entityOrigin, face, u0, v0, u1, v1, light);
                return;
            }
            emitGoldQuad(matrix, consumer, sprite, surface, entityOrigin, face, u0, v0, u1, v1, light);
        });
    }

    /**
     * These are the same four strips as renderTopRim, with each gold run clipped to them. With
     * both insets at 0.125 the strips are u 0..0.125, u 0.875..1 (both at full height), and v
     * 0..0.125 and v 0.875..1 between them. The centre is left bare.
     */
    private static void renderGoldTopRim(Matrix4f matrix, VertexConsumer consumer, TextureAtlasSprite sprite, EntityPaintSurface surface, Vec3 entityOrigin, Direction face, float u0, float v0, float u1, float v1, int light) {
        float topRimUInset = surface.topRimUInset();
        float topRimVInset = surface.topRimVInset();
        emitClippedGoldQuad(matrix, consumer, sprite, surface, entityOrigin, face, u0, v0, u1, v1, 0.0F, 0.0F, topRimUInset, 1.0F, light);
        emitClippedGoldQuad(matrix, consumer, sprite, surface, entityOrigin, face, u0, v0, u1, v1, 1.0F - topRimUInset, 0.0F, 1.0F, 1.0F, light);
        emitClippedGoldQuad(matrix, consumer, sprite, surface, entityOrigin, face, u0, v0, u1, v1, topRimUInset, 0.0F, 1.0F - topRimUInset, topRimVInset, light);
        emitClippedGoldQuad(matrix, consumer, sprite, surface, entityOrigin, face, u0, v0, u1, v1, topRimUInset, 1.0F - topRimVInset, 1.0F - topRimUInset, 1.0F, light);
    }

    /**
     * The run is intersected with the crop rectangle, and an empty or zero-width intersection
     * emits nothing. For example, run u 0.05..0.5 against strip u 0..0.125 becomes u 0.05..0.125.
     */
    private static void emitClippedGoldQuad(Matrix4f matrix, VertexConsumer consumer, TextureAtlasSprite sprite, EntityPaintSurface surface, Vec3 entityOrigin, Direction face, float u0, float v0, float u1, float v1, float cropU0, float cropV0, float cropU1, float cropV1, int light) {
        float clippedU0 = Math.max(u0, cropU0);
        float clippedV0 = Math.max(v0, cropV0);
        float clippedU1 = Math.min(u1, cropU1);
        float clippedV1 = Math.min(v1, cropV1);
        if (clippedU1 <= clippedU0 || clippedV1 <= clippedV0) {
            return;
        }
        emitGoldQuad(matrix, consumer, sprite, surface, entityOrigin, face, clippedU0, clippedV0, clippedU1, clippedV1, light);
    }

    /**
     * Covers only the border of the face: a full-height strip at each u edge, and v strips inset
     * by topRimVInset between them. The inner rectangle gets no paint.
     */
    private static void renderTopRim(Matrix4f matrix, VertexConsumer consumer, EntityPaintSurface surface, Vec3 entityOrigin, Direction face, int light) {
        float topRimUInset = surface.topRimUInset();
        float topRimVInset = surface.topRimVInset();
        emitQuad(matrix, consumer, surface, entityOrigin, face, 0.0F, 0.0F, topRimUInset, 1.0F, light);
        emitQuad(matrix, consumer, surface, entityOrigin, face, 1.0F - topRimUInset, 0.0F, 1.0F, 1.0F, light);
        emitQuad(matrix, consumer, surface, entityOrigin, face, topRimUInset, 0.0F, 1.0F - topRimUInset, topRimVInset, light);
        emitQuad(matrix, consumer, surface, entityOrigin, face, topRimUInset, 1.0F - topRimVInset, 1.0F - topRimUInset, 1.0F, light);
    }

    /**
     * When either step count is above 1, the rectangle is split into uSteps by vSteps sub-quads.
     * Each corner is positioned separately by the surface, so its mapping is sampled at more
     * points. For example, uSteps 4 over 0..1 gives edges at 0, 0.25, 0.5, 0.75 and 1.
     */
    private static void emitQuad(Matrix4f matrix, VertexConsumer consumer, EntityPaintSurface surface, Vec3 entityOrigin, Direction face, float u0, float v0, float u1, float v1, int light) {
        int uSteps = surface.renderUSteps(face);
        int vSteps = surface.renderVSteps(face);
        // A step count of 0 or 1 on both axes gives one flat quad. If only one axis has more than
        // 1 step, the loop below still subdivides along that axis.
        if (uSteps <= 1 && vSteps <= 1) {
            emitFlatQuad(matrix, consumer, surface, entityOrigin, face, u0, v0, u1, v1, light);
            return;
        }

        for (int uStep = 0; uStep < uSteps; uStep++) {
            float segmentU0 = Mth.lerp((float) uStep / (float) uSteps, u0, u1);
            float segmentU1 = Mth.lerp((float) (uStep + 1) / (float) uSteps, u0, u1);
            for (int vStep = 0; vStep < vSteps; vStep++) {
                float segmentV0 = Mth.lerp((float) vStep / (float) vSteps, v0, v1);
                float segmentV1 = Mth.lerp((float) (vStep + 1) / (float) vSteps, v0, v1);
                emitFlatQuad(matrix, consumer, surface, entityOrigin, face, segmentU0, segmentV0, segmentU1, segmentV1, light);
            }
        }
    }

    /**
     * Both branches emit the same four corners, but in opposite cyclic order. The panel's
     * reversedWinding flag therefore chooses which side of the quad faces front.
     */
    private static void emitPanelQuad(Matrix4f matrix, VertexConsumer consumer, EntityPaintSurface surface, Vec3 entityOrigin, EntityPaintSurface.Panel panel, float u0, float v0, float u1, float v1, int light) {
        if (panel.reversedWinding()) {
            emitPanelVertex(matrix, consumer, surface, entityOrigin, panel, u0, v0, light);
            emitPanelVertex(matrix, consumer, surface, entityOrigin, panel, u0, v1, light);
            emitPanelVertex(matrix, consumer, surface, entityOrigin, panel, u1, v1, light);
            emitPanelVertex(matrix, consumer, surface, entityOrigin, panel, u1, v0, light);
        } else {
            emitPanelVertex(matrix, consumer, surface, entityOrigin, panel, u0, v0, light);
            emitPanelVertex(matrix, consumer, surface, entityOrigin, panel, u1, v0, light);
            emitPanelVertex(matrix, consumer, surface, entityOrigin, panel, u1, v1, light);
            emitPanelVertex(matrix, consumer, surface, entityOrigin, panel, u0, v1, light);
        }
    }

    private static void emitFlatQuad(Matrix4f matrix, VertexConsumer consumer, EntityPaintSurface surface, Vec3 entityOrigin, Direction face, float u0, float v0, float u1, float v1, int light) {
        // UP, NORTH and EAST faces use the reversed corner order.
        boolean flipped = usesFlippedWinding(face);
        if (flipped) {
            emitVertex(matrix, consumer, surface, entityOrigin, face, u0, v0, light);
            emitVertex(matrix, consumer, surface, entityOrigin, face, u0, v1, light);
            emitVertex(matrix, consumer, surface, entityOrigin, face, u1, v1, light);
            emitVertex(matrix, consumer, surface, entityOrigin, face, u1, v0, light);
        } else {
            emitVertex(matrix, consumer, surface, entityOrigin, face, u0, v0, light);
            emitVertex(matrix, consumer, surface, entityOrigin, face, u1, v0, light);
            emitVertex(matrix, consumer, surface, entityOrigin, face, u1, v1, light);
            emitVertex(matrix, consumer, surface, entityOrigin, face, u0, v1, light);
        }
    }

    private static void emitGoldQuad(Matrix4f matrix, VertexConsumer consumer, TextureAtlasSprite sprite, EntityPaintSurface surface, Vec3 entityOrigin, Direction face, float u0, float v0, float u1, float v1, int light) {
        if (usesFlippedWinding(face)) {
            emitGoldVertex(matrix, consumer, sprite, surface, entityOrigin, face, u0, v0, light);
            emitGoldVertex(matrix, consumer, sprite, surface, entityOrigin, face, u0, v1, light);
            emitGoldVertex(matrix, consumer, sprite, surface, entityOrigin, face, u1, v1, light);
            emitGoldVertex(matrix, consumer, sprite, surface, entityOrigin, face, u1, v0, light);
        } else {
            emitGoldVertex(matrix, consumer, sprite, surface, entityOrigin, face, u0, v0, light);
            emitGoldVertex(matrix, consumer, sprite, surface, entityOrigin, face, u1, v0, light);
            emitGoldVertex(matrix, consumer, sprite, surface, entityOrigin, face, u1, v1, light);
            emitGoldVertex(matrix, consumer, sprite, surface, entityOrigin, face, u0, v1, light);
        }
    }

    private static void emitGoldPanelQuad(Matrix4f matrix, VertexConsumer consumer, TextureAtlasSprite sprite, EntityPaintSurface surface, Vec3 entityOrigin, EntityPaintSurface.Panel panel, float u0, float v0, float u1, float v1, int light) {
        if (panel.reversedWinding()) {
            emitGoldPanelVertex(matrix, consumer, sprite, surface, entityOrigin, panel, u0, v0, light);
            emitGoldPanelVertex(matrix, consumer, sprite, surface, entityOrigin, panel, u0, v1, light);
            emitGoldPanelVertex(matrix, consumer, sprite, surface, entityOrigin, panel, u1, v1, light);
            emitGoldPanelVertex(matrix, consumer, sprite, surface, entityOrigin, panel, u1, v0, light);
        } else {
            emitGoldPanelVertex(matrix, consumer, sprite, surface, entityOrigin, panel, u0, v0, light);
            emitGoldPanelVertex(matrix, consumer, sprite, surface, entityOrigin, panel, u1, v0, light);
            emitGoldPanelVertex(matrix, consumer, sprite, surface, entityOrigin, panel, u1, v1, light);
            emitGoldPanelVertex(matrix, consumer, sprite, surface, entityOrigin, panel, u0, v1, light);
        }
    }

    /**
     * The vertex UV is the face-local u,v itself, so the paint texture spans the face from 0 to 1.
     * A color of -1 sets every channel to 255, so the texture is drawn untinted, with no overlay.
     */
    private static void emitVertex(Matrix4f matrix, VertexConsumer consumer, EntityPaintSurface surface, Vec3 entityOrigin, Direction face, float u, float v, int light) {
        Vec3 position = surface.worldPosition(entityOrigin, face, u, v, OFFSET);
        Vec3 normal = surface.worldNormal(face);
        consumer.addVertex(matrix, (float) position.x, (float) position.y, (float) position.z)
                .setColor(-1)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal((float) normal.x, (float) normal.y, (float) normal.z);
    }

    private static void emitPanelVertex(Matrix4f matrix, VertexConsumer consumer, EntityPaintSurface surface, Vec3 entityOrigin, EntityPaintSurface.Panel panel, float u, float v, int light) {
        Vec3 position = surface.panelWorldPosition(entityOrigin, panel, u, v, OFFSET);
        Vec3 normal = surface.panelWorldNormal(panel);
        consumer.addVertex(matrix, (float) position.x, (float) position.y, (float) position.z)
                .setColor(-1)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal((float) normal.x, (float) normal.y, (float) normal.z);
    }

    private static void emitGoldVertex(Matrix4f matrix, VertexConsumer consumer, TextureAtlasSprite sprite, EntityPaintSurface surface, Vec3 entityOrigin, Direction face, float u, float v, int light) {
        // Gold vertices go through GoldLeafPaintRenderer.emitVertex with the gold sprite, at the
        // larger 0.001F surface offset.
        GoldLeafPaintRenderer.emitVertex(matrix, consumer, sprite, surface.worldPosition(entityOrigin, face, u, v, 0.001F), surface.worldNormal(face), u, v, light);
    }

    private static void emitGoldPanelVertex(Matrix4f matrix, VertexConsumer consumer, TextureAtlasSprite sprite, EntityPaintSurface surface, Vec3 entityOrigin, EntityPaintSurface.Panel panel, float u, float v, int light) {
        GoldLeafPaintRenderer.emitVertex(matrix, consumer, sprite, surface.panelWorldPosition(entityOrigin, panel, u, v, 0.001F), surface.panelWorldNormal(panel), u, v, light);
    }

    private static Vec3 interpolatedPosition(Entity entity, float partialTick) {
        // Linear blend from the previous tick position (partialTick 0) to the current one
        // (partialTick 1).
        double x = Mth.lerp(partialTick, entity.xOld, entity.getX());
        double y = Mth.lerp(partialTick, entity.yOld, entity.getY());
        double z = Mth.lerp(partialTick, entity.zOld, entity.getZ());
        return new Vec3(x, y, z);
    }

    private static boolean usesFlippedWinding(Direction face) {
        return face == Direction.UP || face == Direction.NORTH || face == Direction.EAST;
    }

    /**
     * Static-only holder; it is never instantiated.
     */
    private EntityPaintOverlayRenderer() {
    }
}
