/*
 * Decides which item stacks can be dyed to an exact color: the four vanilla leather armour pieces
 * and eight named wearables from the "gabes_tweaks" namespace. Dyeing sets the vanilla dyed-color
 * component and also records the named color through CustomDyeObjectData.
 */
package com.fenvedor;

import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;

final class WearableDyeTargets {
    /**
     * These paths only count when the namespace is also "gabes_tweaks", as checked in
     * isGabesExactWearable.
     */
    private static final Set<String> GABES_EXACT_WEARABLES = Set.of(
            "wool_tuque",
            "wool_jacket",
            "wool_britches",
            "wool_boots",
            "padded_cap",
            "padded_tunic",
            "padded_pants",
            "padded_boots"
    );

    private WearableDyeTargets() {
    }

    static boolean isExactDyeTarget(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        return isVanillaLeatherArmor(stack) || isGabesExactWearable(stack);
    }

    static ItemStack dyedCopy(ItemStack target, NamedPaintColor color) {
        // The copy is limited to one item, so only the copy is dyed and the target stack keeps its
        // count and data.
        ItemStack out = target.copyWithCount(1);
        dyeInPlace(out, color);
        return out;
    }

    static void dyeInPlace(ItemStack stack, NamedPaintColor color) {
        // Alpha is stripped because the component holds RGB only, and the true flag shows the
        // color in the tooltip.
        stack.set(DataComponents.DYED_COLOR, new DyedItemColor(color.argb() & 0x00FFFFFF, true));
        CustomDyeObjectData.write(stack, color);
    }

    private static boolean isGabesExactWearable(ItemStack stack) {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return "gabes_tweaks".equals(key.getNamespace()) && GABES_EXACT_WEARABLES.contains(key.getPath());
    }

    private static boolean isVanillaLeatherArmor(ItemStack stack) {
        Item item = stack.getItem();
        return item == Items.LEATHER_HELMET
                || item == Items.LEATHER_CHESTPLATE
                || item == Items.LEATHER_LEGGINGS
                || item == Items.LEATHER_BOOTS;
    }
}
