// Stand-in for Create Aeronautics (dev.eriksonn.aeronautics): the mod class; initialising it registers the dyed envelopes and envelope encased shafts the mod matches by id.
package dev.eriksonn.aeronautics;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Aeronautics {
    public static final String MOD_ID = "aeronautics";

    static {
        for (DyeColor color : DyeColor.values()) {
            for (String family : new String[] {"_envelope", "_envelope_encased_shaft"}) {
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(MOD_ID, color.getName() + family);
                Block block = Registry.register(BuiltInRegistries.BLOCK, id, new Block(Properties.of()));
                Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
            }
        }
    }
}
