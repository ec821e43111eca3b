// Stand-in for Minecraft 1.21.1: net.minecraft.tags.ItemTags (plain, written from the mod's calls).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemTags {
    public static final TagKey<Item> WOOL = create("wool");
    public static final TagKey<Item> WOOL_CARPETS = create("wool_carpets");
    public static final TagKey<Item> PLANKS = create("planks");
    public static final TagKey<Item> BEDS = create("beds");
    public static final TagKey<Item> BANNERS = create("banners");
    public static final TagKey<Item> DYEABLE = create("dyeable");

    private static TagKey<Item> create(String name) {
        return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name));
    }
}
