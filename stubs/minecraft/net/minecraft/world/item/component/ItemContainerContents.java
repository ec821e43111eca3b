// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.component.ItemContainerContents (plain, written from the mod's calls).
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public record ItemContainerContents(List<ItemStack> items) {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
}
