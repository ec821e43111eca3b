/*
 * Draws a Supplementaries flag block using custom banner colours instead of its dye colours. It
 * returns false when there is nothing custom, leaving rendering to the caller. Colours come from
 * the client colour store for the block position when an entry exists, and otherwise from data
 * read off the tile. Rendering draws the base layer, then up to 16 pattern layers inside a pushed
 * pose, and afterwards an optional design overlay.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fenvedor.BannerDesignData;
import com.fenvedor.ClientBannerColorStore;
import com.fenvedor.ClientBannerDesignStore;
import com.fenvedor.CustomBannerColorData;
import com.fenvedor.NamedPaintColor;

import net.mehvahdjukaar.supplementaries.common.block.tiles.FlagBlockTile;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

public final class SupplementariesFlagDyeSupport {
    private SupplementariesFlagDyeSupport() {}

    public static boolean renderCustomBanner(
            FlagBlockTile tile,
            ModelPart flag,
            float flagAngle,
            PoseStack pose,
            MultiBufferSource buffer,
            int light,
            int overlay) {
        // Returning false here means the caller renders the flag itself.
        if (tile == null || flag == null) return false;

        Integer customBase = null;
        int[] customPatternColors = new int[0];
        ClientBannerColorStore.Colors clientColors =
                tile.getLevel() == null ? null : ClientBannerColorStore.get(tile.getBlockPos());
        if (clientColors != null) {
            customBase = clientColors.baseArgb();
            customPatternColors = clientColors.patternColors();
            if (customPatternColors == null) customPatternColors = new int[0];
        } else {
            NamedPaintColor customBaseColor = CustomBannerColorData.readBaseColor(tile);
            if (customBaseColor != null) customBase = customBaseColor.argb();
            customPatternColors = CustomBannerColorData.readPatternColors(tile);
            // Both branches turn a null pattern array into an empty one, so the loops below never
            // see null.
            if (customPatternColors == null) customPatternColors = new int[0];
        }
        boolean hasCustomBase = customBase != null;
        // A zero in the pattern array means that layer has no custom colour. The flag counts as
        // custom only with a base colour or at least one nonzero pattern entry.
        boolean hasCustom = hasCustomBase || hasCustomPatternColors(customPatternColors);
        if (!hasCustom) return false;

        // With only pattern colours custom, the base keeps the tile's dye diffuse colour.
        int baseColor = customBase == null ? tile.getColor().getTextureDiffuseColor() : customBase;

        // Flag model transform, then the base layer and pattern layers with the resolved colors.
        pose.pushPose();
        // The negative Y and Z factors mirror the model. All axes shrink to two thirds.
        pose.scale(2F / 3F, -2F / 3F, -2F / 3F);
        // The flag angle is scaled down by 0.05, so an angle of 100 turns the pose by 5 degrees.
        pose.mulPose(Axis.YP.rotationDegrees(flagAngle * 0.05F));
        // The part's rotations and offsets are assigned outright, replacing whatever it held,
        // before each render.
        flag.xRot = Mth.HALF_PI;
        flag.yRot = (float) Math.PI;
        flag.zRot = Mth.HALF_PI;
        flag.y = -12;
        flag.x = 1.5F;
        flag.render(
                pose,
                ModelBakery.BANNER_BASE.buffer(buffer, RenderType::entityNoOutline),
                light,
                overlay,
                baseColor);
        renderPatternLayers(pose, buffer, light, overlay, flag, tile.getPatterns(), customPatternColors, true);
        pose.popPose();
        // Drawn after popPose, so the overlay gets the caller's pose and receives the flag part
        // and angle separately.
        int[] designColors = ClientBannerDesignStore.get(tile.getBlockPos());
        if (designColors != null && !BannerDesignData.isEmpty(designColors)) {
            BannerDesignItemOverlayRenderer.renderSupplementariesBannerFlag(
                    pose, buffer, light, tile.getBlockPos().asLong(), designColors, flag, flagAngle);
        }
        return true;
    }

    private static void renderPatternLayers(
            PoseStack pose,
            MultiBufferSource buffer,
            int light,
            int overlay,
            ModelPart flag,
            BannerPatternLayers patterns,
            int[] customPatternColors,
            boolean allowDefaultPatternColor) {
        if (patterns == null) return;
        if (customPatternColors == null) customPatternColors = new int[0];
        // At most 16 layers are drawn, even if the banner has more.
        for (int i = 0; i < 16 && i < patterns.layers().size(); i++) {
            BannerPatternLayers.Layer layer = patterns.layers().get(i);
            int customColor = i < customPatternColors.length ? customPatternColors[i] : 0;
            // Example: a custom entry of 0 with defaults allowed uses the layer's dye colour. A
            // custom entry of 0xFF00FF00 is used as is. With defaults not allowed, a 0 entry gives
            // 0 and the layer is skipped below.
            int color = customColor == 0 && allowDefaultPatternColor
                    ? layer.color().getTextureDiffuseColor()
                    : customColor;
            if (color == 0) continue;
            Material material = Sheets.getBannerMaterial(layer.pattern());
            flag.render(pose, material.buffer(buffer, RenderType::entityNoOutline), light, overlay, color);
        }
    }

    /**
     * True when any entry is nonzero. Null and empty arrays give false.
     */
    private static boolean hasCustomPatternColors(int[] colors) {
        if (colors == null) return false;
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] != 0) return true;
        }
        return false;
    }
}
