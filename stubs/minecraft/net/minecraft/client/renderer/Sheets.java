// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.Sheets (plain, written from the mod's calls).
package net.minecraft.client.renderer;

import net.minecraft.client.resources.model.Material;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BannerPattern;

public class Sheets {
    public static final ResourceLocation SHULKER_SHEET = ResourceLocation.withDefaultNamespace("textures/atlas/shulker_boxes.png");
    public static final ResourceLocation BED_SHEET = ResourceLocation.withDefaultNamespace("textures/atlas/beds.png");
    public static final ResourceLocation BANNER_SHEET = ResourceLocation.withDefaultNamespace("textures/atlas/banner_patterns.png");
    public static final Material BANNER_BASE = new Material(BANNER_SHEET, ResourceLocation.withDefaultNamespace("entity/banner/base"));

    public static Material getBannerMaterial(Holder<BannerPattern> pattern) {
        ResourceLocation asset = pattern.value().assetId();
        return new Material(BANNER_SHEET, ResourceLocation.fromNamespaceAndPath(asset.getNamespace(), "entity/banner/" + asset.getPath()));
    }
}
