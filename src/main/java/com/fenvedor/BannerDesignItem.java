/*
 * Defines the item that carries a painted banner design. It ties the item to one banner-pattern
 * tag. It shows the enchantment glint whenever BannerDesignData reports that the stack holds a
 * design.
 */
package com.fenvedor;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BannerPatternItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BannerPattern;

public final class BannerDesignItem extends BannerPatternItem {
    public static final TagKey<BannerPattern> PATTERN_TAG = TagKey.create(
            Registries.BANNER_PATTERN, FenveDor.id("pattern_item/canvas_design"));

    public BannerDesignItem(Item.Properties properties) {
        super(PATTERN_TAG, properties);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // A stack with a design glints without asking the superclass.
        return BannerDesignData.hasDesign(stack) || super.isFoil(stack);
    }
}
