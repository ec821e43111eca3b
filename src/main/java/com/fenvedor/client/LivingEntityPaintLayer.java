/*
 * A render layer that draws the paint stored for a living entity onto the panels of its model. It
 * takes the entity's painted faces from ClientEntityPaintStore, captures the model's quads through
 * LivingEntityPaintLayerFix, and matches each face to a quad by panel id. It then emits a textured
 * quad for each match, plus a gold-leaf pass where the paint has one.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenvedor.ClientEntityPaintStore;
import com.fenvedor.EntityPaintFaceKey;
import com.fenvedor.FacePaint;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class LivingEntityPaintLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    /**
     * Alpha requested for every paint texture, so paint is drawn opaque.
     */
    private static final int OPAQUE_ALPHA = 0xFF;

    public LivingEntityPaintLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T entity,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        if (entity.isInvisible()) {
            return;
        }
        // Only faces whose panel id belongs to the model are kept; when none remain, the quad
        // capture below never runs.
        List<Map.Entry<EntityPaintFaceKey, FacePaint>> faces = ClientEntityPaintStore.facesForEntity(entity.getId()).stream()
                .filter(entry -> LivingEntityPaintModel.isModelPanel(entry.getKey().panelId()))
                .toList();
        if (faces.isEmpty()) {
            return;
        }
        List<LivingEntityPaintModel.ModelQuad> quads = LivingEntityPaintLayerFix.captureQuads(this, poseStack, entity, partialTick);
        if (quads.isEmpty()) {
            return;
        }
        Vec3 cameraPosition = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        // Subtracts the camera position that LivingEntityPaintLayerFix.translated adds to rendered
        // captures.
        Vec3 modelToWorld = new Vec3(-cameraPosition.x, -cameraPosition.y, -cameraPosition.z);
        for (var entry : faces) {
            EntityPaintFaceKey key = entry.getKey();
            LivingEntityPaintModel.ModelQuad quad = LivingEntityPaintModel.quadByPanelId(quads, key.panelId());
            // A face with no matching quad is skipped, and the remaining faces are still drawn.
            if (quad == null) {
                continue;
            }
            ResourceLocation texture = ClientPaintTextures.textureFor(key, entry.getValue(), OPAQUE_ALPHA);
            // Each face gets its own texture and buffer, and the z-offset render type draws the
            // paint over the entity's own surface.
            VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityCutoutNoCullZOffset(texture));
            LivingEntityPaintModel.ModelQuad worldQuad = quad.translated(modelToWorld);
            LivingEntityPaintModel.emitPaintQuad(consumer, worldQuad, packedLight);
            if (entry.getValue().hasGoldLeaf()) {
                VertexConsumer goldConsumer = bufferSource.getBuffer(GoldLeafPaintRenderer.renderType());
                // try-with-resources closes the gold material context even if drawing throws; the
                // gold pass passes 0.00175 as the offset of the quad.
                try (GoldLeafPaintRenderer.GoldMaterialContext ignored = GoldLeafPaintRenderer.beginGoldMaterial(goldConsumer)) {
                    GoldLeafPaintRenderer.renderModelQuad(goldConsumer, worldQuad, entry.getValue(), packedLight, 0.00175F);
                }
            }
        }
    }
}
