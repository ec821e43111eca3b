// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.crafting.ShapelessRecipe (plain, written from the mod's calls).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    private final CraftingBookCategory category;
    private final ItemStack result;
    private final NonNullList<Ingredient> ingredients;

    /**
     * Drops the group argument, unlike Minecraft, which stores it.
     */
    public ShapelessRecipe(String group, CraftingBookCategory category, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.category = category;
        this.result = result;
        this.ingredients = ingredients;
    }

    @Override
    public CraftingBookCategory category() {
        return category;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.ingredientCount() != ingredients.size()) {
            return false;
        }
        List<ItemStack> stacks = new ArrayList<>(input.items().stream().filter(stack -> !stack.isEmpty()).toList());
        return assign(0, stacks);
    }

    private boolean assign(int ingredient, List<ItemStack> remaining) {
        if (ingredient == ingredients.size()) {
            return true;
        }
        for (int i = 0; i < remaining.size(); i++) {
            ItemStack stack = remaining.get(i);
            if (ingredients.get(ingredient).test(stack)) {
                remaining.remove(i);
                if (assign(ingredient + 1, remaining)) {
                    return true;
                }
                remaining.add(i, stack);
            }
        }
        return false;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width * height >= ingredients.size();
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SHAPELESS_RECIPE;
    }
}
