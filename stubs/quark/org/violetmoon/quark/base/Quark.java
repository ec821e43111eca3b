// Stand-in for Quark (org.violetmoon.quark): the mod class; initialising it registers the shingles, stools, framed glass and dyed shards the mod matches by id.
package org.violetmoon.quark.base;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Quark {
    public static final String MOD_ID = "quark";

    static {
        block("framed_glass", new Block(Properties.of().noOcclusion()));
        block("framed_glass_pane", new IronBarsBlock(Properties.of().noOcclusion()));
        shingles("");
        for (DyeColor color : DyeColor.values()) {
            shingles(color.getName() + "_");
            block(color.getName() + "_stool", new Block(Properties.of().noOcclusion()));
            Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath(MOD_ID, color.getName() + "_shard"), new Item(new Item.Properties()));
        }
    }

    private static void shingles(String prefix) {
        Block shingles = block(prefix + "shingles", new Block(Properties.of()));
        block(prefix + "shingles_stairs", new StairBlock(shingles.defaultBlockState(), Properties.of()));
        block(prefix + "shingles_slab", new SlabBlock(Properties.of()));
        block(prefix + "shingles_vertical_slab", new Block(Properties.of()));
    }

    private static Block block(String path, Block block) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
        Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(Registry.register(BuiltInRegistries.BLOCK, id, block), new Item.Properties()));
        return block;
    }
}
