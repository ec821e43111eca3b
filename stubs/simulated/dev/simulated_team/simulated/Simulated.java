// Stand-in for Create Simulated (dev.simulated_team.simulated): the mod class; initialising it registers the dyed symmetric sails the mod matches by id.
package dev.simulated_team.simulated;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Simulated {
    public static final String MOD_ID = "simulated";

    static {
        for (DyeColor color : DyeColor.values()) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(MOD_ID, color.getName() + "_symmetric_sail");
            Block block = Registry.register(BuiltInRegistries.BLOCK, id, new Block(Properties.of().noOcclusion()));
            Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
        }
    }
}
