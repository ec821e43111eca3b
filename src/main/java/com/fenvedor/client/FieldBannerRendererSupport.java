/*
 * Draws a banner flag with client-side custom colors and a pixel design, in place of the usual
 * flag drawing. renderCustomFlag collects colors and design pixels, and returns false without
 * drawing when none of them apply. Otherwise it draws the base, the pattern layers and the design
 * overlay, then returns true. Colors and pixels come first from the client stores keyed by block
 * position, when the block entity is in a level and the store has an entry. Failing that, they are
 * read from the block entity or its item.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenvedor.BannerDesignData;
import com.fenvedor.ClientBannerColorStore;
import com.fenvedor.ClientBannerDesignStore;
import com.fenvedor.CustomBannerColorData;
import com.fenvedor.NamedPaintColor;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.resources.model.Material;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class FieldBannerRendererSupport {
    private FieldBannerRendererSupport() {
    }

    public static boolean renderCustomFlag(BlockEntity blockEntity, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay, ModelPart flagPart, Material baseMaterial) {
        // Returns false, drawing nothing, for a null part or for anything that is not a banner
        // block entity.
        if (blockEntity == null || flagPart == null || !(blockEntity instanceof BannerBlockEntity banner)) {
            return false;
        }

        ClientBannerColorStore.Colors customColors = customColors(blockEntity);
        Integer baseColor = customColors.baseArgb();
        int[] patternColors = customColors.patternColors();
        if (patternColors == null) {
            patternColors = new int[0];
        }
        int[] designPixels = designPixels(blockEntity);
        boolean hasDesign = designPixels != null && !BannerDesignData.isEmpty(designPixels);
        // A pattern color array made only of zeros counts as having no custom colors, so a plain
        // banner with no base override and no design returns false.
        if (baseColor == null && !hasCustomPatternColors(patternColors) && !hasDesign) {
            return false;
        }

        // With no custom base color, the base is tinted with the banner dye's diffuse color.
        int argb = baseColor != null ? baseColor : banner.getBaseColor().getTextureDiffuseColor();
        Material base = baseMaterial != null ? baseMaterial : Sheets.BANNER_BASE;
        flagPart.render(poseStack, base.buffer(buffer, RenderType::entityNoOutline), packedLight, packedOverlay, argb);
        // Passing true makes any layer without a custom color fall back to its dye color, so mixed
        // custom and vanilla layers both render.
        renderPatternLayers(poseStack, buffer, packedLight, packedOverlay, flagPart, banner.getPatterns(), patternColors, true);
        if (hasDesign) {
            BannerDesignItemOverlayRenderer.renderVanillaBanner(poseStack, buffer, packedLight, blockEntity.getBlockPos(), designPixels, flagPart);
        }
        return true;
    }

    /**
     * Live store colors win outright, with a null pattern array replaced by an empty one.
     * Otherwise the base color and pattern colors are read from the block entity, and a missing
     * base stays null.
     */
    private static ClientBannerColorStore.Colors customColors(BlockEntity blockEntity) {
        Integer baseColor = null;
        int[] patternColors = new int[0];
        if (blockEntity == null) {
            return new ClientBannerColorStore.Colors(null, patternColors);
        }
        if (blockEntity.getLevel() != null) {
            ClientBannerColorStore.Colors live = ClientBannerColorStore.get(blockEntity.getBlockPos());
            if (live != null) {
                Integer liveBaseColor = live.baseArgb();
                int[] livePatternColors = live.patternColors();
                if (livePatternColors == null) {
                    livePatternColors = new int[0];
                }
                return new ClientBannerColorStore.Colors(liveBaseColor, livePatternColors);
            }
        }
        NamedPaintColor namedColor = CustomBannerColorData.readBaseColor(blockEntity);
        if (namedColor != null) {
            baseColor = namedColor.argb();
        }
        int[] sourcePatternColors = CustomBannerColorData.readPatternColors(blockEntity);
        if (sourcePatternColors == null) {
            sourcePatternColors = new int[0];
        }
        return new ClientBannerColorStore.Colors(baseColor, sourcePatternColors);
    }

    /**
     * Store pixels win when the block entity is in a level and the store has an entry; otherwise
     * the design is read from the banner's item. A non-banner gets null.
     */
    private static int[] designPixels(BlockEntity blockEntity) {
        if (blockEntity == null) {
            return null;
        }
        if (blockEntity.getLevel() != null) {
            int[] live = ClientBannerDesignStore.get(blockEntity.getBlockPos());
            if (live != null) {
                return live;
            }
        }
        if (!(blockEntity instanceof BannerBlockEntity banner)) {
            return null;
        }
        return BannerDesignData.readItemDesign(banner.getItem());
    }

    private static void renderPatternLayers(PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay, ModelPart flagPart, BannerPatternLayers patterns, int[] patternColors, boolean customFlag) {
        if (patterns == null) {
            return;
        }
        if (patternColors == null) {
            patternColors = new int[0];
        }
        // At most 16 layers are drawn, even when the banner has more.
        for (int i = 0; i < 16 && i < patterns.layers().size(); i++) {
            BannerPatternLayers.Layer layer = patterns.layers().get(i);
            // A missing or zero entry means no custom color. With customFlag it becomes the dye
            // color, and any color still zero skips that layer.
            int argb = i < patternColors.length ? patternColors[i] : 0;
            if (argb == 0 && customFlag) {
                argb = layer.color().getTextureDiffuseColor();
            }
            if (argb == 0) {
                continue;
            }
            Material material = Sheets.getBannerMaterial(layer.pattern());
            flagPart.render(poseStack, material.buffer(buffer, RenderType::entityNoOutline), packedLight, packedOverlay, argb);
        }
    }

    /**
     * True as soon as any entry is nonzero; null and empty arrays give false.
     */
    private static boolean hasCustomPatternColors(int[] patternColors) {
        if (patternColors == null) {
            return false;
        }
        for (int i = 0; i < patternColors.length; i++) {
            if (patternColors[i] != 0) {
                return true;
            }
        }
        return false;
    }
}
