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
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "dev.trigam.field.client.renderer.HangingBannerRenderer", remap = false)
public abstract class FieldHangingBannerRendererMixin {
    @Shadow
    @Final
    private BannerFlagModel flagModel;

    private void fenvedor$renderCustomFieldBanner(HangingBannerBlockEntity blockEntity,
                                                     PoseStack poseStack,
                                                     MultiBufferSource bufferSource,
                                                     int packedLight,
                                                     int packedOverlay,
                                                     float partialTick,
                                                     CallbackInfo info) {
        // When the custom flag is drawn, the original method is cancelled before it can pop its
        // own pose. The pose pushed earlier is therefore popped here to keep the stack balanced.
        if (FieldBannerRendererSupport.renderCustomFlag(
                blockEntity,
                poseStack,
                bufferSource,
                packedLight,
                packedOverlay,
                this.flagModel.flag,
                HangingBannerRenderer.SPRITE
        )) {
            poseStack.popPose();
            info.cancel();
        }
    }
}
