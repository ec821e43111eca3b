/*
 * Colors animated bunting tiles with exact ARGB values. The HEAD and RETURN hooks on render keep
 * the tile being drawn in a thread-local. The redirect around each renderBunting call looks up
 * that tile's exact color for the side and runs the original call through
 * RopeBuntingDyeRenderer.renderWithExactColor. Inside renderBunting, two more redirects read
 * RopeBuntingDyeRenderer.currentRenderColor(). When a color is set, they swap the material for the
 * white bunting material and pass the color as a tint. When it is null, they behave like the
 * original calls. Because those two redirects change renderBunting itself, they also apply when
 * the baked-model mixin calls it.
 */
package com.fenvedor.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenvedor.client.RopeBuntingDyeRenderer;

import java.util.Map;

import net.mehvahdjukaar.supplementaries.client.ModMaterials;
import net.mehvahdjukaar.supplementaries.client.renderers.tiles.BuntingBlockTileRenderer;
import net.mehvahdjukaar.supplementaries.common.block.tiles.BuntingBlockTile;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders animated buntings with the exact colors of the tile being drawn, tinting the white
 * bunting texture.
 */
@Mixin(value = BuntingBlockTileRenderer.class, remap = false)
public abstract class SupplementariesRopeBuntingRendererMixin {
    /**
     * The tile whose render is running on this thread; outside render it is null.
     */
    private static final ThreadLocal<BuntingBlockTile> FENVEDOR$TILE = new ThreadLocal<>();

    @Inject(method = "render(Lnet/mehvahdjukaar/supplementaries/common/block/tiles/BuntingBlockTile;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V", at = @At("HEAD"))
    private void fenvedor$beginTile(BuntingBlockTile tile, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight, int packedOverlay, CallbackInfo callback) {
        FENVEDOR$TILE.set(tile);
    }

    @Redirect(method = "render(Lnet/mehvahdjukaar/supplementaries/common/block/tiles/BuntingBlockTile;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V",
            at = @At(value = "INVOKE", target = "Lnet/mehvahdjukaar/supplementaries/client/renderers/tiles/BuntingBlockTileRenderer;renderBunting(Lnet/minecraft/world/item/DyeColor;Lnet/minecraft/core/Direction;FLcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;Lnet/minecraft/client/renderer/MultiBufferSource;IILnet/minecraft/core/BlockPos;J)V"))
    private void fenvedor$renderExactAnimatedBunting(DyeColor color, Direction side, float animation, PoseStack poseStack,
            VertexConsumer vertexConsumer, MultiBufferSource buffer, int packedLight, int packedOverlay,
            BlockPos pos, long seed) {
        BuntingBlockTile tile = FENVEDOR$TILE.get();
        // With no current tile, no exact color is passed, and renderWithExactColor receives null.
        Integer exactArgb = tile == null ? null : RopeBuntingDyeRenderer.exactArgb(tile, side);
        RopeBuntingDyeRenderer.renderWithExactColor(exactArgb, () -> BuntingBlockTileRenderer.renderBunting(color, side, animation,
                poseStack, vertexConsumer, buffer, packedLight, packedOverlay, pos, seed));
    }

    @Inject(method = "render(Lnet/mehvahdjukaar/supplementaries/common/block/tiles/BuntingBlockTile;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V", at = @At("RETURN"))
    private void fenvedor$endTile(BuntingBlockTile tile, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight, int packedOverlay, CallbackInfo callback) {
        // Removed on return so a later renderBunting call outside render on this thread does not
        // pick up a stale tile.
        FENVEDOR$TILE.remove();
    }

    /**
     * Without an ordinal, every Map.get call in renderBunting goes through this handler.
     */
    @Redirect(method = "renderBunting", at = @At(value = "INVOKE", target = "Ljava/util/Map;get(Ljava/lang/Object;)Ljava/lang/Object;"))
    private static Object fenvedor$useWhiteTextureForExactColor(Map<?, ?> materials, Object dyeColor) {
        // An exact color is applied as a tint, so it needs the neutral white texture underneath.
        if (RopeBuntingDyeRenderer.currentRenderColor() == null) {
            // No exact color means the same lookup the original code made.
            return materials.get(dyeColor);
        }
        // The tint is applied over this texture, so starting from white keeps the hue of the exact
        // color instead of mixing it with the dye's own color.
        return ModMaterials.BUNTING_MATERIAL.get(DyeColor.WHITE);
    }

    @Redirect(method = "renderBunting", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/geom/ModelPart;render(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;II)V"))
    private static void fenvedor$tintExactColor(ModelPart part, PoseStack poseStack, VertexConsumer vertexConsumer,
            int packedLight, int packedOverlay) {
        // Reads the same color as the material redirect, so the white texture and the tint are
        // used together within one renderBunting call.
        Integer exactArgb = RopeBuntingDyeRenderer.currentRenderColor();
        if (exactArgb == null) {
            part.render(poseStack, vertexConsumer, packedLight, packedOverlay);
        } else {
            // This overload takes the ARGB value as a color applied to every vertex of the part.
            part.render(poseStack, vertexConsumer, packedLight, packedOverlay, exactArgb);
        }
    }
}
