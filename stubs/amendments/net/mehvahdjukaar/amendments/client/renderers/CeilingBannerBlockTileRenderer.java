// Stand-in for Amendments (net.mehvahdjukaar.amendments): client.renderers.CeilingBannerBlockTileRenderer, the mixin target and gate (plain).
package net.mehvahdjukaar.amendments.client.renderers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BannerRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BannerBlockEntity;

public class CeilingBannerBlockTileRenderer implements BlockEntityRenderer<BannerBlockEntity> {
    private final ModelPart flag;

    public CeilingBannerBlockTileRenderer(ModelPart flag) {
        this.flag = flag;
    }

    /** Hangs the flag under the ceiling, swings it with the game time and draws base and patterns. */
    @Override
    public void render(BannerBlockEntity banner, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay) {
        long time = banner.getLevel() == null ? 0 : banner.getLevel().getGameTime();
        poseStack.pushPose();
        poseStack.translate(0.5F, 1.0F, 0.5F);
        poseStack.scale(2.0F / 3.0F, -2.0F / 3.0F, -2.0F / 3.0F);
        flag.xRot = 0.05F * Mth.sin((Math.floorMod(time, 100) + partialTick) / 100.0F * 2.0F * Mth.PI);
        BannerRenderer.renderPatterns(poseStack, bufferSource, packedLight, packedOverlay, flag, ModelBakery.BANNER_BASE, true,
                banner.getBaseColor(), banner.getPatterns());
        poseStack.popPose();
    }
}
