/*
 * Gives shulker box variants their own texture and then draws paint over the box in the model's
 * space. The texture redirect takes its material from what CustomShulkerTextures holds between
 * beginItem and endItem when the box is drawn as an item, and from the block state in the world.
 * If it has no material, the vanilla draw stays as it was. After the model's own draw, the
 * full-dye paint model is tried first, and face paint is drawn only when it does not draw.
 */
package com.fenvedor.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenvedor.client.CustomShulkerTextures;
import com.fenvedor.client.PaintOverlayRenderer;

import java.util.function.Function;

import net.minecraft.client.model.ShulkerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.ShulkerBoxRenderer;
import net.minecraft.client.resources.model.Material;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ShulkerBoxRenderer.class, remap = false)
public abstract class ShulkerBoxRendererMixin {
    /**
     * The renderer's own shulker model is used both to draw the full-dye paint and to find the lid
     * part whose pose the face paint follows.
     */
    @Shadow
    @Final
    private ShulkerModel<?> model;

    /**
     * Draws a shulker variant with its own texture; with no custom material the vanilla one stays.
     * No level means the box is being drawn as an item.
     */
    @Redirect(method = "render(Lnet/minecraft/world/level/block/entity/ShulkerBoxBlockEntity;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/resources/model/Material;buffer(Lnet/minecraft/client/renderer/MultiBufferSource;Ljava/util/function/Function;)Lcom/mojang/blaze3d/vertex/VertexConsumer;"))
    private VertexConsumer fenvedor$customShulkerTexture(Material material,
                                                         MultiBufferSource buffers,
                                                         Function<ResourceLocation, RenderType> renderType,
                                                         ShulkerBoxBlockEntity box,
                                                         float partialTick,
                                                         PoseStack poseStack,
                                                         MultiBufferSource bufferSource,
                                                         int packedLight,
                                                         int packedOverlay) {
        // For an item draw this depends on beginItem having been called before this render, which
        // the BlockEntityWithoutLevelRenderer mixin does at the head of renderByItem.
        Material custom = box.getLevel() == null
                ? CustomShulkerTextures.materialForItemContext()
                : CustomShulkerTextures.materialForBlock(box.getBlockState());
        // The render type function passed to the vanilla call is reused, so a custom texture is
        // drawn with the same render type as the vanilla one.
        return (custom == null ? material : custom).buffer(buffers, renderType);
    }

    /**
     * The paint is drawn in the model's space right after the box, so it follows the facing and
     * the lid: the full-dye model when it draws, otherwise the face paint.
     */
    @Inject(method = "render(Lnet/minecraft/world/level/block/entity/ShulkerBoxBlockEntity;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/ShulkerModel;renderToBuffer(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;II)V", shift = At.Shift.AFTER))
    private void fenvedor$renderShulkerPaint(ShulkerBoxBlockEntity box,
                                             float partialTick,
                                             PoseStack poseStack,
                                             MultiBufferSource bufferSource,
                                             int packedLight,
                                             int packedOverlay,
                                             CallbackInfo info) {
        // A true result means the full-dye model was drawn, which skips the face paint, so the two
        // are never both drawn for one box.
        if (!PaintOverlayRenderer.renderFullShulkerBoxPaintModel(box, this.model, poseStack, bufferSource, packedLight)) {
            // An item draw has no placed block to read, so it uses UP.
            Direction facing = box.getLevel() == null ? Direction.UP : box.getBlockState().getValue(ShulkerBoxBlock.FACING);
            // The lid part and partial tick are passed so paint on the lid follows it as it opens.
            PaintOverlayRenderer.renderShulkerBoxPaint(box, facing, partialTick, poseStack, bufferSource, packedLight, this.model.getLid());
        }
    }
}
