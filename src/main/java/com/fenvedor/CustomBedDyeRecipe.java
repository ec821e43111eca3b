/*
 * Matches and crafts a bed dye recipe: matches and assemble both run findColor over the grid, and
 * assemble passes the colour it finds to CustomBedCraftingRecipe.bedStackFor for the result.
 */
package com.fenvedor;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Dyes one bed with one mixed pigment into the nearest bed variant, tagged with the exact colour
 * and name.
 */
public class CustomBedDyeRecipe extends CustomRecipe {
    public CustomBedDyeRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return findColor(input) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        NamedPaintColor color = findColor(input);
        return color == null ? ItemStack.EMPTY : CustomBedCraftingRecipe.bedStackFor(color);
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Any grid of at least two slots fits, so a 2x1 grid can hold the pair but a 1x1 cannot.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return CustomDyeRecipeRegistry.customBedDyeSerializer();
    }

    /**
     * The pigment colour, when the grid holds exactly one bed and one mixed pigment and nothing
     * else.
     */
    @Nullable
    private static NamedPaintColor findColor(CraftingInput input) {
        // Counting non-empty slots first rules out a grid with a third item before any stack is
        // read.
        if (input.ingredientCount() != 2) {
            return null;
        }
        boolean bed = false;
        NamedPaintColor color = null;
        for (int slot = 0; slot < input.size(); slot++) {
            ItemStack stack = input.getItem(slot);
            if (stack.is(ItemTags.BEDS)) {
                bed = true;
            } else if (!stack.isEmpty()) {
                // The non-bed stack's colour, null included, becomes the result; with two beds
                // this never runs, so color stays null and nothing matches.
                color = MixedPigmentItem.color(stack);
            }
        }
        // Two pigments and no bed leave bed false, so they also give null.
        return bed ? color : null;
    }
}
