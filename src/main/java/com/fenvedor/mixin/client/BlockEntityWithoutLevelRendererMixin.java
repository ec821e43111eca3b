package com.fenvedor.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenvedor.client.BannerDesignItemOverlayRenderer;
import com.fenvedor.client.CustomBedItemOverlayRenderer;
import com.fenvedor.client.CustomBedTextures;
import com.fenvedor.client.CustomShulkerTextures;

import net.minecraft.client.model.ShieldModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BlockEntityWithoutLevelRenderer.class, remap = false)
public abstract class BlockEntityWithoutLevelRendererMixin {
    /**
     * The shield plate is read from this model so the design overlay can be drawn on it.
     */
    @Shadow
    private ShieldModel shieldModel;

    /**
     * A bed or shulker variant item tells the block-entity renderers its colour for this one draw;
     * the end call clears it again so unrelated items draw as vanilla.
     */
    @Inject(method = "renderByItem", at = @At("HEAD"))
    private void fenvedor$beginVariantItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                                           MultiBufferSource bufferSource, int packedLight, int packedOverlay, CallbackInfo info) {
        // Set at HEAD, before any block-entity renderer reads the colour during this draw.
        CustomBedTextures.beginItem(stack);
        CustomShulkerTextures.beginItem(stack);
    }

    @Inject(method = "renderByItem", at = @At("RETURN"))
    private void fenvedor$endVariantItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                                         MultiBufferSource bufferSource, int packedLight, int packedOverlay, CallbackInfo info) {
        // Cleared before the bed overlay below, which takes its colour from the stack and not from
        // this state.
        CustomBedTextures.endItem();
        CustomShulkerTextures.endItem();
        // The exact colour of a pigment-dyed bed as a tint over its blanket, in the pose the bed was drawn in.
        if (stack.is(ItemTags.BEDS)) {
            // Drawn after vanilla has finished, so the tint lies over the blanket that is already
            // drawn.
            CustomBedItemOverlayRenderer.render(stack, poseStack, bufferSource, packedLight);
        }
    }

    /**
     * A shield decorated with a designed banner shows the design on its plate, in the pose the plate was drawn in.
     */
    @Inject(method = "renderByItem", at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;popPose()V"))
    private void fenvedor$renderShieldDesign(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                                            MultiBufferSource bufferSource, int packedLight, int packedOverlay, CallbackInfo info) {
        // This fires before every popPose in renderByItem, not only the shield's, so the SHIELD
        // check keeps the design off other items.
        if (stack.is(Items.SHIELD)) {
            BannerDesignItemOverlayRenderer.renderShield(poseStack, bufferSource, packedLight, stack, shieldModel.plate());
        }
    }
}
