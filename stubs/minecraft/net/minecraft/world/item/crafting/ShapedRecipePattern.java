// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.crafting.ShapedRecipePattern (plain, written from the mod's calls).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ShapedRecipePattern {
    private final int width;
    private final int height;
    private final List<Ingredient> ingredients;
    private final int ingredientCount;

    public ShapedRecipePattern(int width, int height, List<Ingredient> ingredients) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.ingredientCount = (int) ingredients.stream().filter(ingredient -> !ingredient.isEmpty()).count();
    }

    public static ShapedRecipePattern of(Map<Character, Ingredient> key, String... pattern) {
        List<Ingredient> ingredients = new ArrayList<>();
        for (String row : pattern) {
            for (char symbol : row.toCharArray()) {
                ingredients.add(symbol == ' ' ? Ingredient.EMPTY : key.get(symbol));
            }
        }
        // Keeps the pattern as written, unlike Minecraft, which trims blank outer rows and columns
        // and rejects uneven rows and symbols missing from the key (here key.get gives null).
        return new ShapedRecipePattern(pattern[0].length(), pattern.length, ingredients);
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public boolean matches(CraftingInput input) {
        if (input.ingredientCount() != ingredientCount || input.width() != width || input.height() != height) {
            return false;
        }
        return matches(input, false) || matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Ingredient ingredient = ingredients.get((mirrored ? width - 1 - x : x) + y * width);
                if (!ingredient.test(input.getItem(x, y))) {
                    return false;
                }
            }
        }
        return true;
    }
}
