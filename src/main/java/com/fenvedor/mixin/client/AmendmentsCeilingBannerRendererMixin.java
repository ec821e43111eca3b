/*
 * Redirects the pattern drawing of a ceiling-banner renderer from another mod to
 * AmendmentsCeilingBannerDyeRenderer. The replacement gets every argument of the vanilla pattern
 * call plus the banner block entity, so it can look up that banner's own colours and design.
 */
package com.fenvedor.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenvedor.client.AmendmentsCeilingBannerDyeRenderer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.Material;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The target class is named by a string, so this project needs no compile-time reference to that
 * renderer.
 */
@Mixin(targets = "net.mehvahdjukaar.amendments.client.renderers.CeilingBannerBlockTileRenderer", remap = false)
public abstract class AmendmentsCeilingBannerRendererMixin {
    /**
     * Replaces the vanilla pattern call, so ceiling banners get exact colours and painted designs;
     * the block entity comes from the render arguments.
     */
    @Redirect(method = "render(Lnet/minecraft/world/level/block/entity/BannerBlockEntity;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/blockentity/BannerRenderer;renderPatterns(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;IILnet/minecraft/client/model/geom/ModelPart;Lnet/minecraft/client/resources/model/Material;ZLnet/minecraft/world/item/DyeColor;Lnet/minecraft/world/level/block/entity/BannerPatternLayers;)V"))
    private void fenvedor$renderCeilingBannerPatterns(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
            int packedOverlay, ModelPart part, Material baseMaterial, boolean glint, DyeColor baseColor,
            BannerPatternLayers patterns, BannerBlockEntity blockEntity, float partialTick, PoseStack renderPoseStack,
            MultiBufferSource renderBufferSource, int renderLight, int renderOverlay) {
        // BannerRenderer.renderPatterns is never called from here, so each ceiling banner's base
        // and layers are drawn only by the replacement. The redirect handler gets the redirected
        // call's arguments first, then those of the enclosing render method. Of the second group
        // only the block entity is passed on; the other values already come from the first group.
        AmendmentsCeilingBannerDyeRenderer.renderPatterns(blockEntity, poseStack, bufferSource, packedLight, packedOverlay,
                part, baseMaterial, glint, baseColor, patterns);
    }
}
