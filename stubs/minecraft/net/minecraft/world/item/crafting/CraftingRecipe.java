// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.crafting.CraftingRecipe (plain, written from the mod's calls).
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends net.minecraft.world.item.crafting.Recipe<net.minecraft.world.item.crafting.CraftingInput> {
}
