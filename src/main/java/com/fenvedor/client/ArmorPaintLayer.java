/*
 * A render layer that draws per-face paint over the armor a living entity wears. For each of the
 * four armor slots it reads the painted faces stored on the item and captures that slot's armor
 * quads through ArmorPaintModel. It then matches each painted face to a quad by panel id and emits
 * a translucent quad textured with the paint. A second gold-leaf pass follows when the paint
 * carries gold. Slot-specific offsets keep both passes off the armor surface, and the gold offset
 * is always larger than the paint offset for the same slot.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenvedor.ArmorPaintData;
import com.fenvedor.ArmorPaintFaceKey;
import com.fenvedor.EntityPaintKey;
import com.fenvedor.FacePaint;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class ArmorPaintLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    /**
     * Alpha out of 255 passed to the paint texture, so the armor shows through the paint.
     */
    private static final int ARMOR_PAINT_ALPHA = 176;
    /**
     * Chest offsets are several times larger than the helmet and limb offsets. Each gold offset
     * exceeds the matching paint offset, so gold is emitted over the paint.
     */
    private static final float HELMET_PAINT_OFFSET = 0.0018F;
    private static final float CHEST_PAINT_OFFSET = 0.0088F;
    private static final float LIMB_PAINT_OFFSET = 0.00145F;
    private static final float HELMET_GOLD_OFFSET = 0.0022F;
    private static final float CHEST_GOLD_OFFSET = 0.0092F;
    private static final float LIMB_GOLD_OFFSET = 0.0021F;

    private final LivingEntityRenderer<T, M> renderer;

    public ArmorPaintLayer(LivingEntityRenderer<T, M> renderer) {
        super(renderer);
        this.renderer = renderer;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T livingEntity,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Invisible entities get no paint, matching ArmorPaintModel.hasPaintableArmor, which also
        // excludes them from hit tests.
        if (livingEntity.isInvisible()) {
            return;
        }

        // Captured quads are in world space; shift them back to camera-relative coordinates.
        Vec3 cameraPosition = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        // Negated camera position, so that translating a world-space quad by it makes the quad
        // camera-relative again.
        Vec3 cameraOffset = new Vec3(-cameraPosition.x, -cameraPosition.y, -cameraPosition.z);
        for (EquipmentSlot slot : armorSlots()) {
            // Maps each painted face key to its pixel data. An item with no paint skips the quad
            // capture entirely.
            Map<EntityPaintKey, int[]> faces = ArmorPaintData.copyFaces(livingEntity.getItemBySlot(slot));
            if (faces.isEmpty()) {
                continue;
            }
            // Quads come back camera-relative, then are shifted into world space; the cameraQuad
            // step moves them back to camera space.
            List<LivingEntityPaintModel.ModelQuad> quads = ArmorPaintModel.captureLayerQuads(renderer, poseStack, livingEntity, slot);
            if (quads.isEmpty()) {
                continue;
            }
            for (Map.Entry<EntityPaintKey, int[]> entry : faces.entrySet()) {
                EntityPaintKey key = entry.getKey();
                // Paint whose panel id matches no captured quad, for example after a model change,
                // is silently skipped.
                LivingEntityPaintModel.ModelQuad quad = LivingEntityPaintModel.quadByPanelId(quads, key.panelId());
                if (quad == null) {
                    continue;
                }
                FacePaint paint = new FacePaint(entry.getValue());
                // The texture key includes the entity id, slot, face and panel, so every painted
                // face on every entity gets its own texture.
                ArmorPaintFaceKey textureKey = new ArmorPaintFaceKey(livingEntity.getId(), slot, key.face(), key.panelId());
                VertexConsumer paintConsumer = bufferSource.getBuffer(RenderType.entityTranslucent(
                        ClientPaintTextures.textureFor(textureKey, paint, ARMOR_PAINT_ALPHA)
                ));
                LivingEntityPaintModel.ModelQuad cameraQuad = quad.translated(cameraOffset);
                LivingEntityPaintModel.emitPaintQuad(paintConsumer, cameraQuad, packedLight, paintOffset(slot));
                if (paint.hasGoldLeaf()) {
                    VertexConsumer goldConsumer = bufferSource.getBuffer(GoldLeafPaintRenderer.renderType());
                    // Try-with-resources closes the gold material context right after the gold
                    // quad is emitted, even if emitting throws.
                    try (GoldLeafPaintRenderer.GoldMaterialContext ignored = GoldLeafPaintRenderer.beginGoldMaterial(goldConsumer)) {
                        GoldLeafPaintRenderer.renderModelQuad(goldConsumer, cameraQuad, paint, packedLight, goldOffset(slot));
                    }
                }
            }
        }
    }

    /**
     * Legs and feet share the limb offset.
     */
    private static float paintOffset(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> HELMET_PAINT_OFFSET;
            case CHEST -> CHEST_PAINT_OFFSET;
            default -> LIMB_PAINT_OFFSET;
        };
    }

    private static float goldOffset(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> HELMET_GOLD_OFFSET;
            case CHEST -> CHEST_GOLD_OFFSET;
            default -> LIMB_GOLD_OFFSET;
        };
    }

    /**
     * Returns a fresh array on each call, so callers cannot alter a shared one.
     */
    private static EquipmentSlot[] armorSlots() {
        return new EquipmentSlot[] {
                EquipmentSlot.HEAD,
                EquipmentSlot.CHEST,
                EquipmentSlot.LEGS,
                EquipmentSlot.FEET
        };
    }
}
