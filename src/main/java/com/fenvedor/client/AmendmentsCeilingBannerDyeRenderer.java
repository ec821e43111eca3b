/*
 * Draws a ceiling banner's base and pattern layers, using per-banner custom colors whenever any
 * are set, and then draws a stored design overlay on top. Colors come first from the client color
 * store and otherwise from data persisted on the block entity. The design comes from the client
 * design store by block position, and otherwise from the banner item. When no custom color exists,
 * vanilla BannerRenderer draws the banner unchanged, and only that path receives the glint flag.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenvedor.BannerDesignData;
import com.fenvedor.ClientBannerColorStore;
import com.fenvedor.ClientBannerDesignStore;
import com.fenvedor.CustomBannerColorData;
import com.fenvedor.NamedPaintColor;

import java.util.Arrays;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BannerRenderer;
import net.minecraft.client.resources.model.Material;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

public final class AmendmentsCeilingBannerDyeRenderer {
    public static void renderPatterns(
            BannerBlockEntity blockEntity,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay,
            ModelPart part,
            Material baseMaterial,
            boolean glint,
            DyeColor baseColor,
            BannerPatternLayers patterns) {
        ClientBannerColorStore.Colors colors = colors(blockEntity);
        Integer overrideBase = colors.baseArgb();
        int[] patternColors = colors.patternColors();
        // The custom path is taken when a base override exists or any pattern slot is non-zero. A
        // banner with a custom base color but plain pattern colors still goes through here, so the
        // base and the patterns are drawn together.
        if (overrideBase != null || hasCustomPatternColors(patternColors)) {
            int baseArgb = overrideBase == null ? baseColor.getTextureDiffuseColor() : overrideBase;
            part.render(poseStack, baseMaterial.buffer(bufferSource, RenderType::entitySolid), packedLight, packedOverlay, baseArgb);
            // At most 16 pattern layers are drawn, even if the layer list is longer.
            for (int i = 0; i < patterns.layers().size() && i < 16; i++) {
                BannerPatternLayers.Layer layer = patterns.layers().get(i);
                // A zero entry means no custom color for that layer, and so does an index past the
                // end of the array; both fall back to the layer's dye color. For example, with
                // patternColors {0, 0xFFFF0000}, layer 0 uses its dye, layer 1 uses the stored
                // ARGB value, and layer 2 uses its dye.
                int argb = i < patternColors.length && patternColors[i] != 0
                        ? patternColors[i]
                        : layer.color().getTextureDiffuseColor();
                part.render(
                        poseStack,
                        Sheets.getBannerMaterial(layer.pattern()).buffer(bufferSource, RenderType::entityNoOutline),
                        packedLight,
                        packedOverlay,
                        argb
                );
            }
        } else {
            BannerRenderer.renderPatterns(poseStack, bufferSource, packedLight, packedOverlay, part, baseMaterial, glint, baseColor, patterns);
        }
        // A live client-side design for this position takes priority over the design saved on the
        // item.
        int[] design = ClientBannerDesignStore.get(blockEntity.getBlockPos());
        if (design == null) {
            design = BannerDesignData.readItemDesign(blockEntity.getItem());
        }
        // An empty design draws nothing. The identifier combines the block position with the
        // design array's hash, so different designs at the same position produce different
        // identifiers.
        if (design != null && !BannerDesignData.isEmpty(design)) {
            BannerDesignItemOverlayRenderer.renderVanillaBanner(
                    poseStack,
                    bufferSource,
                    packedLight,
                    "ceiling_banner:" + blockEntity.getBlockPos().asLong() + ":" + Arrays.hashCode(design),
                    design,
                    part
            );
        }
    }

    /**
     * Returns a Colors value built from the stored entry, or from persisted data with a null base
     * when no base color was saved.
     */
    private static ClientBannerColorStore.Colors colors(BannerBlockEntity blockEntity) {
        // The client store is only consulted for a block entity that belongs to a level. A
        // detached one, such as one used only for rendering, reads persisted data directly.
        if (blockEntity.getLevel() != null) {
            ClientBannerColorStore.Colors stored = ClientBannerColorStore.get(blockEntity.getBlockPos());
            if (stored != null) {
                return stored;
            }
        }
        NamedPaintColor persisted = CustomBannerColorData.readBaseColor(blockEntity);
        return new ClientBannerColorStore.Colors(
                persisted == null ? null : persisted.argb(),
                CustomBannerColorData.readPatternColors(blockEntity)
        );
    }

    /**
     * Returns false for an empty array or one that is all zeros, since zero marks an unset layer.
     */
    private static boolean hasCustomPatternColors(int[] patternColors) {
        for (int color : patternColors) {
            if (color != 0) {
                return true;
            }
        }
        return false;
    }

    private AmendmentsCeilingBannerDyeRenderer() {
    }
}
