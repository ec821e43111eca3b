// Stand-in for Another Furniture (com.starfish_studios.another_furniture): the mod class; initialising it registers the dyed stools, tall stools, sofas, curtains and lamps the mod matches by id.
package com.starfish_studios.another_furniture;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class AnotherFurniture {
    public static final String MOD_ID = "another_furniture";

    static {
        for (DyeColor color : DyeColor.values()) {
            for (String family : new String[] {"_stool", "_tall_stool", "_sofa", "_curtain", "_lamp"}) {
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(MOD_ID, color.getName() + family);
                Block block = Registry.register(BuiltInRegistries.BLOCK, id, new Block(Properties.of().noOcclusion()));
                Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
            }
        }
    }
}
