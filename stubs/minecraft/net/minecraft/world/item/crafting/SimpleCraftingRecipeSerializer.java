// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer (plain, written from the mod's calls).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
    private final Factory<T> constructor;

    public SimpleCraftingRecipeSerializer(Factory<T> constructor) {
        this.constructor = constructor;
    }

    /**
     * Minecraft's serializer reads recipes through a codec, not through fromJson.
     */
    @Override
    public T fromJson(JsonObject json) {
        return constructor.create(RecipeSerializer.category(json));
    }

    @FunctionalInterface
    public interface Factory<T extends CraftingRecipe> {
        T create(CraftingBookCategory category);
    }
}
