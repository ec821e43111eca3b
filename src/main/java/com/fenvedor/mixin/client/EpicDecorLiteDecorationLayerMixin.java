/*
 * Hooks EpicDecorLite's decoration layer so surcoats use colours and designs stored by this mod.
 * The HEAD of renderChestBanner puts the entity's chest item into fenvedor$chestBannerStack, and
 * one RETURN handler sets it back to EMPTY. During that window the surcoat pattern injection reads
 * the stack and, when it carries custom colour data, draws the base and patterns itself through
 * the shadowed renderParts and renderPatternLayer. A second RETURN handler on renderChestBanner
 * draws a design overlay with BannerDesignItemOverlayRenderer. It reads the chest slot directly,
 * so it does not depend on which RETURN handler runs first.
 */
package com.fenvedor.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.datafixers.util.Pair;
import com.fenvedor.BannerDesignData;
import com.fenvedor.CustomBannerColorData;
import com.fenvedor.NamedPaintColor;
import com.fenvedor.client.BannerDesignItemOverlayRenderer;
import com.psxga.epicdecorlite.EpicDecorLite;
import com.psxga.epicdecorlite.client.model.SurcoatModel;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BannerPattern;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.psxga.epicdecorlite.client.EpicDecorLiteClient$DecorationLayer", remap = false)
public abstract class EpicDecorLiteDecorationLayerMixin<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {
    @Shadow
    @Final
    private SurcoatModel<T> surcoatModel;

    /**
     * The field starts as EMPTY and is set back to EMPTY after each chest banner. Outside
     * renderChestBanner, CustomBannerColorData.has therefore sees no stack, and the surcoat draw
     * stays with EpicDecorLite.
     */
    private ItemStack fenvedor$chestBannerStack = ItemStack.EMPTY;

    /**
     * Needed only so the class compiles as a RenderLayer subclass, because RenderLayer's
     * constructor takes a parent renderer. Mixin does not merge or call it.
     */
    private EpicDecorLiteDecorationLayerMixin(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    @Shadow
    private void renderParts(PoseStack poseStack,
                             MultiBufferSource bufferSource,
                             int packedLight,
                             boolean hasEffect,
                             ModelPart[] parts,
                             ResourceLocation texture,
                             int color,
                             Function<ResourceLocation, RenderType> renderTypeFunction) {
        // The body never runs: once applied, the shadow resolves to the target's own renderParts.
        throw new AssertionError();
    }

    @Shadow
    private void renderPatternLayer(PoseStack poseStack,
                                    MultiBufferSource bufferSource,
                                    int packedLight,
                                    boolean hasEffect,
                                    ModelPart[] parts,
                                    Holder<BannerPattern> pattern,
                                    int color) {
        throw new AssertionError();
    }

    @Inject(method = "renderChestBanner(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILnet/minecraft/world/entity/LivingEntity;)V", at = @At("HEAD"))
    private void fenvedor$beginChestBanner(PoseStack poseStack,
                                               MultiBufferSource bufferSource,
                                               int packedLight,
                                               T livingEntity,
                                               CallbackInfo info) {
        // The chest item is captured up front so the surcoat handler, which only receives model
        // parts and layer data, can reach the item's stored colours.
        this.fenvedor$chestBannerStack = livingEntity.getItemBySlot(EquipmentSlot.CHEST);
    }

    @Inject(method = "renderChestBanner(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILnet/minecraft/world/entity/LivingEntity;)V", at = @At("RETURN"))
    private void fenvedor$endChestBanner(PoseStack poseStack,
                                             MultiBufferSource bufferSource,
                                             int packedLight,
                                             T livingEntity,
                                             CallbackInfo info) {
        // Clearing the field stops a surcoat drawn later outside renderChestBanner from picking up
        // colours from the last entity.
        this.fenvedor$chestBannerStack = ItemStack.EMPTY;
    }

    /**
     * When the captured chest item has custom colour data, this draws the surcoat and cancels.
     * Otherwise it returns early and EpicDecorLite's own draw runs.
     */
    @Inject(method = "(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;IZ[Lnet/minecraft/client/model/geom/ModelPart;Ljava/util/List;Lnet/minecraft/world/item/DyeColor;)V", at = @At("HEAD"), cancellable = true)
    private void fenvedor$renderCustomColoredSurcoat(PoseStack poseStack,
                                                         MultiBufferSource bufferSource,
                                                         int packedLight,
                                                         boolean hasEffect,
                                                         ModelPart[] parts,
                                                         List<Pair<Holder<BannerPattern>, DyeColor>> layers,
                                                         DyeColor base,
                                                         CallbackInfo info) {
        if (!CustomBannerColorData.has(this.fenvedor$chestBannerStack)) {
            return;
        }

        NamedPaintColor customBase = CustomBannerColorData.readBaseColor(this.fenvedor$chestBannerStack);
        int[] customPatterns = CustomBannerColorData.readPatternColors(this.fenvedor$chestBannerStack);
        // A missing custom base falls back to the dye base. If the dye is also null, baseColorArgb
        // gives 0 and the base layer is skipped.
        int baseArgb = customBase == null ? baseColorArgb(base) : customBase.argb();
        if (baseArgb != 0) {
            this.renderParts(
                    poseStack,
                    bufferSource,
                    packedLight,
                    hasEffect,
                    parts,
                    EpicDecorLite.id("textures/models/armor/surcoat/base.png"),
                    baseArgb,
                    RenderType::entityCutoutNoCull
            );
        }

        // A stored colour of 0 falls back to the layer's dye colour
        for (int layer = 0; layer < 17 && layer < layers.size(); ++layer) {
            Pair<Holder<BannerPattern>, DyeColor> pair = layers.get(layer);
            // At most 17 layers are drawn, and any beyond that are dropped. For example, with 5
            // layers and 3 stored colours, layers 0 to 2 use their stored colour when it is not 0,
            // and layers 3 and 4 use the dye.
            int patternArgb = layer < customPatterns.length && customPatterns[layer] != 0
                    ? customPatterns[layer]
                    : pair.getSecond().getTextureDiffuseColor();
            this.renderPatternLayer(poseStack, bufferSource, packedLight, hasEffect, parts, pair.getFirst(), patternArgb);
        }

        // The cancel is needed because otherwise the original draw would paint the dye-coloured
        // surcoat over the custom one.
        info.cancel();
    }

    @Inject(method = "renderChestBanner(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILnet/minecraft/world/entity/LivingEntity;)V", at = @At("RETURN"))
    private void fenvedor$renderFenveDorSurcoat(PoseStack poseStack,
                                                        MultiBufferSource bufferSource,
                                                        int packedLight,
                                                        T livingEntity,
                                                        CallbackInfo info) {
        ItemStack stack = livingEntity.getItemBySlot(EquipmentSlot.CHEST);
        if (!BannerDesignData.hasItemDesign(stack)) {
            return;
        }

        // Copies the parent humanoid model's state onto the surcoat model, so its body part
        // follows the wearer's pose before the overlay is drawn.
        this.getParentModel().copyPropertiesTo(this.surcoatModel);
        // Only the surcoat body part is passed, so the design overlay is drawn on the body alone.
        BannerDesignItemOverlayRenderer.renderSurcoat(
                poseStack,
                bufferSource,
                packedLight,
                stack,
                this.surcoatModel.body
        );
    }

    private static int baseColorArgb(DyeColor color) {
        // A null dye maps to 0, which the caller treats as "no base layer".
        return color == null ? 0 : color.getTextureDiffuseColor();
    }
}
