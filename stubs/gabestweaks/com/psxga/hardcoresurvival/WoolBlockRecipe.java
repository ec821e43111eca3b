// Stand-in for Gabe's Tweaks (com.psxga.hardcoresurvival): WoolBlockRecipe, the mixin target and gate (plain: wicker block in the centre and wool on the four sides makes a white wool block).
package com.psxga.hardcoresurvival;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.level.Level;

public class WoolBlockRecipe extends CustomRecipe {
    public static final RecipeSerializer<WoolBlockRecipe> SERIALIZER = new SimpleCraftingRecipeSerializer<>(WoolBlockRecipe::new);

    public WoolBlockRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.width() != 3 || input.height() != 3 || input.ingredientCount() != 5) return false;
        for (int i : new int[] {1, 3, 4, 5, 7}) {
            String expected = GabesTweaks.MOD_ID + ":" + (i == 4 ? "block_of_wicker" : "wool");
            if (!BuiltInRegistries.ITEM.getKey(input.getItem(i).getItem()).toString().equals(expected)) return false;
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return matches(input, null) ? new ItemStack(Items.WHITE_WOOL) : ItemStack.EMPTY;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width >= 3 && height >= 3;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return SERIALIZER;
    }
}
