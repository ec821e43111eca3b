/*
 * For the Field mod's free-standing hanging banner, this puts
 * FieldBannerRendererSupport.renderCustomFlag in place of the vanilla
 * BannerRenderer.renderPatterns call inside renderFlag. It passes the renderer's shadowed flag
 * model part and its SPRITE material. If the helper reports that it drew the flag, one pose is
 * popped and the rest of renderFlag is cancelled. If it reports false, renderPatterns and
 * everything after it run as usual.
 */
package com.fenvedor.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenvedor.client.FieldBannerRendererSupport;

import dev.trigam.field.block.entity.HangingBannerBlockEntity;
import dev.trigam.field.client.model.BannerFlagModel;
import dev.trigam.field.client.renderer.HangingBannerRenderer;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "dev.trigam.field.client.renderer.HangingBannerRenderer", remap = false)
public abstract class FieldHangingBannerRendererMixin {
    @Shadow
    @Final
    private BannerFlagModel flagModel;

    /**
     * An INVOKE point places the handler just before the renderPatterns call, so the transforms
     * renderFlag set up before that call are still on the pose stack when the custom flag is
     * drawn.
     */
    @Inject(method = "renderFlag(Ldev/trigam/field/block/entity/HangingBannerBlockEntity;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;IIF)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/blockentity/BannerRenderer;renderPatterns(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;IILnet/minecraft/client/model/geom/ModelPart;Lnet/minecraft/client/resources/model/Material;ZLnet/minecraft/world/item/DyeColor;Lnet/minecraft/world/level/block/entity/BannerPatternLayers;)V"), cancellable = true)
    private void fenvedor$renderCustomFieldBanner(HangingBannerBlockEntity blockEntity,
                                                     PoseStack poseStack,
                                                     MultiBufferSource bufferSource,
                                                     int packedLight,
                                                     int packedOverlay,
                                                     float partialTick,
                                                     CallbackInfo info) {
        // The flag part and SPRITE are passed so the custom draw uses the same geometry and base
        // material that renderPatterns would have used.
        if (FieldBannerRendererSupport.renderCustomFlag(
                blockEntity,
                poseStack,
                bufferSource,
                packedLight,
                packedOverlay,
                this.flagModel.flag,
                HangingBannerRenderer.SPRITE
        )) {
            // The cancel skips everything after this point in renderFlag, so exactly one pose is
            // popped here. That count must match the poses still pushed at the renderPatterns
            // call, or the stack stays unbalanced for later renderers.
            poseStack.popPose();
            info.cancel();
        }
    }
}
