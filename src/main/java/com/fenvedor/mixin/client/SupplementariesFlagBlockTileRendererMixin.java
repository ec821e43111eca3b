/*
 * Hooks the Supplementaries flag renderer just before the second pushPose call in render, with two
 * injections at that point. One draws the pixel design stored for the flag's block position. The
 * other lets SupplementariesFlagDyeSupport draw a custom-colored banner; if it does, it pops the
 * pose and cancels the rest of render. Both pass the angle from fenvedor$flagAngle, which is
 * derived from game time, block position and Supplementaries' client flag settings, so both custom
 * draws receive the same wave angle.
 */
package com.fenvedor.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenvedor.ClientBannerDesignStore;
import com.fenvedor.client.BannerDesignItemOverlayRenderer;
import com.fenvedor.client.SupplementariesFlagDyeSupport;

import net.mehvahdjukaar.supplementaries.client.renderers.tiles.FlagBlockTileRenderer;
import net.mehvahdjukaar.supplementaries.common.block.tiles.FlagBlockTile;
import net.mehvahdjukaar.supplementaries.configs.ClientConfigs;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws Pixel Painter designs and exact banner colors on Supplementaries flags.
 */
@Mixin(value = FlagBlockTileRenderer.class, remap = false)
public abstract class SupplementariesFlagBlockTileRendererMixin {
    /**
     * The target renderer's banner model, handed to both custom draws so they use the same
     * geometry.
     */
    @Shadow
    @Final
    private ModelPart bannerModel;

    /**
     * ordinal = 1 selects the second pushPose call in render, the same point
     * fenvedor$renderTrueColorFlag uses.
     */
    @Inject(method = "render(Lnet/mehvahdjukaar/supplementaries/common/block/tiles/FlagBlockTile;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V",
            at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;pushPose()V", ordinal = 1))
    private void fenvedor$renderFlagDesign(FlagBlockTile tile, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffer, int combinedLight, int combinedOverlay, CallbackInfo callback) {
        // When flags are not drawn as banners in the client config, no design overlay is drawn.
        if (!ClientConfigs.Blocks.FLAG_BANNER.get()) {
            return;
        }
        // Designs are looked up by block position; null means no design is stored for this flag.
        int[] design = ClientBannerDesignStore.get(tile.getBlockPos());
        if (design == null) {
            return;
        }
        // The key joins a fixed prefix with the packed block position, so each flag block gets its
        // own identifier.
        BannerDesignItemOverlayRenderer.renderSupplementariesBannerFlag(poseStack, buffer, combinedLight,
                "supplementaries_flag:" + tile.getBlockPos().asLong(), design, bannerModel, fenvedor$flagAngle(tile, partialTicks));
    }

    private static float fenvedor$flagAngle(FlagBlockTile tile, float partialTicks) {
        // Without a level the flag gets a flat angle of 0.
        if (tile.getLevel() == null) {
            return 0;
        }
        // The angle is taken at segment 24, so the amplitude becomes amplitude + 24 *
        // amplitudeIncrement.
        int part = 24;
        long gameTime = tile.getLevel().getGameTime();
        double wavelength = ClientConfigs.Blocks.FLAG_WAVELENGTH.get();
        long windPeriod = ClientConfigs.Blocks.FLAG_PERIOD.get();
        double amplitude = ClientConfigs.Blocks.FLAG_AMPLITUDE.get();
        double amplitudeIncrement = ClientConfigs.Blocks.FLAG_AMPLITUDE_INCREMENT.get();
        BlockPos pos = tile.getBlockPos();
        // Offsets the phase per block. At x=1, z=2 the seed is 7 + 26 = 33, so flags at different
        // positions swing out of step.
        long posSeed = pos.getX() * 7L + pos.getZ() * 13L;
        // The elapsed fraction of the wind period, converted to radians. With period 80, (seed +
        // time) mod 80 = 20 and partialTicks 0, the result is 20/80 * 2π = π/2. A period of 0
        // makes floorMod throw.
        float animation = (Math.floorMod(posSeed + gameTime, windPeriod) + partialTicks) / windPeriod * 2.0F * Mth.PI;
        return (float) ((amplitude + amplitudeIncrement * part) * Mth.sin((float) (part / wavelength - animation)));
    }

    /**
     * Draws flags that carry a custom banner color; when drawn, the open pose is closed and the
     * default rendering is cancelled.
     */
    @Inject(method = "render(Lnet/mehvahdjukaar/supplementaries/common/block/tiles/FlagBlockTile;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V",
            at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;pushPose()V", ordinal = 1), cancellable = true)
    private void fenvedor$renderTrueColorFlag(FlagBlockTile tile, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffer, int combinedLight, int combinedOverlay, CallbackInfo callback) {
        // Popping before the cancel closes the pose pushed earlier in render, whose own popPose is
        // skipped by the cancel. Without it the PoseStack would be left one level deeper.
        if (SupplementariesFlagDyeSupport.renderCustomBanner(tile, bannerModel,
                fenvedor$flagAngle(tile, partialTicks), poseStack, buffer, combinedLight, combinedOverlay)) {
            poseStack.popPose();
            callback.cancel();
        }
    }
}
