/*
 * After every ItemRenderer.render call returns, hands the same item, display context, pose stack,
 * buffers, light, overlay and baked model to ItemTrueColorOverlayRenderer.render. This lets an
 * overlay be drawn over vanilla's item geometry. Unlike the mod-targeting mixins, remapping is
 * left on, because the target is a vanilla class.
 */
package com.fenvedor.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenvedor.client.ItemTrueColorOverlayRenderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemRenderer.class)
public abstract class ItemRendererMixin {
    /**
     * RETURN is used so the overlay is added after vanilla has finished drawing the item, and
     * nothing here cancels the vanilla draw.
     */
    @Inject(method = "render", at = @At("RETURN"))
    private void fenvedor$renderTrueColorOverlay(ItemStack itemStack,
                                                     ItemDisplayContext displayContext,
                                                     boolean leftHand,
                                                     PoseStack poseStack,
                                                     MultiBufferSource bufferSource,
                                                     int combinedLight,
                                                     int combinedOverlay,
                                                     BakedModel model,
                                                     CallbackInfo info) {
        // leftHand is not forwarded, so the overlay renderer cannot tell left-hand from right-hand
        // rendering.
        ItemTrueColorOverlayRenderer.render(itemStack, displayContext, poseStack, bufferSource, combinedLight, combinedOverlay, model);
    }
}
