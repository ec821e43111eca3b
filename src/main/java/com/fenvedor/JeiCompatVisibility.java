/*
 * Hides decor variant items from the JEI ingredient list when the mod their family depends on is
 * not loaded. Every ingredient stack is tested, and matches are gathered and removed in one
 * runtime call. Families not named in the checks stay visible.
 */
package com.fenvedor;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.runtime.IIngredientManager;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

public final class JeiCompatVisibility
{
    private JeiCompatVisibility()
    {
    }

    public static void hideMissingCompatItems(IIngredientManager ingredientManager)
    {
        if (ingredientManager == null)
            return;

        List<ItemStack> hidden = new ArrayList<>();
        for (ItemStack stack : ingredientManager.getAllItemStacks())
        {
            if (shouldHideDecorVariantItem(stack))
                hidden.add(stack);
        }

        // Skips the removal call when nothing needs hiding.
        if (!hidden.isEmpty())
            ingredientManager.removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK, hidden);
    }

    public static boolean shouldHideDecorVariantItem(ItemStack stack)
    {
        if (stack == null || stack.isEmpty())
            return false;

        Item item = stack.getItem();
        return item instanceof DecorVariantItem variantItem
                && !isFamilyVisible(variantItem.family());
    }

    private static boolean isFamilyVisible(DecorVariantItems.Family family)
    {
        // A null family stays shown, like any family not listed below.
        if (family == null)
            return true;

        if (family == DecorVariantItems.Family.STOOL
                || family == DecorVariantItems.Family.TALL_STOOL
                || family == DecorVariantItems.Family.SOFA
                || family == DecorVariantItems.Family.CURTAIN)
            return modLoaded("another_furniture");

        if (family == DecorVariantItems.Family.BUNTING
                || family == DecorVariantItems.Family.AWNING)
            return modLoaded("supplementaries");

        if (family == DecorVariantItems.Family.SAIL
                || family == DecorVariantItems.Family.SEAT)
            return modLoaded("create");

        if (family == DecorVariantItems.Family.HOT_AIR_ENVELOPE
                || family == DecorVariantItems.Family.ENVELOPE
                || family == DecorVariantItems.Family.ENVELOPE_ENCASED_SHAFT)
            return modLoaded("aeronautics");

        return true;
    }

    private static boolean modLoaded(String modId)
    {
        try
        {
            ModList modList = ModList.get();
            // When the mod list is unavailable or the lookup throws, the mod counts as present, so
            // items are only hidden when the mod is known to be absent.
            return modList == null || modList.isLoaded(modId);
        }
        catch (Throwable ignored)
        {
            return true;
        }
    }
}
