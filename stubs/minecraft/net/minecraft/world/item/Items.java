// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.Items (plain; registers the vanilla items the mod names, and their tags).
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.Tags;

public class Items {
    public static final Item AIR = item("air");
    public static final Item SAND = registerBlock(Blocks.SAND);
    public static final Item RED_SAND = registerBlock(Blocks.RED_SAND);
    public static final Item GRAVEL = registerBlock(Blocks.GRAVEL);
    public static final Item CALCITE = registerBlock(Blocks.CALCITE);
    public static final Item GLASS = registerBlock(Blocks.GLASS);
    public static final Item GLASS_PANE = registerBlock(Blocks.GLASS_PANE);
    public static final Item TERRACOTTA = registerBlock(Blocks.TERRACOTTA);
    public static final Item FLOWER_POT = registerBlock(Blocks.FLOWER_POT);
    /**
     * Minecraft registers doors with a two-block-high item class, not a plain block item.
     */
    public static final Item OAK_DOOR = registerBlock(Blocks.OAK_DOOR);
    public static final Item CHEST = registerBlock(Blocks.CHEST);
    public static final Item WHITE_WOOL = registerBlock(Blocks.WHITE_WOOL);
    public static final Item ORANGE_WOOL = registerBlock(Blocks.ORANGE_WOOL);
    public static final Item MAGENTA_WOOL = registerBlock(Blocks.MAGENTA_WOOL);
    public static final Item LIGHT_BLUE_WOOL = registerBlock(Blocks.LIGHT_BLUE_WOOL);
    public static final Item YELLOW_WOOL = registerBlock(Blocks.YELLOW_WOOL);
    public static final Item LIME_WOOL = registerBlock(Blocks.LIME_WOOL);
    public static final Item PINK_WOOL = registerBlock(Blocks.PINK_WOOL);
    public static final Item GRAY_WOOL = registerBlock(Blocks.GRAY_WOOL);
    public static final Item LIGHT_GRAY_WOOL = registerBlock(Blocks.LIGHT_GRAY_WOOL);
    public static final Item CYAN_WOOL = registerBlock(Blocks.CYAN_WOOL);
    public static final Item PURPLE_WOOL = registerBlock(Blocks.PURPLE_WOOL);
    public static final Item BLUE_WOOL = registerBlock(Blocks.BLUE_WOOL);
    public static final Item BROWN_WOOL = registerBlock(Blocks.BROWN_WOOL);
    public static final Item GREEN_WOOL = registerBlock(Blocks.GREEN_WOOL);
    public static final Item RED_WOOL = registerBlock(Blocks.RED_WOOL);
    public static final Item BLACK_WOOL = registerBlock(Blocks.BLACK_WOOL);
    public static final Item WHITE_STAINED_GLASS = registerBlock(Blocks.WHITE_STAINED_GLASS);
    public static final Item ORANGE_STAINED_GLASS = registerBlock(Blocks.ORANGE_STAINED_GLASS);
    public static final Item MAGENTA_STAINED_GLASS = registerBlock(Blocks.MAGENTA_STAINED_GLASS);
    public static final Item LIGHT_BLUE_STAINED_GLASS = registerBlock(Blocks.LIGHT_BLUE_STAINED_GLASS);
    public static final Item YELLOW_STAINED_GLASS = registerBlock(Blocks.YELLOW_STAINED_GLASS);
    public static final Item LIME_STAINED_GLASS = registerBlock(Blocks.LIME_STAINED_GLASS);
    public static final Item PINK_STAINED_GLASS = registerBlock(Blocks.PINK_STAINED_GLASS);
    public static final Item GRAY_STAINED_GLASS = registerBlock(Blocks.GRAY_STAINED_GLASS);
    public static final Item LIGHT_GRAY_STAINED_GLASS = registerBlock(Blocks.LIGHT_GRAY_STAINED_GLASS);
    public static final Item CYAN_STAINED_GLASS = registerBlock(Blocks.CYAN_STAINED_GLASS);
    public static final Item PURPLE_STAINED_GLASS = registerBlock(Blocks.PURPLE_STAINED_GLASS);
    public static final Item BLUE_STAINED_GLASS = registerBlock(Blocks.BLUE_STAINED_GLASS);
    public static final Item BROWN_STAINED_GLASS = registerBlock(Blocks.BROWN_STAINED_GLASS);
    public static final Item GREEN_STAINED_GLASS = registerBlock(Blocks.GREEN_STAINED_GLASS);
    public static final Item RED_STAINED_GLASS = registerBlock(Blocks.RED_STAINED_GLASS);
    public static final Item BLACK_STAINED_GLASS = registerBlock(Blocks.BLACK_STAINED_GLASS);
    public static final Item WHITE_STAINED_GLASS_PANE = registerBlock(Blocks.WHITE_STAINED_GLASS_PANE);
    public static final Item ORANGE_STAINED_GLASS_PANE = registerBlock(Blocks.ORANGE_STAINED_GLASS_PANE);
    public static final Item MAGENTA_STAINED_GLASS_PANE = registerBlock(Blocks.MAGENTA_STAINED_GLASS_PANE);
    public static final Item LIGHT_BLUE_STAINED_GLASS_PANE = registerBlock(Blocks.LIGHT_BLUE_STAINED_GLASS_PANE);
    public static final Item YELLOW_STAINED_GLASS_PANE = registerBlock(Blocks.YELLOW_STAINED_GLASS_PANE);
    public static final Item LIME_STAINED_GLASS_PANE = registerBlock(Blocks.LIME_STAINED_GLASS_PANE);
    public static final Item PINK_STAINED_GLASS_PANE = registerBlock(Blocks.PINK_STAINED_GLASS_PANE);
    public static final Item GRAY_STAINED_GLASS_PANE = registerBlock(Blocks.GRAY_STAINED_GLASS_PANE);
    public static final Item LIGHT_GRAY_STAINED_GLASS_PANE = registerBlock(Blocks.LIGHT_GRAY_STAINED_GLASS_PANE);
    public static final Item CYAN_STAINED_GLASS_PANE = registerBlock(Blocks.CYAN_STAINED_GLASS_PANE);
    public static final Item PURPLE_STAINED_GLASS_PANE = registerBlock(Blocks.PURPLE_STAINED_GLASS_PANE);
    public static final Item BLUE_STAINED_GLASS_PANE = registerBlock(Blocks.BLUE_STAINED_GLASS_PANE);
    public static final Item BROWN_STAINED_GLASS_PANE = registerBlock(Blocks.BROWN_STAINED_GLASS_PANE);
    public static final Item GREEN_STAINED_GLASS_PANE = registerBlock(Blocks.GREEN_STAINED_GLASS_PANE);
    public static final Item RED_STAINED_GLASS_PANE = registerBlock(Blocks.RED_STAINED_GLASS_PANE);
    public static final Item BLACK_STAINED_GLASS_PANE = registerBlock(Blocks.BLACK_STAINED_GLASS_PANE);
    public static final Item SHULKER_BOX = shulkerBox(Blocks.SHULKER_BOX);
    public static final Item WHITE_SHULKER_BOX = shulkerBox(Blocks.WHITE_SHULKER_BOX);
    public static final Item ORANGE_SHULKER_BOX = shulkerBox(Blocks.ORANGE_SHULKER_BOX);
    public static final Item MAGENTA_SHULKER_BOX = shulkerBox(Blocks.MAGENTA_SHULKER_BOX);
    public static final Item LIGHT_BLUE_SHULKER_BOX = shulkerBox(Blocks.LIGHT_BLUE_SHULKER_BOX);
    public static final Item YELLOW_SHULKER_BOX = shulkerBox(Blocks.YELLOW_SHULKER_BOX);
    public static final Item LIME_SHULKER_BOX = shulkerBox(Blocks.LIME_SHULKER_BOX);
    public static final Item PINK_SHULKER_BOX = shulkerBox(Blocks.PINK_SHULKER_BOX);
    public static final Item GRAY_SHULKER_BOX = shulkerBox(Blocks.GRAY_SHULKER_BOX);
    public static final Item LIGHT_GRAY_SHULKER_BOX = shulkerBox(Blocks.LIGHT_GRAY_SHULKER_BOX);
    public static final Item CYAN_SHULKER_BOX = shulkerBox(Blocks.CYAN_SHULKER_BOX);
    public static final Item PURPLE_SHULKER_BOX = shulkerBox(Blocks.PURPLE_SHULKER_BOX);
    public static final Item BLUE_SHULKER_BOX = shulkerBox(Blocks.BLUE_SHULKER_BOX);
    public static final Item BROWN_SHULKER_BOX = shulkerBox(Blocks.BROWN_SHULKER_BOX);
    public static final Item GREEN_SHULKER_BOX = shulkerBox(Blocks.GREEN_SHULKER_BOX);
    public static final Item RED_SHULKER_BOX = shulkerBox(Blocks.RED_SHULKER_BOX);
    public static final Item BLACK_SHULKER_BOX = shulkerBox(Blocks.BLACK_SHULKER_BOX);
    public static final Item WHITE_BED = bed(Blocks.WHITE_BED);
    public static final Item ORANGE_BED = bed(Blocks.ORANGE_BED);
    public static final Item MAGENTA_BED = bed(Blocks.MAGENTA_BED);
    public static final Item LIGHT_BLUE_BED = bed(Blocks.LIGHT_BLUE_BED);
    public static final Item YELLOW_BED = bed(Blocks.YELLOW_BED);
    public static final Item LIME_BED = bed(Blocks.LIME_BED);
    public static final Item PINK_BED = bed(Blocks.PINK_BED);
    public static final Item GRAY_BED = bed(Blocks.GRAY_BED);
    public static final Item LIGHT_GRAY_BED = bed(Blocks.LIGHT_GRAY_BED);
    public static final Item CYAN_BED = bed(Blocks.CYAN_BED);
    public static final Item PURPLE_BED = bed(Blocks.PURPLE_BED);
    public static final Item BLUE_BED = bed(Blocks.BLUE_BED);
    public static final Item BROWN_BED = bed(Blocks.BROWN_BED);
    public static final Item GREEN_BED = bed(Blocks.GREEN_BED);
    public static final Item RED_BED = bed(Blocks.RED_BED);
    public static final Item BLACK_BED = bed(Blocks.BLACK_BED);
    public static final Item WHITE_DYE = dye(DyeColor.WHITE);
    public static final Item ORANGE_DYE = dye(DyeColor.ORANGE);
    public static final Item MAGENTA_DYE = dye(DyeColor.MAGENTA);
    public static final Item LIGHT_BLUE_DYE = dye(DyeColor.LIGHT_BLUE);
    public static final Item YELLOW_DYE = dye(DyeColor.YELLOW);
    public static final Item LIME_DYE = dye(DyeColor.LIME);
    public static final Item PINK_DYE = dye(DyeColor.PINK);
    public static final Item GRAY_DYE = dye(DyeColor.GRAY);
    public static final Item LIGHT_GRAY_DYE = dye(DyeColor.LIGHT_GRAY);
    public static final Item CYAN_DYE = dye(DyeColor.CYAN);
    public static final Item PURPLE_DYE = dye(DyeColor.PURPLE);
    public static final Item BLUE_DYE = dye(DyeColor.BLUE);
    public static final Item BROWN_DYE = dye(DyeColor.BROWN);
    public static final Item GREEN_DYE = dye(DyeColor.GREEN);
    public static final Item RED_DYE = dye(DyeColor.RED);
    public static final Item BLACK_DYE = dye(DyeColor.BLACK);
    public static final Item COAL = item("coal");
    public static final Item CHARCOAL = item("charcoal");
    public static final Item BONE = item("bone");
    /**
     * Bone meal, ink sac and book are plain items here, without Minecraft's growing, sign and
     * enchanting behaviour.
     */
    public static final Item BONE_MEAL = item("bone_meal");
    public static final Item INK_SAC = item("ink_sac");
    public static final Item PAPER = item("paper");
    public static final Item BOOK = item("book");
    /**
     * Both buckets are plain items here, so they neither pick up nor place fluid, and the water
     * bucket leaves no empty bucket behind in crafting as Minecraft's does.
     */
    public static final Item BUCKET = registerItem("bucket", new Item(new Item.Properties().stacksTo(16)));
    public static final Item WATER_BUCKET = registerItem("water_bucket", new Item(new Item.Properties().stacksTo(1)));
    /**
     * This is a plain item with no durability and no blocking, unlike Minecraft's shield, which
     * has 336 durability.
     */
    public static final Item SHIELD = registerItem("shield", new Item(new Item.Properties().stacksTo(1)));
    /**
     * Minecraft's brush also has a durability of 64, but this one has none.
     */
    public static final Item BRUSH = registerItem("brush", new BrushItem(new Item.Properties().stacksTo(1)));
    /**
     * Minecraft's leather armour carries a material, a slot and durability, which also limits it
     * to one per stack, but these take only default properties and so stack to 64.
     */
    public static final Item LEATHER_HELMET = registerItem("leather_helmet", new ArmorItem(new Item.Properties()));
    public static final Item LEATHER_CHESTPLATE = registerItem("leather_chestplate", new ArmorItem(new Item.Properties()));
    public static final Item LEATHER_LEGGINGS = registerItem("leather_leggings", new ArmorItem(new Item.Properties()));
    public static final Item LEATHER_BOOTS = registerItem("leather_boots", new ArmorItem(new Item.Properties()));

