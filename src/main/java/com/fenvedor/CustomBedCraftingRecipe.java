/*
 * Crafting recipe that turns a 3x2 block of one-colored wool over planks into a bed of that color.
 * findColor tries each placement of the 3x2 shape, and colorForShapeAt checks the whole grid for
 * that placement: the top row must be wool of one color, the bottom row planks, and every other
 * slot empty. bedStackFor builds the result. It prefers the compat bed variant nearest the color,
 * falls back to the vanilla bed of the nearest dye color, and then writes the custom color and
 * name onto the stack.
 */
package com.fenvedor;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public class CustomBedCraftingRecipe extends CustomRecipe {
    public CustomBedCraftingRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return findColor(input) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        NamedPaintColor color = findColor(input);
        return color == null ? ItemStack.EMPTY : bedStackFor(color);
    }

    public boolean canCraftInDimensions(int width, int height) {
        return width >= 3 && height >= 2;
    }

    public RecipeSerializer<?> getSerializer() {
        return CustomDyeRecipeRegistry.customBedCraftingSerializer();
    }

    @Nullable
    private static NamedPaintColor findColor(CraftingInput input) {
        // Exactly six ingredients are required, which matches the shape's six slots, so grids that
        // are too small or have extra items fail early.
        if (input.width() < 3 || input.height() < 2 || input.ingredientCount() != 6) {
            return null;
        }
        // Tries every offset where the shape fits, and the first placement that works decides the
        // color. For example, a 3x3 grid tries tops 0 and 1 at left 0.
        for (int top = 0; top <= input.height() - 2; top++) {
            for (int left = 0; left <= input.width() - 3; left++) {
                NamedPaintColor color = colorForShapeAt(input, left, top);
                if (color != null) {
                    return color;
                }
            }
        }
        return null;
    }

    @Nullable
    private static NamedPaintColor colorForShapeAt(CraftingInput input, int left, int top) {
        NamedPaintColor found = null;
        for (int y = 0; y < input.height(); y++) {
            for (int x = 0; x < input.width(); x++) {
                ItemStack stack = input.getItem(x, y);
                // Slots outside the placement must be empty, otherwise this placement is rejected.
                boolean inShape = x >= left && x < left + 3 && y >= top && y < top + 2;
                if (!inShape) {
                    if (!stack.isEmpty()) {
                        return null;
                    }
                    continue;
                }
                if (y == top) {
                    NamedPaintColor color = woolColor(stack);
                    if (color == null) {
                        return null;
                    }
                    if (found == null) {
                        found = color;
                    } else if (!found.id().equals(color.id())) {
                        return null;
                    }
                } else if (!stack.is(ItemTags.PLANKS)) {
                    return null;
                }
            }
        }
        return found;
    }

    @Nullable
    private static NamedPaintColor woolColor(ItemStack stack) {
        if (!isFenveDorWool(stack)) {
            return null;
        }
        // A stored custom color takes precedence over the color implied by the item id.
        NamedPaintColor dataColor = CustomDyeObjectData.read(stack);
        if (dataColor != null) {
            return dataColor;
        }
        // Falls back to the color whose id plus "_wool" equals the item path.
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        for (DecorDyeColor color : DecorDyeColor.values()) {
            if (path.equals(color.id() + "_wool")) {
                return color.paintColor();
            }
        }
        return null;
    }

    private static boolean isFenveDorWool(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Only wool registered under this mod's namespace counts, so same-named wool from other
        // namespaces is rejected.
        if (!"fenvedor".equals(id.getNamespace())) {
            return false;
        }
        String path = id.getPath();
        for (DecorDyeColor color : DecorDyeColor.values()) {
            if (path.equals(color.id() + "_wool")) {
                return true;
            }
        }
        return false;
    }

    static ItemStack bedStackFor(NamedPaintColor color) {
        // An empty stack from the compat lookup means no variant bed was found, and the vanilla
        // bed is used instead.
        ItemStack stack = CompatVariantBlocks.nearestVariant(CompatVariantBlocks.Family.BED, color);
        if (stack.isEmpty()) {
            stack = new ItemStack(bedItemFor(CustomDyeObjectData.nearestDyeColor(color)));
        }
        CustomDyeObjectData.writeBedItem(stack, color);
        return stack;
    }

    /**
     * The switch covers every DyeColor constant, so it needs no default branch.
     */
    private static Item bedItemFor(DyeColor color) {
        return switch (color) {
            case WHITE -> Items.WHITE_BED;
            case ORANGE -> Items.ORANGE_BED;
            case MAGENTA -> Items.MAGENTA_BED;
            case LIGHT_BLUE -> Items.LIGHT_BLUE_BED;
            case YELLOW -> Items.YELLOW_BED;
            case LIME -> Items.LIME_BED;
            case PINK -> Items.PINK_BED;
            case GRAY -> Items.GRAY_BED;
            case LIGHT_GRAY -> Items.LIGHT_GRAY_BED;
            case CYAN -> Items.CYAN_BED;
            case PURPLE -> Items.PURPLE_BED;
            case BLUE -> Items.BLUE_BED;
            case BROWN -> Items.BROWN_BED;
            case GREEN -> Items.GREEN_BED;
            case RED -> Items.RED_BED;
            case BLACK -> Items.BLACK_BED;
        };
    }
}
