/*
 * Shapeless special recipe that turns one book and three different dyes into the painter's color
 * guide item. matches requires exactly four filled slots in any positions, with at most one book,
 * and every other item must yield a distinct dye key. assemble reruns matches and returns the
 * guide, or an empty stack when it fails.
 */
package com.fenvedor;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public class PaintersColorGuideRecipe extends CustomRecipe
{
    private static final int REQUIRED_DYE_COUNT = 3;

    public PaintersColorGuideRecipe(final CraftingBookCategory category)
    {
        super(category);
    }

    @Override
    public boolean matches(final CraftingInput input, final Level level)
    {
        // Four filled slots in total, meant as one book plus three dyes; the final check enforces
        // that split.
        if(input.ingredientCount() != 4)
        {
            return false;
        }

        boolean foundBook = false;
        final Set<String> foundDyes = new HashSet<>();

        for(int i = 0; i < input.size(); i++)
        {
            final ItemStack stack = input.getItem(i);
            if(stack.isEmpty())
            {
                continue;
            }

            if(stack.is(Items.BOOK))
            {
                if(foundBook)
                {
                    return false;
                }
                foundBook = true;
                continue;
            }

            // A null key for a non-dye and a failed add for a repeated key both reject. For
            // example, book, red, red, blue fails on the second red.
            final String dyeKey = dyeKey(stack);
            if(dyeKey == null || !foundDyes.add(dyeKey))
            {
                return false;
            }
        }

        return foundBook && foundDyes.size() == REQUIRED_DYE_COUNT;
    }

    @Override
    public ItemStack assemble(final CraftingInput input, final HolderLookup.Provider provider)
    {
        return this.matches(input, null)
                ? new ItemStack(FenveDor.PAINTERS_COLOR_GUIDE.get())
                : ItemStack.EMPTY;
    }

    @Override
    public boolean canCraftInDimensions(final int width, final int height)
    {
        // Any grid with at least four slots, so 2 by 2 and larger.
        return width * height >= 4;
    }

    @Override
    public RecipeSerializer<?> getSerializer()
    {
        return CustomDyeRecipeRegistry.paintersColorGuideSerializer();
    }

    /**
     * Vanilla dyes and mixed pigments get separate prefixes, so a vanilla dye and a pigment whose
     * id equals that dye's name count as two different colors.
     */
    @Nullable
    private static String dyeKey(final ItemStack stack)
    {
        if(stack.getItem() instanceof DyeItem dye)
        {
            return "vanilla:" + dye.getDyeColor().getName();
        }

        final NamedPaintColor namedColor = MixedPigmentItem.color(stack);
        return namedColor == null ? null : "fenvedor:" + namedColor.id();
    }
}
