/*
 * Keeps a per-thread copy of the custom dye color read from the item stack being rendered, so
 * later code on that thread can fetch it; begin overwrites the value or clears it, and end clears
 * it.
 */
package com.fenvedor.client;

import com.fenvedor.CustomDyeObjectData;
import com.fenvedor.NamedPaintColor;

import net.minecraft.world.item.ItemStack;

public final class ItemTrueColorContext {
    private static final ThreadLocal<NamedPaintColor> COLOR = new ThreadLocal<>();

    private ItemTrueColorContext() {
    }

    public static void begin(ItemStack stack) {
        NamedPaintColor color = CustomDyeObjectData.read(stack);
        if (color == null) {
            // Clearing here stops an earlier stack's color from carrying over to a stack that has
            // none.
            COLOR.remove();
            return;
        }
        COLOR.set(color);
    }

    public static void end() {
        COLOR.remove();
    }

    public static NamedPaintColor color() {
        return COLOR.get();
    }
}
