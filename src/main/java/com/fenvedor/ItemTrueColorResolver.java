/*
 * Reads the custom colour stored on an item stack and picks the block state that stack and colour
 * should place. Awning variants use the nearest awning block for the colour, and other decor
 * variant items use their family's generated placement item. Plain block items use their own block
 * regardless of colour; anything else, an empty stack or a null colour yields null.
 */
package com.fenvedor;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemTrueColorResolver
{
    private ItemTrueColorResolver()
    {
    }

    public static NamedPaintColor color(ItemStack stack)
    {
        return CustomDyeObjectData.read(stack);
    }

    public static BlockState state(ItemStack stack, NamedPaintColor color)
    {
        if (stack == null || stack.isEmpty() || color == null)
            return null;

        Item item = stack.getItem();
        if (item instanceof DecorVariantItem variantItem)
        {
            if (variantItem.family() == DecorVariantItems.Family.AWNING)
            {
                Block awning = FenveDorAwningCompat.nearestBlock(color);
                return awning == null ? null : awning.defaultBlockState();
            }

            // Null when the family has no block item for that colour.
            Item generatedItem = DecorVariantItems.placementItem(variantItem.family(), color);
            return generatedItem instanceof BlockItem blockItem
                    ? blockItem.getBlock().defaultBlockState()
                    : null;
        }

        return item instanceof BlockItem blockItem
                ? blockItem.getBlock().defaultBlockState()
                : null;
    }
}
