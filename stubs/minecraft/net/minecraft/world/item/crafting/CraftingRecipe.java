// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.crafting.CraftingRecipe (plain, written from the mod's calls).
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    CraftingBookCategory category();
}