    static {
        // Each tag below holds only the items added here, whereas Minecraft's tags hold more, such
        // as every wood's planks in PLANKS or leather horse armour in DYEABLE.
        Registry<Item> items = BuiltInRegistries.ITEM;
        for (DyeColor color : DyeColor.values()) {
            String name = color.getName();
            for (String family : List.of("_concrete", "_concrete_powder", "_candle", "_terracotta")) {
                registerBlock(block(name + family));
            }
            items.addToTag(ItemTags.WOOL_CARPETS, registerBlock(block(name + "_carpet")));
            items.addToTag(ItemTags.BANNERS, registerBlock(new BannerItem(block(name + "_banner"), new Item.Properties().stacksTo(16))));
            items.addToTag(ItemTags.WOOL, items.get(ResourceLocation.withDefaultNamespace(name + "_wool")));
            items.addToTag(ItemTags.BEDS, items.get(ResourceLocation.withDefaultNamespace(name + "_bed")));
            items.addToTag(Tags.Items.DYES, items.get(ResourceLocation.withDefaultNamespace(name + "_dye")));
        }
        registerBlock(block("candle"));
        items.addToTag(ItemTags.PLANKS, registerBlock(block("oak_planks")));
        items.addToTag(Tags.Items.STORAGE_BLOCKS_GOLD, registerBlock(block("gold_block")));
        items.addToTag(Tags.Items.INGOTS_GOLD, item("gold_ingot"));
        items.addToTag(Tags.Items.NUGGETS_GOLD, item("gold_nugget"));
        items.addToTag(Tags.Items.RAW_MATERIALS_GOLD, item("raw_gold"));
        for (Item armor : List.of(LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS)) {
            items.addToTag(ItemTags.DYEABLE, armor);
        }
    }

    private static Item item(String id) {
        return registerItem(id, new Item(new Item.Properties()));
    }

    private static Item dye(DyeColor color) {
        return registerItem(color.getName() + "_dye", new DyeItem(color, new Item.Properties()));
    }

    private static Item bed(Block block) {
        return registerBlock(new BedItem(block, new Item.Properties().stacksTo(1)));
    }

    private static Item shulkerBox(Block block) {
        return registerBlock(new BlockItem(block, new Item.Properties().stacksTo(1)));
    }

    private static Block block(String id) {
        return BuiltInRegistries.BLOCK.getOptional(ResourceLocation.withDefaultNamespace(id)).orElseThrow();
    }

    private static Item registerBlock(Block block) {
        return registerBlock(new BlockItem(block, new Item.Properties()));
    }

    private static Item registerBlock(BlockItem item) {
        return Registry.register(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK.getKey(item.getBlock()), item);
    }

    private static Item registerItem(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }
}
