// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.crafting.RecipeSerializer (plain; fromJson reads a recipe's data JSON).
package net.minecraft.world.item.crafting;

import java.util.Locale;
import java.util.stream.Collectors;

import com.google.gson.JsonObject;

import net.minecraft.core.NonNullList;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface RecipeSerializer<T extends Recipe<?>> {
    /**
     * Ignores the group field, unlike Minecraft, which reads it; every recipe here gets an empty
     * group.
     */
    RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = register("crafting_shaped", json -> new ShapedRecipe(
            "", category(json),
            ShapedRecipePattern.of(json.getAsJsonObject("key").entrySet().stream().collect(Collectors.toMap(
                    entry -> entry.getKey().charAt(0), entry -> Ingredient.fromJson(entry.getValue()))),
                    json.getAsJsonArray("pattern").asList().stream().map(row -> row.getAsString()).toArray(String[]::new)),
            result(json)));
    RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE = register("crafting_shapeless", json -> {
        Ingredient[] ingredients = json.getAsJsonArray("ingredients").asList().stream().map(Ingredient::fromJson).toArray(Ingredient[]::new);
        return new ShapelessRecipe("", category(json), result(json), NonNullList.of(Ingredient.EMPTY, ingredients));
    });
    RecipeSerializer<ShieldDecorationRecipe> SHIELD_DECORATION = register("crafting_special_shielddecoration", new SimpleCraftingRecipeSerializer<>(ShieldDecorationRecipe::new));

    T fromJson(JsonObject json);

    static CraftingBookCategory category(JsonObject json) {
        return json.has("category") ? CraftingBookCategory.valueOf(json.get("category").getAsString().toUpperCase(Locale.ROOT)) : CraftingBookCategory.MISC;
    }

    /**
     * Reads only id and count, unlike Minecraft, whose result also takes item components.
     */
    private static ItemStack result(JsonObject json) {
        JsonObject result = json.getAsJsonObject("result");
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(result.get("id").getAsString())),
                result.has("count") ? result.get("count").getAsInt() : 1);
    }

    private static <T extends Recipe<?>> RecipeSerializer<T> register(String name, RecipeSerializer<T> serializer) {
        return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, ResourceLocation.withDefaultNamespace(name), serializer);
    }
}
