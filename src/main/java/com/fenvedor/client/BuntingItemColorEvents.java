/*
 * Registers one item color handler for every registered DecorVariantItem in the bunting family,
 * found by scanning the item registry when handlers are registered. The handler tints only layer
 * 1, using a custom dye color stored on the stack if there is one and otherwise the variant's
 * default paint color.
 */
package com.fenvedor.client;

import com.fenvedor.CustomDyeObjectData;
import com.fenvedor.DecorVariantItem;
import com.fenvedor.DecorVariantItems;
import com.fenvedor.NamedPaintColor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

@EventBusSubscriber(modid = "fenvedor", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class BuntingItemColorEvents {
    private BuntingItemColorEvents() {
    }

    @SubscribeEvent
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        List<Item> bunting = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof DecorVariantItem variantItem && variantItem.family() == DecorVariantItems.Family.BUNTING) {
                bunting.add(item);
            }
        }
        // With no bunting items found, no handler is registered at all.
        if (bunting.isEmpty()) {
            return;
        }

        event.register((stack, tintIndex) -> {
            if (tintIndex != 1 || !(stack.getItem() instanceof DecorVariantItem variantItem)) {
                // Any layer other than 1, or a stack that is not a variant item, gets opaque
                // white, which leaves the texture colors unchanged.
                return 0xFFFFFFFF;
            }
            // A per-stack custom dye takes precedence over the variant's built-in color.
            NamedPaintColor color = CustomDyeObjectData.read(stack);
            if (color == null) {
                color = variantItem.color().paintColor();
            }
            return color.argb();
        }, bunting.toArray(ItemLike[]::new));
    }
}
