/*
 * Does the same job for Field's wall-mounted hanging banner. Inside renderFlag, just before
 * BannerRenderer.renderPatterns is called, FieldBannerRendererSupport.renderCustomFlag is offered
 * the wall banner entity, the flag part of the shadowed model and
 * WallHangingBannerRenderer.SPRITE. A true result pops one pose and cancels the remaining part of
 * renderFlag. A false result lets the pattern draw go ahead unchanged.
 */
package com.fenvedor.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenvedor.client.FieldBannerRendererSupport;

import dev.trigam.field.block.entity.WallHangingBannerBlockEntity;
import dev.trigam.field.client.model.BannerFlagModel;
import dev.trigam.field.client.renderer.WallHangingBannerRenderer;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "dev.trigam.field.client.renderer.WallHangingBannerRenderer", remap = false)
public abstract class FieldWallHangingBannerRendererMixin {
    @Shadow
    @Final
    private BannerFlagModel flagModel;

    /**
     * Because this injects at the INVOKE rather than at HEAD, the flag gets the pose that
     * renderFlag built for the wall placement, not the raw block position.
     */
    @Inject(method = "renderFlag(Ldev/trigam/field/block/entity/WallHangingBannerBlockEntity;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;IIF)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/blockentity/BannerRenderer;renderPatterns(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;IILnet/minecraft/client/model/geom/ModelPart;Lnet/minecraft/client/resources/model/Material;ZLnet/minecraft/world/item/DyeColor;Lnet/minecraft/world/level/block/entity/BannerPatternLayers;)V"), cancellable = true)
    private void fenvedor$renderCustomFieldBanner(WallHangingBannerBlockEntity blockEntity,
                                                     PoseStack poseStack,
                                                     MultiBufferSource bufferSource,
                                                     int packedLight,
                                                     int packedOverlay,
                                                     float partialTick,
                                                     CallbackInfo info) {
        // The support helper's return value is the only signal: the rest of renderFlag is skipped
        // only when it returns true.
        if (FieldBannerRendererSupport.renderCustomFlag(
                blockEntity,
                poseStack,
                bufferSource,
                packedLight,
                packedOverlay,
                this.flagModel.flag,
                WallHangingBannerRenderer.SPRITE
        )) {
            // Since the cancel returns before the remainder of renderFlag, this single pop has to
            // close the poses that are still open at this point. If pushes are added or removed
            // before the renderPatterns call, the pop count here must change with them.
            poseStack.popPose();
            info.cancel();
        }
    }
}
