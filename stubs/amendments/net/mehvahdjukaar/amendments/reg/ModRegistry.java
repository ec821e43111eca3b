// Stand-in for Amendments (net.mehvahdjukaar.amendments): reg.ModRegistry; initialising it registers the ceiling banners and skull candles with their tile types, carpeted stairs and slabs the mod matches by id, and the ceiling banner and hanging sign renderers.
package net.mehvahdjukaar.amendments.reg;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.mehvahdjukaar.amendments.client.renderers.CeilingBannerBlockTileRenderer;
import net.mehvahdjukaar.amendments.client.renderers.HangingSignRendererExtension;
import net.mehvahdjukaar.amendments.common.block.CandleSkullBlock;
import net.mehvahdjukaar.amendments.common.block.CeilingBannerBlock;
import net.mehvahdjukaar.amendments.common.tile.CandleSkullBlockTile;
import net.mehvahdjukaar.amendments.common.tile.CeilingBannerBlockTile;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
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

    private static final Set<Block> CEILING_BANNERS = new HashSet<>();

    static {
        block("carpet_stairs", new StairBlock(Blocks.OAK_PLANKS.defaultBlockState(), Properties.of()));
        block("carpet_slab", new SlabBlock(Properties.of()));
        for (DyeColor color : DyeColor.values()) {
            // Its tile is a banner, so the banner type takes the block as well.
            Block banner = block("ceiling_banner_" + color.getName(), new CeilingBannerBlock(color, Properties.of().noCollission()));
            BlockEntityType.BANNER.validBlocks.add(banner);
            CEILING_BANNERS.add(banner);
        }
    }

    public static final BlockEntityType<CeilingBannerBlockTile> CEILING_BANNER_TILE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath(MOD_ID, "ceiling_banner"), new BlockEntityType<>(CeilingBannerBlockTile::new, CEILING_BANNERS, null));

    static {
        // The client side: the ceiling banner's renderer, and the hanging sign renderer Amendments puts in place of the game's.
        ModelPart flag = new ModelPart(List.of(new ModelPart.Cube(0, 0, -10, 0, -2, 20, 40, 1, 64, 64)), Map.of());
        BlockEntityRenderers.register(CEILING_BANNER_TILE, context -> new CeilingBannerBlockTileRenderer(flag));
        // Registering over the game's sign type replaces its renderer once this class is
        // initialised, so ordinary signs of that type are left undrawn by the renderer above.
        BlockEntityRenderers.register(BlockEntityType.SIGN, HangingSignRendererExtension::renderer);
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
