/*
 * Pairs each `DecorDyeColor` with a bed-sheet `Material` and returns the one a renderer should
 * use. Block lookups derive the color from the block state on each call. Item lookups read a
 * per-thread color that `beginItem` stores and `endItem` clears, so callers must bracket an item
 * render with those two calls.
 */
package com.fenvedor.client;

import com.fenvedor.CompatVariantBlocks;
import com.fenvedor.DecorDyeColor;
import com.fenvedor.FenveDor;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.resources.model.Material;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public final class CustomBedTextures {
    /**
     * Filled once in the static block with one entry per enum constant and only read afterwards.
     */
    private static final Map<DecorDyeColor, Material> MATERIALS = new EnumMap<>(DecorDyeColor.class);
    /**
     * Per-thread, so an item color set on one render thread is never seen by another.
     */
    private static final ThreadLocal<DecorDyeColor> ITEM_COLOR = new ThreadLocal<>();

    static {
        for (DecorDyeColor color : DecorDyeColor.values()) {
            MATERIALS.put(color, new Material(Sheets.BED_SHEET, FenveDor.id("entity/bed/" + color.id())));
        }
    }

    public static void beginItem(ItemStack stack) {
        DecorDyeColor color = colorForItem(stack);
        // A stack with no bed dye color leaves any earlier value in place, so skipping `endItem`
        // would carry the last color into the next item.
        if (color != null) {
            ITEM_COLOR.set(color);
        }
    }

    public static void endItem() {
        ITEM_COLOR.remove();
    }

    @Nullable
    public static Material materialForItemContext() {
        // Returns null whenever no item context is active on this thread.
        DecorDyeColor color = ITEM_COLOR.get();
        return color == null ? null : MATERIALS.get(color);
    }

    @Nullable
    public static Material materialForBlock(BlockState state) {
        // Null when the state is not a dyed variant of the bed family, so callers can fall back to
        // their default material.
        DecorDyeColor color = CompatVariantBlocks.decorDyeColor(state, CompatVariantBlocks.Family.BED);
        return color == null ? null : MATERIALS.get(color);
    }

    @Nullable
    private static DecorDyeColor colorForItem(ItemStack stack) {
        return CompatVariantBlocks.decorDyeColor(stack, CompatVariantBlocks.Family.BED);
    }

    private CustomBedTextures() {
    }
}
