// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.crafting.CraftingInput (plain, written from the mod's calls).
package net.minecraft.world.item.crafting;

public class CraftingInput implements net.minecraft.world.item.crafting.RecipeInput {
}
