// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.crafting.ShapelessRecipe (plain, written from the mod's calls).
package net.minecraft.world.item.crafting;

public class ShapelessRecipe implements net.minecraft.world.item.crafting.CraftingRecipe {
}
