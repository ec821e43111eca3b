// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.enchantment.Enchantments (plain, written from the mod's calls).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Enchantments {
    /**
     * Holds only the silk touch and fortune keys, unlike Minecraft, which defines one for every
     * vanilla enchantment.
     */
    public static final ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch");
    public static final ResourceKey<Enchantment> FORTUNE = key("fortune");

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }
}
