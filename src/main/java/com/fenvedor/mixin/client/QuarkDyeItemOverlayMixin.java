/*
 * Adds Quark cases to ItemTrueColorOverlayRenderer, the overlay that ItemRendererMixin runs after
 * each item draw. For Quark shard items, flatMask returns one fixed mask texture. Shingle stair
 * items are drawn by QuarkDyeItemOverlayRenderer, and the rest of the overlay's render is skipped.
 * Other items get no change from either hook.
 */
package com.fenvedor.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenvedor.QuarkDyeSupport;
import com.fenvedor.client.QuarkDyeItemOverlayRenderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(
        targets = "com.fenvedor.client.ItemTrueColorOverlayRenderer",
        remap = false
)
public abstract class QuarkDyeItemOverlayMixin {
    /**
     * This mask is used for every shard item, so all of them share one mask whatever their block
     * state.
     */
    private static final ResourceLocation QUARK_SHARD_MASK = ResourceLocation.fromNamespaceAndPath(
            "fenvedor",
            "textures/item/true_color_masks/quark_shard.png"
    );

    @Inject(method = "flatMask", at = @At("HEAD"), cancellable = true)
    private static void fenveDor$quarkShardMask(ItemStack itemStack,
                                                    BlockState state,
                                                    CallbackInfoReturnable<ResourceLocation> info) {
        if (QuarkDyeSupport.isShardItem(itemStack)) {
            // Returning at HEAD replaces whatever flatMask would have worked out for this item,
            // and the passed BlockState is ignored.
            info.setReturnValue(QUARK_SHARD_MASK);
        }
    }

    /**
     * The display context and baked model are received but not passed on, so the Quark renderer
     * draws shingle stairs the same way in every context.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private static void fenveDor$keepBakedShingleStairIcon(ItemStack itemStack,
                                                               ItemDisplayContext displayContext,
                                                               PoseStack poseStack,
                                                               MultiBufferSource bufferSource,
                                                               int combinedLight,
                                                               int combinedOverlay,
                                                               BakedModel model,
                                                               CallbackInfo info) {
        if (QuarkDyeSupport.isShingleStairItem(itemStack)) {
            QuarkDyeItemOverlayRenderer.render(itemStack, poseStack, bufferSource, combinedLight, combinedOverlay);
            // The cancel keeps the generic overlay from also drawing on shingle stairs after the
            // Quark renderer has handled them.
            info.cancel();
        }
    }
}
