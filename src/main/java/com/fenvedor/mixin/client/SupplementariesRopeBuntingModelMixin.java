/*
 * Gives each bunting drawn while the rope-bunting baked model builds its block quads access to
 * that model's extra data. The HEAD hook stores the model data in a thread-local. The redirect
 * reads the data to look up an exact color for the side and runs the original renderBunting call
 * through RopeBuntingDyeRenderer.renderWithExactColor. The RETURN hook clears the thread-local.
 * The thread-local is how the redirect reaches the model data, because renderBunting's own
 * arguments do not carry it.
 */
package com.fenvedor.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenvedor.client.RopeBuntingDyeRenderer;

import net.mehvahdjukaar.moonlight.api.client.model.ExtraModelData;
import net.mehvahdjukaar.supplementaries.client.block_models.RopeBuntingsBakedModel;
import net.mehvahdjukaar.supplementaries.client.renderers.tiles.BuntingBlockTileRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Renders the baked rope-bunting quads with the exact colors stored in the model data.
 */
@Mixin(value = RopeBuntingsBakedModel.class, remap = false)
public abstract class SupplementariesRopeBuntingModelMixin {
    /**
     * Kept per thread so concurrent quad building on different threads does not mix model data. It
     * is set only between the HEAD and RETURN hooks.
     */
    private static final ThreadLocal<ExtraModelData> FENVEDOR$MODEL_DATA = new ThreadLocal<>();

    @Inject(method = "getBlockQuads", at = @At("HEAD"))
    private void fenvedor$beginExactColors(BlockState state, Direction side, RandomSource random, RenderType layer,
            ExtraModelData extraModelData, CallbackInfoReturnable<?> callback) {
        FENVEDOR$MODEL_DATA.set(extraModelData);
    }

    @Redirect(method = "getBlockQuads", at = @At(value = "INVOKE", target = "Lnet/mehvahdjukaar/supplementaries/client/renderers/tiles/BuntingBlockTileRenderer;renderBunting(Lnet/minecraft/world/item/DyeColor;Lnet/minecraft/core/Direction;FLcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;Lnet/minecraft/client/renderer/MultiBufferSource;IILnet/minecraft/core/BlockPos;J)V"))
    private void fenvedor$renderExactBakedBunting(DyeColor color, Direction side, float animation, PoseStack poseStack,
            VertexConsumer vertexConsumer, MultiBufferSource buffer, int packedLight, int packedOverlay,
            BlockPos pos, long seed) {
        // The color is looked up per side, so each side of the block can get its own exact color;
        // the result may be null.
        Integer exactArgb = RopeBuntingDyeRenderer.exactArgb(FENVEDOR$MODEL_DATA.get(), side);
        // The original call is wrapped in a lambda so it runs inside renderWithExactColor rather
        // than directly.
        RopeBuntingDyeRenderer.renderWithExactColor(exactArgb, () -> BuntingBlockTileRenderer.renderBunting(color, side, animation,
                poseStack, vertexConsumer, buffer, packedLight, packedOverlay, pos, seed));
    }

    @Inject(method = "getBlockQuads", at = @At("RETURN"))
    private void fenvedor$endExactColors(BlockState state, Direction side, RandomSource random, RenderType layer,
            ExtraModelData extraModelData, CallbackInfoReturnable<?> callback) {
        // Cleared on return so a later getBlockQuads call on this thread cannot read model data
        // from an earlier call.
        FENVEDOR$MODEL_DATA.remove();
    }
}
