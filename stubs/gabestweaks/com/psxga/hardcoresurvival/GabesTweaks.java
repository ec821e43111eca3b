// Stand-in for Gabe's Tweaks (com.psxga.hardcoresurvival): the mod class; initialising it registers the cistern, wool, wicker, pottery, chewed log and wool or padded wearables the mod matches by id, and the wool block recipe's serializer.
package com.psxga.hardcoresurvival;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class GabesTweaks {
    public static final String MOD_ID = "gabes_tweaks";

    static {
        block("cistern", new CisternBlock(Properties.of().noOcclusion()));
        block("block_of_wicker", new Block(Properties.of()));
        block("pottery", new PotteryBlock(Properties.of().noOcclusion()));
        block("chewed_log", new ChewedLogBlock(Properties.of().noOcclusion()));
        for (String path : new String[] {"wool", "wool_tuque", "wool_jacket", "wool_britches", "wool_boots", "padded_cap", "padded_tunic", "padded_pants", "padded_boots"}) {
            Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath(MOD_ID, path), new Item(new Item.Properties()));
        }
        Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, ResourceLocation.fromNamespaceAndPath(MOD_ID, "wool_block"), WoolBlockRecipe.SERIALIZER);
    }

    private static void block(String path, Block block) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
        Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(Registry.register(BuiltInRegistries.BLOCK, id, block), new Item.Properties()));
    }
}
