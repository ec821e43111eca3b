package com.fenvedor.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenvedor.QuarkDyeSupport;
import com.fenvedor.client.QuarkDyeItemOverlayRenderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(
        targets = "com.fenvedor.client.ItemTrueColorOverlayRenderer",
        remap = false
)
public abstract class QuarkDyeItemOverlayMixin {
    private static final ResourceLocation QUARK_SHARD_MASK = ResourceLocation.fromNamespaceAndPath(
            "fenvedor",
            "textures/item/true_color_masks/quark_shard.png"
    );

    /**
     * Quark shard items use their own true-colour mask texture. Other items keep the mask chosen
     * by the original lookup.
     */
    private static void fenveDor$quarkShardMask(ItemStack itemStack,
                                                    CallbackInfoReturnable<ResourceLocation> info) {
        if (QuarkDyeSupport.isShardItem(itemStack)) {
            info.setReturnValue(QUARK_SHARD_MASK);
        }
    }

    private static void fenveDor$keepBakedShingleStairIcon(ItemStack itemStack,
                                                               ItemDisplayContext displayContext,
                                                               PoseStack poseStack,
                                                               MultiBufferSource bufferSource,
                                                               int combinedLight,
                                                               int combinedOverlay,
                                                               BakedModel model,
                                                               CallbackInfo info) {
        // Shingle stairs are drawn entirely by the Quark overlay renderer. Cancelling stops the
        // generic true-colour overlay from drawing over the baked icon.
        if (QuarkDyeSupport.isShingleStairItem(itemStack)) {
            QuarkDyeItemOverlayRenderer.render(itemStack, poseStack, bufferSource, combinedLight, combinedOverlay);
            info.cancel();
        }
    }
}
