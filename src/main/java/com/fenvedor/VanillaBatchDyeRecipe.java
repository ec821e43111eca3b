/*
 * Adds two grid crafting results, each giving 8 items and both needing a full 3x3 grid. One is
 * concrete powder: four sand or red sand, four gravel and exactly one pigment, in any slots. The
 * other is eight glass or eight terracotta around a pigment in the centre slot. The output color
 * comes from MixedPigmentItem.color, and the output item comes from CompatVariantBlocks.recolor.
 * matches works by running assemble, so the two can never disagree.
 */
package com.fenvedor;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;

public final class VanillaBatchDyeRecipe {
    private VanillaBatchDyeRecipe() {}

    public static boolean matches(CraftingInput input) {
        return !assemble(input).isEmpty();
    }

    public static ItemStack assemble(CraftingInput input) {
        // The concrete powder layout is tried first. It needs sand and gravel, so it cannot also
        // match the ring layout.
        NamedPaintColor concretePowderColor = concretePowderColor(input);
        if (concretePowderColor != null) {
            ItemStack out = CompatVariantBlocks.recolor(CompatVariantBlocks.Family.CONCRETE_POWDER, concretePowderColor);
            // An empty recolor result means no item exists for that color, so the recipe fails
            // instead of giving an empty stack of 8.
            return out.isEmpty() ? ItemStack.EMPTY : out.copyWithCount(8);
        }

        // An ingredient count of 9 means every slot is filled.
        if (input.width() != 3 || input.height() != 3 || input.ingredientCount() != 9) {
            return ItemStack.EMPTY;
        }

        // Slot 4 is the centre of the 3x3 grid in row-major order.
        NamedPaintColor center = MixedPigmentItem.color(input.getItem(4));
        if (center == null) {
            return ItemStack.EMPTY;
        }

        CompatVariantBlocks.Family family = family(input);
        if (family == null) {
            return ItemStack.EMPTY;
        }
        ItemStack out = CompatVariantBlocks.recolor(family, center);
        return out.isEmpty() ? ItemStack.EMPTY : out.copyWithCount(8);
    }

    private static NamedPaintColor concretePowderColor(CraftingInput input) {
        if (input.width() != 3 || input.height() != 3 || input.ingredientCount() != 9) {
            return null;
        }
        NamedPaintColor color = null;
        int sand = 0;
        int gravel = 0;
        // Each slot must be a pigment, sand, red sand or gravel; anything else, including an empty
        // slot, rejects the grid.
        for (int i = 0; i < 9; i++) {
            ItemStack stack = input.getItem(i);
            NamedPaintColor stackColor = MixedPigmentItem.color(stack);
            if (stackColor != null) {
                // A second pigment rejects the grid instead of mixing colors.
                if (color != null) {
                    return null;
                }
                color = stackColor;
            } else if (stack.is(Items.SAND)) {
                sand++;
            } else if (stack.is(Items.RED_SAND)) {
                sand++;
            } else if (stack.is(Items.GRAVEL)) {
                gravel++;
            } else {
                return null;
            }
        }
        // The counts must be exact. For example, 3 sand, 1 red sand, 4 gravel and a pigment pass,
        // while 5 sand and 3 gravel fail.
        if (color == null || sand != 4 || gravel != 4) {
            return null;
        }
        return color;
    }

    private static CompatVariantBlocks.Family family(CraftingInput input) {
        CompatVariantBlocks.Family family;
        Item vanilla;
        // Slot 0 decides the family, and the loop below then requires the same item in all eight
        // outer slots.
        if (input.getItem(0).is(Items.GLASS)) {
            family = CompatVariantBlocks.Family.GLASS;
            vanilla = Items.GLASS;
        } else if (input.getItem(0).is(Items.TERRACOTTA)) {
            family = CompatVariantBlocks.Family.TERRACOTTA;
            vanilla = Items.TERRACOTTA;
        } else {
            return null;
        }
        for (int i = 0; i < 9; i++) {
            if (i == 4) {
                continue;
            }
            if (!input.getItem(i).is(vanilla)) {
                return null;
            }
        }
        return family;
    }
}
