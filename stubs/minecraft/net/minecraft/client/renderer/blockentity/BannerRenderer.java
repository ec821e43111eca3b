// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.blockentity.BannerRenderer (the static pattern pass; the renderer itself is a mixin target only).
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.resources.model.Material;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

public abstract class BannerRenderer implements BlockEntityRenderer<BannerBlockEntity> {
    public static void renderPatterns(PoseStack poseStack, MultiBufferSource buffers, int light, int overlay, ModelPart flag, Material base, boolean banner, DyeColor baseColor, BannerPatternLayers patterns) {
        flag.render(poseStack, base.buffer(buffers, RenderType::entitySolid), light, overlay);
        // The banner flag is ignored: banner base and banner pattern materials are used even where
        // the game, given false, picks the shield ones.
        flag.render(poseStack, Sheets.BANNER_BASE.buffer(buffers, RenderType::entityNoOutline), light, overlay, baseColor.getTextureDiffuseColor());
        for (int i = 0; i < 16 && i < patterns.layers().size(); i++) {
            BannerPatternLayers.Layer layer = patterns.layers().get(i);
            flag.render(poseStack, Sheets.getBannerMaterial(layer.pattern()).buffer(buffers, RenderType::entityNoOutline), light, overlay, layer.color().getTextureDiffuseColor());
        }
    }
}
