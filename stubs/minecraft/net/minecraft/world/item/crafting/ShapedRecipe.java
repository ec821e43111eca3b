// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.crafting.ShapedRecipe (plain, written from the mod's calls).
package net.minecraft.world.item.crafting;

public class ShapedRecipe implements net.minecraft.world.item.crafting.CraftingRecipe {
}
