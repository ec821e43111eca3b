// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.BannerItem (plain, written from the mod's calls).
package net.minecraft.world.item;

import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.Block;

public class BannerItem extends BlockItem {
    public BannerItem(Block block, Properties properties) {
        super(block, properties);
    }

    public DyeColor getColor() {
        return ((AbstractBannerBlock) getBlock()).getColor();
    }
}
