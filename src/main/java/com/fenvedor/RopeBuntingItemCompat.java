/*
 * Converts bunting stacks between the DecorVariantItem form and the item
 * DecorVariantItems.placementItem picks for a color. nativeDelegate turns a bunting
 * DecorVariantItem into that placement item. restoreDrop turns a stack that carries a stored
 * custom color back into a bunting DecorVariantItem. When no conversion applies, nativeDelegate
 * returns an empty stack and restoreDrop returns its input unchanged.
 */
package com.fenvedor;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class RopeBuntingItemCompat {
    private RopeBuntingItemCompat() {
    }

    public static ItemStack nativeDelegate(ItemStack stack) {
        if (stack == null || stack.isEmpty() || !(stack.getItem() instanceof DecorVariantItem old)) {
            return ItemStack.EMPTY;
        }
        if (old.family() != DecorVariantItems.Family.BUNTING) {
            return ItemStack.EMPTY;
        }
        // A color stored on the stack takes precedence, and the item's own color is the fallback.
        NamedPaintColor color = CustomDyeObjectData.read(stack);
        if (color == null) {
            color = old.color().paintColor();
        }
        Item item = DecorVariantItems.placementItem(DecorVariantItems.Family.BUNTING, color);
        // Empty means no conversion: either no placement item exists, or it is already this
        // stack's item.
        if (item == null || item == stack.getItem()) {
            return ItemStack.EMPTY;
        }

        // Swaps in the placement item while keeping the count, then applies variant data for the
        // resolved color.
        ItemStack retired = stack.transmuteCopy(item, stack.getCount());
        DecorVariantItems.applyVariantData(retired, color);
        return retired;
    }

    public static ItemStack restoreDrop(ItemStack stack) {
        // Null, empty, or already-variant stacks pass through unchanged.
        if (stack == null || stack.isEmpty() || stack.getItem() instanceof DecorVariantItem) {
            return stack;
        }
        NamedPaintColor color = CustomDyeObjectData.read(stack);
        if (color == null) {
            return stack;
        }
        ItemStack recolored = DecorVariantItems.recolor(stack, color);
        // Only a recolor that lands on a bunting DecorVariantItem is accepted; any other outcome
        // returns the original stack.
        if (recolored.isEmpty() || !(recolored.getItem() instanceof DecorVariantItem restored)
                || restored.family() != DecorVariantItems.Family.BUNTING) {
            return stack;
        }

        // Copies from the original stack rather than from recolored, taking only recolored's item.
        ItemStack variant = stack.transmuteCopy(recolored.getItem(), stack.getCount());
        DecorVariantItems.applyVariantData(variant, color);
        return variant;
    }
}
