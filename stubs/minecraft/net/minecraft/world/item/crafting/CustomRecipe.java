// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.crafting.CustomRecipe (plain, written from the mod's calls).
package net.minecraft.world.item.crafting;

public abstract class CustomRecipe implements net.minecraft.world.item.crafting.CraftingRecipe {
}
