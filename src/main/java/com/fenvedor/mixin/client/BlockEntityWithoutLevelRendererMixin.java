package com.fenvedor.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenvedor.client.CustomBedTextures;
import com.fenvedor.client.CustomShulkerTextures;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BlockEntityWithoutLevelRenderer.class, remap = false)
public abstract class BlockEntityWithoutLevelRendererMixin {
    /**
     * A bed or shulker variant item tells the block-entity renderers its colour for this one draw;
     * the end call clears it again so unrelated items draw as vanilla.
     */
    @Inject(method = "renderByItem", at = @At("HEAD"))
    private void fenvedor$beginVariantItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                                           MultiBufferSource bufferSource, int packedLight, int packedOverlay, CallbackInfo info) {
        CustomBedTextures.beginItem(stack);
        CustomShulkerTextures.beginItem(stack);
    }

    @Inject(method = "renderByItem", at = @At("RETURN"))
    private void fenvedor$endVariantItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                                         MultiBufferSource bufferSource, int packedLight, int packedOverlay, CallbackInfo info) {
        CustomBedTextures.endItem();
        CustomShulkerTextures.endItem();
    }
}
