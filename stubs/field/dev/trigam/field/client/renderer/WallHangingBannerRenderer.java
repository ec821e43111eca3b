// Stand-in for Field (dev.trigam.field): client.renderer.WallHangingBannerRenderer, the mixin target (plain: the bar and the flag, turned to the block's facing and set against the wall).
package dev.trigam.field.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.trigam.field.Field;
import dev.trigam.field.block.WallHangingBannerBlock;
import dev.trigam.field.block.entity.WallHangingBannerBlockEntity;
import dev.trigam.field.client.model.BannerFlagModel;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BannerRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.resources.model.Material;
import net.minecraft.resources.ResourceLocation;

public class WallHangingBannerRenderer implements BlockEntityRenderer<WallHangingBannerBlockEntity> {
    public static final Material SPRITE = new Material(Sheets.BANNER_SHEET, ResourceLocation.fromNamespaceAndPath(Field.MOD_ID, "entity/wall_hanging_banner/base"));
    private final BannerFlagModel flagModel;
    private final ModelPart bar;

    public WallHangingBannerRenderer(BannerFlagModel flagModel, ModelPart bar) {
        this.flagModel = flagModel;
        this.bar = bar;
    }

    @Override
    public void render(WallHangingBannerBlockEntity banner, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay) {
        renderFrame(banner, poseStack, bufferSource, packedLight, packedOverlay);
        renderFlag(banner, poseStack, bufferSource, packedLight, packedOverlay, partialTick);
    }

    public void renderFrame(WallHangingBannerBlockEntity banner, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        poseStack.pushPose();
        hang(banner, poseStack);
        bar.render(poseStack, SPRITE.buffer(bufferSource, RenderType::entitySolid), packedLight, packedOverlay);
        poseStack.popPose();
    }

    public void renderFlag(WallHangingBannerBlockEntity banner, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay, float partialTick) {
        poseStack.pushPose();
        hang(banner, poseStack);
        HangingBannerRenderer.swing(flagModel.flag, banner, partialTick);
        BannerRenderer.renderPatterns(poseStack, bufferSource, packedLight, packedOverlay, flagModel.flag, SPRITE, true,
                banner.getBaseColor(), banner.getPatterns());
        poseStack.popPose();
    }

    // Turned to the facing about the block centre, then 3/8 of a block back towards the wall.
    private static void hang(WallHangingBannerBlockEntity banner, PoseStack poseStack) {
        poseStack.translate(0.5F, 0.0F, 0.5F);
        poseStack.mulPose(Axis.YP.rotationDegrees(-banner.getBlockState().getValue(WallHangingBannerBlock.FACING).toYRot()));
        poseStack.translate(-0.5F, 0.0F, -0.875F);
        HangingBannerRenderer.hang(poseStack);
    }
}
