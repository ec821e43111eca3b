package com.fenvedor.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenvedor.client.PaintOverlayRenderer;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ModelPart.class, remap = false)
public abstract class ModelPartMixin {
    /**
     * Runs once the part has applied its own offset and rotation, so paint drawn here sits in the
     * part's space and follows a swinging hanging-sign board. Parts other than the board of the
     * sign being drawn return at once.
     */
    @Inject(method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/geom/ModelPart;translateAndRotate(Lcom/mojang/blaze3d/vertex/PoseStack;)V", shift = At.Shift.AFTER))
    private void fenvedor$renderHangingSignPaint(PoseStack poseStack,
                                                     VertexConsumer consumer,
                                                     int packedLight,
                                                     int packedOverlay,
                                                     int color,
                                                     CallbackInfo info) {
        // This runs on every ModelPart.render call for every model, so the renderer itself must
        // pick out the hanging-sign board and return quickly for anything else.
        PaintOverlayRenderer.renderHangingSignPaintForModelPart((ModelPart) (Object) this, poseStack);
    }
}
