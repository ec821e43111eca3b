// Stand-in for Copycats+ (com.copycatsplus.copycats): the mod class; initialising it registers the slope and stair copycats the mod matches by class name.
package com.copycatsplus.copycats;

import com.copycatsplus.copycats.content.copycat.slope.CopycatSlopeBlock;
import com.copycatsplus.copycats.content.copycat.slope_layer.CopycatSlopeLayerBlock;
import com.copycatsplus.copycats.content.copycat.stairs.CopycatStairsBlock;
import com.copycatsplus.copycats.content.copycat.vertical_slope.CopycatVerticalSlopeBlock;
import com.copycatsplus.copycats.content.copycat.vertical_stairs.CopycatVerticalStairBlock;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Copycats {
    public static final String MOD_ID = "copycats";

    static {
        block("copycat_slope", new CopycatSlopeBlock(Properties.of().noOcclusion()));
        block("copycat_slope_layer", new CopycatSlopeLayerBlock(Properties.of().noOcclusion()));
        block("copycat_vertical_slope", new CopycatVerticalSlopeBlock(Properties.of().noOcclusion()));
        block("copycat_vertical_stairs", new CopycatVerticalStairBlock(Properties.of().noOcclusion()));
        block("copycat_stairs", new CopycatStairsBlock(Properties.of().noOcclusion()));
    }

    private static void block(String path, Block block) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
        Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(Registry.register(BuiltInRegistries.BLOCK, id, block), new Item.Properties()));
    }
}
