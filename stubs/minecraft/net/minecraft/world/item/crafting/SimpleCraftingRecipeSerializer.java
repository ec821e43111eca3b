// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer (plain, written from the mod's calls).
package net.minecraft.world.item.crafting;

public class SimpleCraftingRecipeSerializer<T extends net.minecraft.world.item.crafting.CraftingRecipe> implements net.minecraft.world.item.crafting.RecipeSerializer<T> {
    public interface Factory<T extends net.minecraft.world.item.crafting.CraftingRecipe> {
    }
}
