// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.entity.BannerBlockEntity (plain, written from the mod's calls).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BannerBlockEntity extends BlockEntity {
    public BannerBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BANNER, pos, state);
    }

    public DyeColor getBaseColor() {
        return ((AbstractBannerBlock) getBlockState().getBlock()).getColor();
    }

    public BannerPatternLayers getPatterns() {
        // Read from the component map, which this stub's loading fills only with custom data; the
        // game also loads saved patterns.
        return components().getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY);
    }

    @SuppressWarnings("unchecked")
    public ItemStack getItem() {
        ItemStack stack = new ItemStack(BannerBlock.byColor(getBaseColor()));
        for (DataComponentType<?> type : components().keySet()) stack.set((DataComponentType<Object>) type, components().get(type));
        return stack;
    }
}
