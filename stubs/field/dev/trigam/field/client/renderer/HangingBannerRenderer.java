// Stand-in for Field (dev.trigam.field): client.renderer.HangingBannerRenderer, the mixin target (plain: draws the bar, then the swinging flag with its base and pattern layers).
package dev.trigam.field.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.trigam.field.Field;
import dev.trigam.field.block.entity.HangingBannerBlockEntity;
import dev.trigam.field.client.model.BannerFlagModel;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BannerRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.resources.model.Material;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BannerBlockEntity;

public class HangingBannerRenderer implements BlockEntityRenderer<HangingBannerBlockEntity> {
    public static final Material SPRITE = new Material(Sheets.BANNER_SHEET, ResourceLocation.fromNamespaceAndPath(Field.MOD_ID, "entity/hanging_banner/base"));
    private final BannerFlagModel flagModel;
    private final ModelPart bar;

    public HangingBannerRenderer(BannerFlagModel flagModel, ModelPart bar) {
        this.flagModel = flagModel;
        this.bar = bar;
    }

    @Override
    public void render(HangingBannerBlockEntity banner, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay) {
        renderFrame(banner, poseStack, bufferSource, packedLight, packedOverlay);
        renderFlag(banner, poseStack, bufferSource, packedLight, packedOverlay, partialTick);
    }

    public void renderFrame(HangingBannerBlockEntity banner, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        poseStack.pushPose();
        hang(poseStack);
        bar.render(poseStack, SPRITE.buffer(bufferSource, RenderType::entitySolid), packedLight, packedOverlay);
        poseStack.popPose();
    }

    public void renderFlag(HangingBannerBlockEntity banner, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay, float partialTick) {
        poseStack.pushPose();
        hang(poseStack);
        swing(flagModel.flag, banner, partialTick);
        BannerRenderer.renderPatterns(poseStack, bufferSource, packedLight, packedOverlay, flagModel.flag, SPRITE, true,
                banner.getBaseColor(), banner.getPatterns());
        poseStack.popPose();
    }

    /** From the top centre of the block, at banner scale, model y pointing down. */
    static void hang(PoseStack poseStack) {
        poseStack.translate(0.5F, 1.0F, 0.5F);
        poseStack.scale(2.0F / 3.0F, -2.0F / 3.0F, -2.0F / 3.0F);
    }

    /** Swings the flag with the game time. */
    static void swing(ModelPart flag, BannerBlockEntity banner, float partialTick) {
        long time = banner.getLevel() == null ? 0 : banner.getLevel().getGameTime();
        flag.xRot = 0.05F * Mth.sin((Math.floorMod(time, 100) + partialTick) / 100.0F * 2.0F * Mth.PI);
    }
}
