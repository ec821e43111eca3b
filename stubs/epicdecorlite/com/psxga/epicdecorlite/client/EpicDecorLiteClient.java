// Stand-in for EpicDecorLite (com.psxga.epicdecorlite): client.EpicDecorLiteClient, which gives humanoid renderers its DecorationLayer, the mixin target (plain).
package com.psxga.epicdecorlite.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.datafixers.util.Pair;
import com.psxga.epicdecorlite.EpicDecorLite;
import com.psxga.epicdecorlite.client.model.SurcoatModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public final class EpicDecorLiteClient {
    private EpicDecorLiteClient() {
    }

    /** Gives every humanoid renderer, players' included, the surcoat layer. */
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        event.getSkins().forEach(skin -> addLayer(event.getSkin(skin)));
        event.getEntityTypes().forEach(type -> addLayer(event.getRenderer(type)));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void addLayer(EntityRenderer<?> renderer) {
        if (renderer instanceof LivingEntityRenderer living && living.getModel() instanceof HumanoidModel) {
            ModelPart empty = new ModelPart(List.of(), Map.of());
            ModelPart body = new ModelPart(List.of(new ModelPart.Cube(16, 16, -4.25F, -0.25F, -2.25F, 8.5F, 12.5F, 4.5F, 64, 32)), Map.of());
            ModelPart root = new ModelPart(List.of(), Map.of("head", empty, "hat", empty, "body", body, "right_arm", empty,
                    "left_arm", empty, "right_leg", empty, "left_leg", empty));
            living.addLayer(new DecorationLayer(living, new SurcoatModel<>(root)));
        }
    }

    /** Draws a banner worn in the chest slot as a surcoat over the body: its base colour, then each pattern layer. */
    public static class DecorationLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {
        private final SurcoatModel<T> surcoatModel;

        public DecorationLayer(RenderLayerParent<T, M> parent, SurcoatModel<T> surcoatModel) {
            super(parent);
            this.surcoatModel = surcoatModel;
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T livingEntity, float limbSwing,
                float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            renderChestBanner(poseStack, bufferSource, packedLight, livingEntity);
        }

        private void renderChestBanner(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T livingEntity) {
            ItemStack stack = livingEntity.getItemBySlot(EquipmentSlot.CHEST);
            if (!(stack.getItem() instanceof BannerItem banner)) {
                return;
            }
            getParentModel().copyPropertiesTo(surcoatModel);
            List<Pair<Holder<BannerPattern>, DyeColor>> layers = new ArrayList<>();
            for (BannerPatternLayers.Layer layer : stack.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY).layers()) {
                layers.add(Pair.of(layer.pattern(), layer.color()));
            }
            boolean glint = Boolean.TRUE.equals(stack.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE));
            renderSurcoat(poseStack, bufferSource, packedLight, glint, new ModelPart[]{surcoatModel.body}, layers, banner.getColor());
        }

        private void renderSurcoat(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, boolean hasEffect,
                ModelPart[] parts, List<Pair<Holder<BannerPattern>, DyeColor>> layers, DyeColor base) {
            renderParts(poseStack, bufferSource, packedLight, hasEffect, parts, EpicDecorLite.id("textures/models/armor/surcoat/base.png"),
                    base.getTextureDiffuseColor(), RenderType::entityCutoutNoCull);
            for (Pair<Holder<BannerPattern>, DyeColor> layer : layers) {
                renderPatternLayer(poseStack, bufferSource, packedLight, hasEffect, parts, layer.getFirst(), layer.getSecond().getTextureDiffuseColor());
            }
        }

        private void renderParts(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, boolean hasEffect, ModelPart[] parts,
                ResourceLocation texture, int color, Function<ResourceLocation, RenderType> renderTypeFunction) {
            VertexConsumer consumer = bufferSource.getBuffer(renderTypeFunction.apply(texture));
            for (ModelPart part : parts) {
                part.render(poseStack, consumer, packedLight, OverlayTexture.NO_OVERLAY, color);
            }
        }

        private void renderPatternLayer(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, boolean hasEffect,
                ModelPart[] parts, Holder<BannerPattern> pattern, int color) {
            VertexConsumer consumer = Sheets.getBannerMaterial(pattern).buffer(bufferSource, RenderType::entityNoOutline);
            for (ModelPart part : parts) {
                part.render(poseStack, consumer, packedLight, OverlayTexture.NO_OVERLAY, color);
            }
        }
    }
}
