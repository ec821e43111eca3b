// Stand-in for Amendments (net.mehvahdjukaar.amendments): client.renderers.HangingSignRendererExtension, the mixin target (plain: draws board, plank and tongs).
package net.mehvahdjukaar.amendments.client.renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.mehvahdjukaar.amendments.common.tile.HangingSignTileExtension;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.HangingSignRenderer;
import net.minecraft.client.renderer.blockentity.SignRenderer;
import net.minecraft.client.resources.model.Material;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class HangingSignRendererExtension {
    private HangingSignRendererExtension() {
    }

    public static void render(SignBlockEntity te, HangingSignTileExtension tileext, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffer, int combinedLightIn, int combinedOverlayIn, BlockState state,
            HangingSignRenderer.HangingSignModel model, List<ModelPart> tongs, ModelPart plank, Material spriteId,
            Material leads_material, SignRenderer superRenderer, float scale, boolean isWorld) {
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.9375F, 0.5F);
        poseStack.scale(scale, -scale, -scale);
        VertexConsumer wood = spriteId.buffer(buffer, RenderType::entityCutoutNoCull);
        model.root.getChild("board").render(poseStack, wood, combinedLightIn, combinedOverlayIn);
        plank.render(poseStack, wood, combinedLightIn, combinedOverlayIn);
        VertexConsumer leads = leads_material.buffer(buffer, RenderType::entityCutoutNoCull);
        for (ModelPart tong : tongs) {
            tong.render(poseStack, leads, combinedLightIn, combinedOverlayIn);
        }
        poseStack.popPose();
    }
}
