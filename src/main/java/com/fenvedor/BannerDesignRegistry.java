/*
 * Registers the banner design item when the mod-bus RegisterEvent fires. bannerDesignItem() then
 * hands out the registered entry, or the cached field if the registry has no entry yet.
 */
package com.fenvedor;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.RegisterEvent;

@EventBusSubscriber(modid = "fenvedor", bus = EventBusSubscriber.Bus.MOD)
public final class BannerDesignRegistry {
    public static final ResourceLocation BANNER_DESIGN_ID = FenveDor.id("banner_design");
    /**
     * Holds plain paper until the registration supplier runs, so callers never receive null.
     */
    private static Item bannerDesignItem = Items.PAPER;

    private BannerDesignRegistry() {
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(Registries.ITEM, BANNER_DESIGN_ID, () -> {
            bannerDesignItem = new BannerDesignItem(new Item.Properties().stacksTo(1));
            return bannerDesignItem;
        });
    }

    public static Item bannerDesignItem() {
        Item registered = BuiltInRegistries.ITEM.get(BANNER_DESIGN_ID);
        // The item registry answers an unknown id with air, which means registration has not
        // happened yet.
        return registered == Items.AIR ? bannerDesignItem : registered;
    }
}
