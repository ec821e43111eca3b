// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.Blocks (plain: the vanilla blocks the mod and the stand-ins name, with their vanilla tags).
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.neoforged.neoforge.common.Tags;

/**
 * Registers a small set of vanilla blocks under the minecraft namespace, each built from its stub
 * class. Tags are filled here in code, whereas the game loads them from data packs, so each tag
 * holds only the blocks this class adds to it. The dyed blocks made in the loop get constants only
 * in white and are otherwise found by id.
 */
public class Blocks {
    public static final Block AIR = register("air", new AirBlock(Properties.of().noCollission().replaceable()));
    /**
     * Vanilla water is a LiquidBlock given the water fluid, but this one is built with properties
     * alone.
     */
    public static final Block WATER = register("water", new LiquidBlock(Properties.of().noCollission().replaceable()));
    public static final Block SAND = register("sand", new FallingBlock(Properties.of()));
    public static final Block RED_SAND = register("red_sand", new FallingBlock(Properties.of()));
    public static final Block GRAVEL = register("gravel", new FallingBlock(Properties.of()));
    public static final Block CALCITE = register("calcite", new Block(Properties.of()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of()));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(Properties.of()));
    public static final Block CANDLE = register("candle", new CandleBlock(Properties.of().noOcclusion()));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(Properties.of().noOcclusion()));
    public static final Block OAK_SIGN = register("oak_sign", new StandingSignBlock(Properties.of().noCollission()));
    public static final Block OAK_HANGING_SIGN = register("oak_hanging_sign", new CeilingHangingSignBlock(Properties.of().noCollission()));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of()));
    public static final Block GLASS = tag(Tags.Blocks.GLASS_BLOCKS, register("glass", new Block(Properties.of().noOcclusion())));
    public static final Block GLASS_PANE = tag(Tags.Blocks.GLASS_PANES, register("glass_pane", new IronBarsBlock(Properties.of().noOcclusion())));
    public static final Block TERRACOTTA = register("terracotta", new Block(Properties.of()));
    public static final Block FLOWER_POT = register("flower_pot", new FlowerPotBlock(AIR, Properties.of().noOcclusion()));
    public static final Block SHULKER_BOX = tag(BlockTags.SHULKER_BOXES, register("shulker_box", new ShulkerBoxBlock(null, Properties.of().noOcclusion())));
    public static final Block CAULDRON = register("cauldron", new CauldronBlock(Properties.of().noOcclusion()));
    public static final Block WATER_CAULDRON = register("water_cauldron", new LayeredCauldronBlock(Properties.of().noOcclusion()));
    public static final Block WHITE_WOOL = wool(DyeColor.WHITE);
    public static final Block ORANGE_WOOL = wool(DyeColor.ORANGE);
    public static final Block MAGENTA_WOOL = wool(DyeColor.MAGENTA);
    public static final Block LIGHT_BLUE_WOOL = wool(DyeColor.LIGHT_BLUE);
    public static final Block YELLOW_WOOL = wool(DyeColor.YELLOW);
    public static final Block LIME_WOOL = wool(DyeColor.LIME);
    public static final Block PINK_WOOL = wool(DyeColor.PINK);
    public static final Block GRAY_WOOL = wool(DyeColor.GRAY);
    public static final Block LIGHT_GRAY_WOOL = wool(DyeColor.LIGHT_GRAY);
    public static final Block CYAN_WOOL = wool(DyeColor.CYAN);
    public static final Block PURPLE_WOOL = wool(DyeColor.PURPLE);
    public static final Block BLUE_WOOL = wool(DyeColor.BLUE);
    public static final Block BROWN_WOOL = wool(DyeColor.BROWN);
    public static final Block GREEN_WOOL = wool(DyeColor.GREEN);
    public static final Block RED_WOOL = wool(DyeColor.RED);
    public static final Block BLACK_WOOL = wool(DyeColor.BLACK);
    public static final Block WHITE_STAINED_GLASS = glass(DyeColor.WHITE);
    public static final Block ORANGE_STAINED_GLASS = glass(DyeColor.ORANGE);
    public static final Block MAGENTA_STAINED_GLASS = glass(DyeColor.MAGENTA);
    public static final Block LIGHT_BLUE_STAINED_GLASS = glass(DyeColor.LIGHT_BLUE);
    public static final Block YELLOW_STAINED_GLASS = glass(DyeColor.YELLOW);
    public static final Block LIME_STAINED_GLASS = glass(DyeColor.LIME);
    public static final Block PINK_STAINED_GLASS = glass(DyeColor.PINK);
    public static final Block GRAY_STAINED_GLASS = glass(DyeColor.GRAY);
    public static final Block LIGHT_GRAY_STAINED_GLASS = glass(DyeColor.LIGHT_GRAY);
    public static final Block CYAN_STAINED_GLASS = glass(DyeColor.CYAN);
    public static final Block PURPLE_STAINED_GLASS = glass(DyeColor.PURPLE);
    public static final Block BLUE_STAINED_GLASS = glass(DyeColor.BLUE);
    public static final Block BROWN_STAINED_GLASS = glass(DyeColor.BROWN);
    public static final Block GREEN_STAINED_GLASS = glass(DyeColor.GREEN);
    public static final Block RED_STAINED_GLASS = glass(DyeColor.RED);
    public static final Block BLACK_STAINED_GLASS = glass(DyeColor.BLACK);
    public static final Block WHITE_STAINED_GLASS_PANE = pane(DyeColor.WHITE);
    public static final Block ORANGE_STAINED_GLASS_PANE = pane(DyeColor.ORANGE);
    public static final Block MAGENTA_STAINED_GLASS_PANE = pane(DyeColor.MAGENTA);
    public static final Block LIGHT_BLUE_STAINED_GLASS_PANE = pane(DyeColor.LIGHT_BLUE);
    public static final Block YELLOW_STAINED_GLASS_PANE = pane(DyeColor.YELLOW);
    public static final Block LIME_STAINED_GLASS_PANE = pane(DyeColor.LIME);
    public static final Block PINK_STAINED_GLASS_PANE = pane(DyeColor.PINK);
    public static final Block GRAY_STAINED_GLASS_PANE = pane(DyeColor.GRAY);
    public static final Block LIGHT_GRAY_STAINED_GLASS_PANE = pane(DyeColor.LIGHT_GRAY);
    public static final Block CYAN_STAINED_GLASS_PANE = pane(DyeColor.CYAN);
    public static final Block PURPLE_STAINED_GLASS_PANE = pane(DyeColor.PURPLE);
    public static final Block BLUE_STAINED_GLASS_PANE = pane(DyeColor.BLUE);
    public static final Block BROWN_STAINED_GLASS_PANE = pane(DyeColor.BROWN);
    public static final Block GREEN_STAINED_GLASS_PANE = pane(DyeColor.GREEN);
    public static final Block RED_STAINED_GLASS_PANE = pane(DyeColor.RED);
    public static final Block BLACK_STAINED_GLASS_PANE = pane(DyeColor.BLACK);
    public static final Block WHITE_BED = bed(DyeColor.WHITE);
    public static final Block ORANGE_BED = bed(DyeColor.ORANGE);
    public static final Block MAGENTA_BED = bed(DyeColor.MAGENTA);
    public static final Block LIGHT_BLUE_BED = bed(DyeColor.LIGHT_BLUE);
    public static final Block YELLOW_BED = bed(DyeColor.YELLOW);
    public static final Block LIME_BED = bed(DyeColor.LIME);
    public static final Block PINK_BED = bed(DyeColor.PINK);
    public static final Block GRAY_BED = bed(DyeColor.GRAY);
    public static final Block LIGHT_GRAY_BED = bed(DyeColor.LIGHT_GRAY);
    public static final Block CYAN_BED = bed(DyeColor.CYAN);
    public static final Block PURPLE_BED = bed(DyeColor.PURPLE);
    public static final Block BLUE_BED = bed(DyeColor.BLUE);
    public static final Block BROWN_BED = bed(DyeColor.BROWN);
    public static final Block GREEN_BED = bed(DyeColor.GREEN);
    public static final Block RED_BED = bed(DyeColor.RED);
    public static final Block BLACK_BED = bed(DyeColor.BLACK);
    public static final Block WHITE_SHULKER_BOX = shulkerBox(DyeColor.WHITE);
    public static final Block ORANGE_SHULKER_BOX = shulkerBox(DyeColor.ORANGE);
    public static final Block MAGENTA_SHULKER_BOX = shulkerBox(DyeColor.MAGENTA);
    public static final Block LIGHT_BLUE_SHULKER_BOX = shulkerBox(DyeColor.LIGHT_BLUE);
    public static final Block YELLOW_SHULKER_BOX = shulkerBox(DyeColor.YELLOW);
    public static final Block LIME_SHULKER_BOX = shulkerBox(DyeColor.LIME);
    public static final Block PINK_SHULKER_BOX = shulkerBox(DyeColor.PINK);
    public static final Block GRAY_SHULKER_BOX = shulkerBox(DyeColor.GRAY);
    public static final Block LIGHT_GRAY_SHULKER_BOX = shulkerBox(DyeColor.LIGHT_GRAY);
    public static final Block CYAN_SHULKER_BOX = shulkerBox(DyeColor.CYAN);
    public static final Block PURPLE_SHULKER_BOX = shulkerBox(DyeColor.PURPLE);
    public static final Block BLUE_SHULKER_BOX = shulkerBox(DyeColor.BLUE);
    public static final Block BROWN_SHULKER_BOX = shulkerBox(DyeColor.BROWN);
    public static final Block GREEN_SHULKER_BOX = shulkerBox(DyeColor.GREEN);
    public static final Block RED_SHULKER_BOX = shulkerBox(DyeColor.RED);
    public static final Block BLACK_SHULKER_BOX = shulkerBox(DyeColor.BLACK);

    static {
        for (DyeColor c : DyeColor.values()) {
            // Vanilla dyed carpets are WoolCarpetBlock instances that carry their colour, but here
            // each one is a plain, colourless CarpetBlock.
            tag(BlockTags.WOOL_CARPETS, register(c, "_carpet", new CarpetBlock(Properties.of())));
            register(c, "_terracotta", new Block(Properties.of()));
            Block concrete = register(c, "_concrete", new Block(Properties.of()));
            register(c, "_concrete_powder", new ConcretePowderBlock(concrete, Properties.of()));
            register(c, "_candle", new CandleBlock(Properties.of().noOcclusion()));
            tag(BlockTags.BANNERS, register(c, "_banner", new BannerBlock(c, Properties.of().noCollission())));
            tag(BlockTags.BANNERS, register(c, "_wall_banner", new WallBannerBlock(c, Properties.of().noCollission())));
        }
    }

    public static final Block WHITE_CARPET = get("white_carpet");
    public static final Block WHITE_CONCRETE = get("white_concrete");
    public static final Block WHITE_CONCRETE_POWDER = get("white_concrete_powder");
    public static final Block WHITE_CANDLE = get("white_candle");
    public static final Block WHITE_BANNER = get("white_banner");

    static {
        // The vanilla block-entity types are valid for the vanilla blocks that make them.
        for (Block block : BuiltInRegistries.BLOCK) {
            // Vanilla fixes each block-entity type's valid blocks when the type is built. Here
            // they are added by this scan, which sees only the blocks already registered when
            // Blocks is first initialised.
            BlockEntityType<?> type = block instanceof BedBlock ? BlockEntityType.BED : block instanceof ShulkerBoxBlock ? BlockEntityType.SHULKER_BOX
                    : block instanceof AbstractBannerBlock ? BlockEntityType.BANNER : block instanceof SignBlock ? BlockEntityType.SIGN
                    : block instanceof ChestBlock ? BlockEntityType.CHEST : block instanceof EnderChestBlock ? BlockEntityType.ENDER_CHEST : null;
            if (type != null) {
                type.validBlocks.add(block);
            }
        }
    }

    private static Block wool(DyeColor c) {
        return tag(BlockTags.WOOL, register(c, "_wool", new Block(Properties.of())));
    }

    private static Block glass(DyeColor c) {
        return tag(Tags.Blocks.GLASS_BLOCKS, register(c, "_stained_glass", new StainedGlassBlock(c, Properties.of().noOcclusion())));
    }

    private static Block pane(DyeColor c) {
        return tag(Tags.Blocks.GLASS_PANES, register(c, "_stained_glass_pane", new StainedGlassPaneBlock(c, Properties.of().noOcclusion())));
    }

    private static Block bed(DyeColor c) {
        return tag(BlockTags.BEDS, register(c, "_bed", new BedBlock(c, Properties.of().noOcclusion())));
    }

    private static Block shulkerBox(DyeColor c) {
        return tag(BlockTags.SHULKER_BOXES, register(c, "_shulker_box", new ShulkerBoxBlock(c, Properties.of().noOcclusion())));
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }

    private static Block register(DyeColor color, String suffix, Block block) {
        return register(color.getName() + suffix, block);
    }

    private static Block tag(TagKey<Block> tag, Block block) {
        BuiltInRegistries.BLOCK.addToTag(tag, block);
        return block;
    }

    private static Block get(String id) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace(id));
    }
}
