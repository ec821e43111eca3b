// Stand-in for Field (dev.trigam.field): client.renderer.HangingBannerRenderer, the mixin target (plain: draws the flag, its base and pattern layers).
package dev.trigam.field.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.trigam.field.Field;
import dev.trigam.field.block.entity.HangingBannerBlockEntity;
import dev.trigam.field.client.model.BannerFlagModel;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.resources.model.Material;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

public class HangingBannerRenderer implements BlockEntityRenderer<HangingBannerBlockEntity> {
    public static final Material SPRITE = new Material(Sheets.BANNER_SHEET, ResourceLocation.fromNamespaceAndPath(Field.MOD_ID, "entity/hanging_banner/base"));
    private final BannerFlagModel flagModel;

    public HangingBannerRenderer(BannerFlagModel flagModel) {
        this.flagModel = flagModel;
    }

    @Override
    public void render(HangingBannerBlockEntity banner, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay) {
        renderFlag(banner, poseStack, bufferSource, packedLight, packedOverlay, partialTick);
    }

    public void renderFlag(HangingBannerBlockEntity banner, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay, float partialTick) {
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.0F, 0.5F);
        drawFlag(flagModel.flag, SPRITE, banner, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }

    /** Swings the flag with the game time, then draws the base in the banner colour and each pattern layer over it. */
    static void drawFlag(ModelPart flag, Material base, BannerBlockEntity banner, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        long time = banner.getLevel() == null ? 0 : banner.getLevel().getGameTime();
        flag.xRot = 0.05F * Mth.sin((Math.floorMod(time, 100) + partialTick) / 100.0F * 2.0F * Mth.PI);
        flag.render(poseStack, base.buffer(bufferSource, RenderType::entityNoOutline), packedLight, packedOverlay,
                banner.getBaseColor().getTextureDiffuseColor());
        for (BannerPatternLayers.Layer layer : banner.getPatterns().layers()) {
            flag.render(poseStack, Sheets.getBannerMaterial(layer.pattern()).buffer(bufferSource, RenderType::entityNoOutline),
                    packedLight, packedOverlay, layer.color().getTextureDiffuseColor());
        }
    }
}
