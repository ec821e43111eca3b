// Stand-in for Supplementaries (net.mehvahdjukaar.supplementaries): client.renderers.tiles.FlagBlockTileRenderer, a waving banner-style flag (plain).
package net.mehvahdjukaar.supplementaries.client.renderers.tiles;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;
import java.util.Map;

import net.mehvahdjukaar.supplementaries.common.block.tiles.FlagBlockTile;
import net.mehvahdjukaar.supplementaries.configs.ClientConfigs;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

public class FlagBlockTileRenderer implements BlockEntityRenderer<FlagBlockTile> {
    private final ModelPart bannerModel = new ModelPart(List.of(new ModelPart.Cube(0, 0, -10, 0, -2, 20, 40, 1, 64, 64)), Map.of());

    /** The flag, turned on its side, swings with a wind wave whose phase depends on the position and game time. */
    @Override
    public void render(FlagBlockTile tile, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int combinedLight,
            int combinedOverlay) {
        // The outer pose holds the flag at the block's centre; the inner one draws the cloth.
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.5F, 0.5F);
        poseStack.pushPose();
        poseStack.scale(2F / 3F, -2F / 3F, -2F / 3F);
        if (ClientConfigs.Blocks.FLAG_BANNER.get() && tile.getLevel() != null) {
            poseStack.mulPose(Axis.YP.rotationDegrees(waveAngle(tile.getBlockPos(), tile.getLevel().getGameTime(), partialTicks) * 0.05F));
        }
        bannerModel.xRot = Mth.HALF_PI;
        bannerModel.yRot = Mth.PI;
        bannerModel.zRot = Mth.HALF_PI;
        bannerModel.y = -12;
        bannerModel.x = 1.5F;
        bannerModel.render(poseStack, ModelBakery.BANNER_BASE.buffer(buffer, RenderType::entityNoOutline), combinedLight, combinedOverlay,
                tile.getColor().getTextureDiffuseColor());
        for (BannerPatternLayers.Layer layer : tile.getPatterns().layers()) {
            bannerModel.render(poseStack, Sheets.getBannerMaterial(layer.pattern()).buffer(buffer, RenderType::entityNoOutline),
                    combinedLight, combinedOverlay, layer.color().getTextureDiffuseColor());
        }
        poseStack.popPose();
        poseStack.popPose();
    }

    private static float waveAngle(BlockPos pos, long gameTime, float partialTicks) {
        int part = 24;
        long period = ClientConfigs.Blocks.FLAG_PERIOD.get();
        float animation = (Math.floorMod(pos.getX() * 7L + pos.getZ() * 13L + gameTime, period) + partialTicks) / period * 2.0F * Mth.PI;
        return (float) ((ClientConfigs.Blocks.FLAG_AMPLITUDE.get() + ClientConfigs.Blocks.FLAG_AMPLITUDE_INCREMENT.get() * part)
                * Mth.sin((float) (part / ClientConfigs.Blocks.FLAG_WAVELENGTH.get() - animation)));
    }
}
