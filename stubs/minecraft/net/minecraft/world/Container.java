// Stand-in for Minecraft 1.21.1: net.minecraft.world.Container (plain, written from the mod's calls).
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    void setChanged();
}
