// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.crafting.RecipeHolder (plain, written from the mod's calls).
package net.minecraft.world.item.crafting;

public class RecipeHolder<T extends net.minecraft.world.item.crafting.Recipe<?>> {
}
