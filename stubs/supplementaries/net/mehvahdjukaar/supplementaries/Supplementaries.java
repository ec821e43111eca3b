// Stand-in for Supplementaries (net.mehvahdjukaar.supplementaries): the mod class; initialising it registers the awnings, buntings, wall buntings, sack and candle holders the mod matches by id, the flags, the rope buntings, their renderers and the flag-from-banner recipe.
package net.mehvahdjukaar.supplementaries;

import host.Loader;
import net.mehvahdjukaar.supplementaries.client.renderers.tiles.BuntingBlockTileRenderer;
import net.mehvahdjukaar.supplementaries.client.renderers.tiles.FlagBlockTileRenderer;
import net.mehvahdjukaar.supplementaries.common.block.blocks.AwningBlock;
import net.mehvahdjukaar.supplementaries.common.block.blocks.FlagBlock;
import net.mehvahdjukaar.supplementaries.common.block.blocks.RopeBuntingBlock;
import net.mehvahdjukaar.supplementaries.common.block.tiles.BuntingBlockTile;
import net.mehvahdjukaar.supplementaries.common.block.tiles.FlagBlockTile;
import net.mehvahdjukaar.supplementaries.common.items.FlagItem;
import net.mehvahdjukaar.supplementaries.common.items.crafting.FlagFromBannerRecipe;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.CraftingBookCategory;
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
            FlagBlockTile.TYPE.validBlocks.add(flag);
        }
        BuntingBlockTile.TYPE.validBlocks.add(Registry.register(BuiltInRegistries.BLOCK, id("rope_buntings"), new RopeBuntingBlock(Properties.of().noOcclusion())));
        BlockEntityRenderers.register(FlagBlockTile.TYPE, context -> new FlagBlockTileRenderer());
        BlockEntityRenderers.register(BuntingBlockTile.TYPE, context -> new BuntingBlockTileRenderer());
        // The special recipe its data gives, taken into the host's recipes as the mods' data is.
        Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, id("flag_from_banner"), FlagFromBannerRecipe.SERIALIZER);
        Loader.RECIPES.put(id("flag_from_banner"), new FlagFromBannerRecipe(CraftingBookCategory.MISC));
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
