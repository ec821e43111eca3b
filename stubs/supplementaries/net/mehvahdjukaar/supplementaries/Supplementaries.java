// Stand-in for Supplementaries (net.mehvahdjukaar.supplementaries): the mod class; initialising it registers the awnings, buntings, wall buntings, sack and candle holders the mod matches by id, and the flags.
package net.mehvahdjukaar.supplementaries;

import net.mehvahdjukaar.supplementaries.common.block.blocks.AwningBlock;
import net.mehvahdjukaar.supplementaries.common.block.blocks.FlagBlock;
import net.mehvahdjukaar.supplementaries.common.items.FlagItem;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Supplementaries {
    public static final String MOD_ID = "supplementaries";

    static {
        block("sack", new Block(Properties.of().noOcclusion()));
        block("candle_holder", new Block(Properties.of().noOcclusion()));
        for (DyeColor color : DyeColor.values()) {
            block("awning_" + color.getName(), new AwningBlock(color, Properties.of().noOcclusion()));
            // The bunting item places either block, so the wall bunting gives it back too.
            Item bunting = block("bunting_" + color.getName(), new Block(Properties.of().noOcclusion()));
            Item.BY_BLOCK.put(Registry.register(BuiltInRegistries.BLOCK, id("bunting_wall_" + color.getName()), new Block(Properties.of().noOcclusion())), bunting);
            block("candle_holder_" + color.getName(), new Block(Properties.of().noOcclusion()));
            FlagBlock flag = Registry.register(BuiltInRegistries.BLOCK, id("flag_" + color.getName()), new FlagBlock(color, Properties.of().noOcclusion()));
            Registry.register(BuiltInRegistries.ITEM, id("flag_" + color.getName()), new FlagItem(flag, new Item.Properties()));
        }
    }

    private Supplementaries() {
    }

    private static Item block(String path, Block block) {
        return Registry.register(BuiltInRegistries.ITEM, id(path), new BlockItem(Registry.register(BuiltInRegistries.BLOCK, id(path), block), new Item.Properties()));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
