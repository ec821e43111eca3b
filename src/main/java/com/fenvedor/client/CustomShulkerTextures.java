/*
 * Pairs each `DecorDyeColor` with a shulker-sheet `Material` and picks one either from a block
 * state or from a per-thread item color. The item color lives between `beginItem` and `endItem` on
 * the calling thread, so those calls must enclose each item render.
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

public final class CustomShulkerTextures {
    private static final Map<DecorDyeColor, Material> MATERIALS = new EnumMap<>(DecorDyeColor.class);
    private static final ThreadLocal<DecorDyeColor> ITEM_COLOR = new ThreadLocal<>();

    static {
        for (DecorDyeColor color : DecorDyeColor.values()) {
            // Texture paths prefix the color id with shulker_, so an id c maps to
            // entity/shulker/shulker_c in the mod's namespace.
            MATERIALS.put(color, new Material(Sheets.SHULKER_SHEET, FenveDor.id("entity/shulker/shulker_" + color.id())));
        }
    }

    public static void beginItem(ItemStack stack) {
        DecorDyeColor color = CompatVariantBlocks.decorDyeColor(stack, CompatVariantBlocks.Family.SHULKER_BOX);
        // A stack with no shulker dye color keeps any earlier value, so `endItem` must run after
        // every item render.
        if (color != null) {
            ITEM_COLOR.set(color);
        }
    }

    public static void endItem() {
        // Removing the entry, rather than setting it, returns the thread to the no-context state.
        ITEM_COLOR.remove();
    }

    @Nullable
    public static Material materialForItemContext() {
        DecorDyeColor color = ITEM_COLOR.get();
        return color == null ? null : MATERIALS.get(color);
    }

    @Nullable
    public static Material materialForBlock(BlockState state) {
        // Null for states outside the shulker box family, leaving the choice of material to the
        // caller.
        DecorDyeColor color = CompatVariantBlocks.decorDyeColor(state, CompatVariantBlocks.Family.SHULKER_BOX);
        return color == null ? null : MATERIALS.get(color);
    }

    private CustomShulkerTextures() {
    }
}
