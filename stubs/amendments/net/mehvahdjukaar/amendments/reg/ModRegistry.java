// Stand-in for Amendments (net.mehvahdjukaar.amendments): reg.ModRegistry; initialising it registers the ceiling banners, skull candles with their tile type, and carpeted stairs and slabs the mod matches by id.
package net.mehvahdjukaar.amendments.reg;

import java.util.Set;

import net.mehvahdjukaar.amendments.common.block.CandleSkullBlock;
import net.mehvahdjukaar.amendments.common.block.CeilingBannerBlock;
import net.mehvahdjukaar.amendments.common.tile.CandleSkullBlockTile;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class ModRegistry {
    public static final String MOD_ID = "amendments";
    private static final Set<Block> SKULL_CANDLES = Set.of(skullCandle("skull_candle"), skullCandle("skull_candle_wall"),
            skullCandle("skull_candle_soul"), skullCandle("skull_candle_soul_wall"));
    public static final BlockEntityType<CandleSkullBlockTile> SKULL_CANDLE_TILE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath(MOD_ID, "skull_candle"), new BlockEntityType<>(CandleSkullBlockTile::new, SKULL_CANDLES, null));

    static {
        block("carpet_stairs", new StairBlock(Blocks.OAK_PLANKS.defaultBlockState(), Properties.of()));
        block("carpet_slab", new SlabBlock(Properties.of()));
        for (DyeColor color : DyeColor.values()) {
            BlockEntityType.BANNER.validBlocks.add(block("ceiling_banner_" + color.getName(), new CeilingBannerBlock(color, Properties.of().noCollission())));
        }
    }

    private static Block skullCandle(String path) {
        return block(path, new CandleSkullBlock(Properties.of().noOcclusion()));
    }

    private static Block block(String path, Block block) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
        Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(Registry.register(BuiltInRegistries.BLOCK, id, block), new Item.Properties()));
        return block;
    }
}
