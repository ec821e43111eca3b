// Stand-in for Field (dev.trigam.field): client.renderer.WallHangingBannerRenderer, the mixin target (plain: draws the flag against the wall).
package dev.trigam.field.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.trigam.field.Field;
import dev.trigam.field.block.entity.WallHangingBannerBlockEntity;
import dev.trigam.field.client.model.BannerFlagModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.resources.model.Material;
import net.minecraft.resources.ResourceLocation;

public class WallHangingBannerRenderer implements BlockEntityRenderer<WallHangingBannerBlockEntity> {
    public static final Material SPRITE = new Material(Sheets.BANNER_SHEET, ResourceLocation.fromNamespaceAndPath(Field.MOD_ID, "entity/wall_hanging_banner/base"));
    private final BannerFlagModel flagModel;

    public WallHangingBannerRenderer(BannerFlagModel flagModel) {
        this.flagModel = flagModel;
    }

    @Override
    public void render(WallHangingBannerBlockEntity banner, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay) {
        renderFlag(banner, poseStack, bufferSource, packedLight, packedOverlay, partialTick);
    }

    public void renderFlag(WallHangingBannerBlockEntity banner, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay, float partialTick) {
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.0F, 0.875F);
        HangingBannerRenderer.drawFlag(flagModel.flag, SPRITE, banner, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
