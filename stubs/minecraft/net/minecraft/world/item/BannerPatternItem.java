// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.BannerPatternItem (plain, written from the mod's calls).
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.entity.BannerPattern;

public class BannerPatternItem extends Item {
    public BannerPatternItem(TagKey<BannerPattern> bannerPattern, Properties properties) {
        // Drops the pattern tag Minecraft keeps.
        super(properties);
    }
}
