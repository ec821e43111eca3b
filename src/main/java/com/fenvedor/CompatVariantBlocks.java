/*
 * Registers one block and one block item for every pair of Family and DecorDyeColor, named "<color
 * id>_<family suffix>", and keeps per-family, per-color lookup tables of them. bootstrap fills
 * REGISTERED_ITEMS, BLOCKS_BY_FAMILY and ITEMS_BY_FAMILY, and every other method only reads them;
 * before bootstrap runs, those methods find nothing and return ItemStack.EMPTY, null or no
 * creative entries. recolor classifies a stack into a Family and snaps an arbitrary
 * NamedPaintColor to the nearest DecorDyeColor variant. It then moves the stack onto that item and
 * stamps the exact color, plus paint data for some families, and a name. The reverse lookups turn
 * a registry key in the "fenvedor" namespace back into its color by rebuilding each candidate
 * path.
 */
package com.fenvedor;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BedItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

public final class CompatVariantBlocks {
    /**
     * Filled in bootstrap's order, families first and colors within each family, so the creative
     * tab lists variants grouped by family.
     */
    private static final List<DeferredItem<? extends BlockItem>> REGISTERED_ITEMS = new ArrayList<>();
    /**
     * Family to color to item; nearestVariant and recolor resolve an item through two lookups
     * here.
     */
    private static final Map<Family, Map<DecorDyeColor, DeferredItem<? extends BlockItem>>> ITEMS_BY_FAMILY =
        new EnumMap<>(Family.class);
    /**
     * Same shape as ITEMS_BY_FAMILY but holding the blocks, read by nearestBlock.
     */
    private static final Map<Family, Map<DecorDyeColor, DeferredBlock<? extends Block>>> BLOCKS_BY_FAMILY =
        new EnumMap<>(Family.class);

    /**
     * Makes repeated bootstrap calls do nothing, so each path is handed to the deferred registers
     * only once.
     */
    private static boolean bootstrapped;

    private CompatVariantBlocks() {
    }

    public static void bootstrap() {
        if (bootstrapped) {
            return;
        }

        bootstrapped = true;
        for (Family family : Family.values()) {
            Map<DecorDyeColor, DeferredItem<? extends BlockItem>> itemsByColor =
                new EnumMap<>(DecorDyeColor.class);
            Map<DecorDyeColor, DeferredBlock<? extends Block>> blocksByColor =
                new EnumMap<>(DecorDyeColor.class);

            for (DecorDyeColor color : DecorDyeColor.values()) {
                // For example, a color id "sky" with GLASS_PANE gives the path
                // "sky_stained_glass_pane", which is used for both the block and its item.
                String path = color.id() + "_" + family.pathSuffix();
                DeferredBlock<? extends Block> block = registerBlock(path, family, color);
                // The item is built from the deferred block just created, so block registration
                // must come first in each iteration.
                DeferredItem<? extends BlockItem> item = registerItem(path, block, family);
                blocksByColor.put(color, block);
                itemsByColor.put(color, item);
                REGISTERED_ITEMS.add(item);
            }
            BLOCKS_BY_FAMILY.put(family, blocksByColor);
            ITEMS_BY_FAMILY.put(family, itemsByColor);
        }
    }

    /**
     * Empty until bootstrap has run; order follows REGISTERED_ITEMS.
     */
    public static void addCreativeItems(CreativeModeTab.Output output) {
        for (DeferredItem<? extends BlockItem> item : REGISTERED_ITEMS) {
            output.accept(item.get());
        }
    }

    /**
     * Accepts whatever familyForItem can classify, which includes vanilla colored items as well as
     * this class's own variants.
     */
    public static boolean supportsTarget(ItemStack target) {
        return familyForItem(target) != null;
    }

    /**
     * An unsupported target gives ItemStack.EMPTY rather than an exception.
     */
    public static ItemStack recolor(ItemStack target, NamedPaintColor color) {
        Family family = familyForItem(target);
        return family == null ? ItemStack.EMPTY : recolor(family, color, target);
    }

    /**
     * Without a source stack the private overload builds a fresh single item with no carried-over
     * components.
     */
    public static ItemStack recolor(Family family, NamedPaintColor color) {
        return recolor(family, color, null);
    }

    private static ItemStack recolor(Family family, NamedPaintColor color, @Nullable ItemStack target) {
        if (family == null || color == null) {
            return ItemStack.EMPTY;
        }

        // Only the block variant is snapped to the nearest preset color; the exact requested color
        // is still written into the stack below.
        DecorDyeColor decorColor = DecorDyeColor.nearest(color);
        DeferredItem<? extends BlockItem> item = ITEMS_BY_FAMILY.getOrDefault(family, Map.of()).get(decorColor);
        if (item == null) {
            return ItemStack.EMPTY;
        }

        // transmuteCopy keeps the target's components while switching the item, so contents such
        // as a shulker box inventory travel with it; the count is forced to 1 either way.
        ItemStack result = target == null || target.isEmpty()
            ? new ItemStack(item.get(), 1)
            : target.transmuteCopy(item.get(), 1);
        // The alpha passed to each paint-data call below is read from result after this write has
        // run on it.
        CustomDyeObjectData.write(result, color);
        // Concrete, candle, carpet, glass and pane use fullBlockDye, while powder and terracotta
        // use their own textured variants. Wool, bed and shulker box get only the object dye data.
        if (family == Family.CONCRETE) {
            PortableBlockPaintData.write(result, PortableBlockPaintData.fullBlockDye(color, CustomDyeTargets.objectDyeAlpha(result)));
        }
        if (family == Family.CONCRETE_POWDER) {
            PortableBlockPaintData.write(result, ConcreteDyeSupport.powderTexturedBlockDye(color, CustomDyeTargets.objectDyeAlpha(result)));
        }
        if (family == Family.CANDLE) {
            PortableBlockPaintData.write(result, PortableBlockPaintData.fullBlockDye(color, CustomDyeTargets.objectDyeAlpha(result)));
        }
        if (family == Family.CARPET) {
            PortableBlockPaintData.write(result, PortableBlockPaintData.fullBlockDye(color, CustomDyeTargets.objectDyeAlpha(result)));
        }
        if (family == Family.TERRACOTTA) {
            PortableBlockPaintData.write(result, TerracottaDyeSupport.texturedBlockDye(color, CustomDyeTargets.objectDyeAlpha(result)));
        }
        if (family == Family.GLASS || family == Family.GLASS_PANE) {
            PortableBlockPaintData.write(result, PortableBlockPaintData.fullBlockDye(color, CustomDyeTargets.objectDyeAlpha(result)));
        }
        // For a color named "Sky" and GLASS_PANE this sets the item name "Sky Stained Glass Pane",
        // using the color's name rather than the preset color's.
        result.set(DataComponents.ITEM_NAME, Component.literal(color.name() + " " + family.displayName()));
        return result;
    }

    /**
     * Unlike recolor, this returns the bare preset item with no dye data or custom name.
     */
    public static ItemStack nearestVariant(Family family, NamedPaintColor color) {
        if (family == null || color == null) {
            return ItemStack.EMPTY;
        }

        DecorDyeColor decorColor = DecorDyeColor.nearest(color);
        DeferredItem<? extends BlockItem> item = ITEMS_BY_FAMILY.getOrDefault(family, Map.of()).get(decorColor);
        return item == null ? ItemStack.EMPTY : new ItemStack(item.get(), 1);
    }

    /**
     * Resolving the deferred block needs registration to be finished, so callers should only use
     * this once blocks exist.
     */
    public static @Nullable Block nearestBlock(Family family, NamedPaintColor color) {
        if (family == null || color == null) {
            return null;
        }

        DecorDyeColor decorColor = DecorDyeColor.nearest(color);
        DeferredBlock<? extends Block> block = BLOCKS_BY_FAMILY.getOrDefault(family, Map.of()).get(decorColor);
        return block == null ? null : block.get();
    }

    public static @Nullable NamedPaintColor decorColor(ItemStack item, Family family) {
        DecorDyeColor color = decorDyeColor(item, family);
        return color == null ? null : color.paintColor();
    }

    /**
     * Works only from the registry key, so a vanilla item yields null even in a matching family.
     */
    public static @Nullable DecorDyeColor decorDyeColor(ItemStack item, Family family) {
        if (item == null || item.isEmpty() || family == null) {
            return null;
        }
        return decorDyeColor(BuiltInRegistries.ITEM.getKey(item.getItem()), family);
    }

    public static @Nullable DecorDyeColor decorDyeColor(BlockState state, Family family) {
        if (state == null || family == null) {
            return null;
        }
        return decorDyeColor(BuiltInRegistries.BLOCK.getKey(state.getBlock()), family);
    }

    /**
     * Exact path equality is required, so for CONCRETE a key like "fenvedor:red_concrete_powder"
     * does not match, since it would need to equal some "<id>_concrete".
     */
    private static @Nullable DecorDyeColor decorDyeColor(ResourceLocation key, Family family) {
        if (!"fenvedor".equals(key.getNamespace())) {
            return null;
        }

        String path = key.getPath();
        // Linear scan over all preset colors, rebuilding each candidate path the same way
        // bootstrap built it.
        for (DecorDyeColor color : DecorDyeColor.values()) {
            if (path.equals(color.id() + "_" + family.pathSuffix())) {
                return color;
            }
        }
        return null;
    }

    /**
     * Returns the first family in declaration order whose matches accepts the item, so the order
     * of Family constants decides any overlap.
     */
    private static @Nullable Family familyForItem(ItemStack item) {
        if (item == null || item.isEmpty()) {
            return null;
        }

        ResourceLocation key = BuiltInRegistries.ITEM.getKey(item.getItem());
        for (Family family : Family.values()) {
            if (family.matches(key, item.getItem())) {
                return family;
            }
        }
        return null;
    }

    /**
     * A switch expression over the enum must cover every constant, so adding a Family requires a
     * case here and in registerItem.
     */
    private static DeferredBlock<? extends Block> registerBlock(String path, Family family, DecorDyeColor color) {
        return switch (family) {
            case WOOL -> FenveDor.BLOCKS.registerBlock(
                path,
                Block::new,
                BlockBehaviour.Properties.of()
                    .strength(0.8F)
                    .sound(SoundType.WOOL)
            );
            // The vanilla DyeColor given to the glass factory is the one whose visible color is
            // nearest to this preset, chosen by nearestVanillaDye.
            case GLASS -> FenveDor.BLOCKS.registerBlock(
                path,
                GlassDyeSupport.glassFactory(nearestVanillaDye(color.paintColor())),
                BlockBehaviour.Properties.of()
                    .strength(0.3F)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
            );
            case GLASS_PANE -> FenveDor.BLOCKS.registerBlock(
                path,
                GlassDyeSupport.glassPaneFactory(nearestVanillaDye(color.paintColor())),
                BlockBehaviour.Properties.of()
                    .strength(0.3F)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
            );
            // BedBlock takes a vanilla DyeColor, so each bed variant carries the nearest vanilla
            // dye.
            case BED -> FenveDor.BLOCKS.registerBlock(
                path,
                properties -> new BedBlock(nearestVanillaDye(color.paintColor()), properties),
                BlockBehaviour.Properties.of()
                    .strength(0.2F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
            );
            // Suffocation and view blocking are decided per position by isClosedShulker, so an
            // open box lets entities and vision through. Pistons destroy the block instead of
            // pushing it.
            case SHULKER_BOX -> FenveDor.BLOCKS.registerBlock(
                path,
                properties -> new ShulkerBoxBlock(nearestVanillaDye(color.paintColor()), properties),
                BlockBehaviour.Properties.of()
                    .forceSolidOn()
                    .strength(2.0F)
                    .dynamicShape()
                    .noOcclusion()
                    .isSuffocating(CompatVariantBlocks::isClosedShulker)
                    .isViewBlocking(CompatVariantBlocks::isClosedShulker)
                    .pushReaction(PushReaction.DESTROY)
            );
            case TERRACOTTA -> FenveDor.BLOCKS.registerBlock(
                path,
                Block::new,
                BlockBehaviour.Properties.of()
                    .strength(1.25F)
                    .sound(SoundType.STONE)
            );
            // Concrete, powder, candle and carpet copy every property from the white vanilla block
            // rather than listing them.
            case CONCRETE -> FenveDor.BLOCKS.registerBlock(
                path,
                Block::new,
                BlockBehaviour.Properties.ofFullCopy(Blocks.WHITE_CONCRETE)
            );
            case CONCRETE_POWDER -> FenveDor.BLOCKS.registerBlock(
                path,
                ConcreteDyeSupport.concretePowderFactory(color),
                BlockBehaviour.Properties.ofFullCopy(Blocks.WHITE_CONCRETE_POWDER)
            );
            case CANDLE -> FenveDor.BLOCKS.registerBlock(
                path,
                CandleDyeSupport.candleFactory(),
                BlockBehaviour.Properties.ofFullCopy(Blocks.WHITE_CANDLE)
            );
            case CARPET -> FenveDor.BLOCKS.registerBlock(
                path,
                CarpetDyeSupport.carpetFactory(),
                BlockBehaviour.Properties.ofFullCopy(Blocks.WHITE_CARPET)
            );
        };
    }

    /**
     * Must mirror registerBlock's path, since the item and its block share one registry name.
     */
    private static DeferredItem<? extends BlockItem> registerItem(
        String path,
        DeferredBlock<? extends Block> block,
        Family family
    ) {
        return switch (family) {
            case BED -> FenveDor.ITEMS.register(
                path,
                () -> new BedItem(block.get(), new Item.Properties().stacksTo(1))
            );
            // The item starts with an empty CONTAINER component, so a fresh box stack has an empty
            // inventory.
            case SHULKER_BOX -> FenveDor.ITEMS.register(
                path,
                () -> new BlockItem(
                    block.get(),
                    new Item.Properties()
                        .stacksTo(1)
                        .component(DataComponents.CONTAINER, ItemContainerContents.EMPTY)
                )
            );
            case WOOL, GLASS, GLASS_PANE, TERRACOTTA, CONCRETE, CONCRETE_POWDER, CANDLE, CARPET -> FenveDor.ITEMS.registerSimpleBlockItem(block, new Item.Properties());
        };
    }

    /**
     * Picks the vanilla dye with the smallest squared RGB distance, ignoring alpha. Ties keep the
     * earlier dye because the comparison is strict, and WHITE is the default.
     */
    private static DyeColor nearestVanillaDye(NamedPaintColor color) {
        int target = color.argb() & 0xFFFFFF;
        DyeColor best = DyeColor.WHITE;
        int bestDistance = Integer.MAX_VALUE;
        for (DyeColor candidate : DyeColor.values()) {
            int distance = colorDistance(
                target,
                FacePaint.visibleArgb(candidate.getTextureDiffuseColor()) & 0xFFFFFF
            );
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Squared Euclidean distance over the red, green and blue bytes. For 0xFF0000 against 0x00FF00
     * this gives 255² + 255² + 0 = 130050, and the maximum of 3 × 65025 = 195075 fits easily in an
     * int.
     */
    private static int colorDistance(int left, int right) {
        int lr = (left >> 16) & 0xFF;
        int lg = (left >> 8) & 0xFF;
        int lb = left & 0xFF;
        int rr = (right >> 16) & 0xFF;
        int rg = (right >> 8) & 0xFF;
        int rb = right & 0xFF;
        int dr = lr - rr;
        int dg = lg - rg;
        int db = lb - rb;
        return dr * dr + dg * dg + db * db;
    }

    /**
     * Treats a position with no shulker box block entity as closed. Otherwise the box counts as
     * closed only while its block entity reports closed.
     */
    private static boolean isClosedShulker(BlockState state, BlockGetter level, BlockPos pos) {
        return !(level.getBlockEntity(pos) instanceof ShulkerBoxBlockEntity shulker) || shulker.isClosed();
    }

    /**
     * Each constant pairs the registry path suffix with the English name used in recolor's item
     * name.
     */
    public enum Family {
        WOOL("wool", "Wool"),
        GLASS("stained_glass", "Stained Glass"),
        GLASS_PANE("stained_glass_pane", "Stained Glass Pane"),
        BED("bed", "Bed"),
        SHULKER_BOX("shulker_box", "Shulker Box"),
        TERRACOTTA("terracotta", "Terracotta"),
        CONCRETE("concrete", "Concrete"),
        CONCRETE_POWDER("concrete_powder", "Concrete Powder"),
        CANDLE("candle", "Candle"),
        CARPET("carpet", "Carpet");

        private final String pathSuffix;
        private final String displayName;

        Family(String pathSuffix, String displayName) {
            this.pathSuffix = pathSuffix;
            this.displayName = displayName;
        }

        String pathSuffix() {
            return pathSuffix;
        }

        public String displayName() {
            return displayName;
        }

        /**
         * TERRACOTTA, CONCRETE, CONCRETE_POWDER, CANDLE and CARPET return here from their support
         * classes alone and never reach the namespace check below. Recognising this class's own
         * variants in those families therefore rests on those support classes.
         */
        private boolean matches(ResourceLocation key, Item item) {
            if (this == TERRACOTTA) {
                return TerracottaDyeSupport.isTerracottaItem(item);
            }
            if (this == CONCRETE) {
                return ConcreteDyeSupport.isConcreteItem(item);
            }
            if (this == CONCRETE_POWDER) {
                return ConcreteDyeSupport.isConcretePowderItem(item);
            }
            if (this == CANDLE) {
                return CandleDyeSupport.isCandleItem(item);
            }
            if (this == CARPET) {
                return CarpetDyeSupport.isCarpetItem(item);
            }
            // For the other five families, any of this class's own variants matches by exact
            // rebuilt path.
            if ("fenvedor".equals(key.getNamespace())) {
                for (DecorDyeColor color : DecorDyeColor.values()) {
                    if (key.getPath().equals(color.id() + "_" + pathSuffix)) {
                        return true;
                    }
                }
            }

            // The five false cases cannot be reached after the early returns, but the switch
            // expression still has to list every constant.
            return switch (this) {
                case WOOL -> isVanillaWool(item);
                case GLASS -> isVanillaGlass(item);
                case GLASS_PANE -> isVanillaGlassPane(item);
                case BED -> isVanillaBed(item);
                case SHULKER_BOX -> isVanillaShulkerBox(item);
                case TERRACOTTA -> false;
                case CONCRETE -> false;
                case CONCRETE_POWDER -> false;
                case CANDLE -> false;
                case CARPET -> false;
            };
        }

        /**
         * All sixteen vanilla dyed wools.
         */
        private static boolean isVanillaWool(Item item) {
            return item == Items.WHITE_WOOL || item == Items.ORANGE_WOOL
                || item == Items.MAGENTA_WOOL || item == Items.LIGHT_BLUE_WOOL
                || item == Items.YELLOW_WOOL || item == Items.LIME_WOOL
                || item == Items.PINK_WOOL || item == Items.GRAY_WOOL
                || item == Items.LIGHT_GRAY_WOOL || item == Items.CYAN_WOOL
                || item == Items.PURPLE_WOOL || item == Items.BLUE_WOOL
                || item == Items.BROWN_WOOL || item == Items.GREEN_WOOL
                || item == Items.RED_WOOL || item == Items.BLACK_WOOL;
        }

        /**
         * Plain glass counts too, alongside the sixteen stained glasses.
         */
        private static boolean isVanillaGlass(Item item) {
            return item == Items.GLASS || item == Items.WHITE_STAINED_GLASS
                || item == Items.ORANGE_STAINED_GLASS || item == Items.MAGENTA_STAINED_GLASS
                || item == Items.LIGHT_BLUE_STAINED_GLASS || item == Items.YELLOW_STAINED_GLASS
                || item == Items.LIME_STAINED_GLASS || item == Items.PINK_STAINED_GLASS
                || item == Items.GRAY_STAINED_GLASS || item == Items.LIGHT_GRAY_STAINED_GLASS
                || item == Items.CYAN_STAINED_GLASS || item == Items.PURPLE_STAINED_GLASS
                || item == Items.BLUE_STAINED_GLASS || item == Items.BROWN_STAINED_GLASS
                || item == Items.GREEN_STAINED_GLASS || item == Items.RED_STAINED_GLASS
                || item == Items.BLACK_STAINED_GLASS;
        }

        /**
         * Plain glass pane counts too, alongside the sixteen stained panes.
         */
        private static boolean isVanillaGlassPane(Item item) {
            return item == Items.GLASS_PANE || item == Items.WHITE_STAINED_GLASS_PANE
                || item == Items.ORANGE_STAINED_GLASS_PANE || item == Items.MAGENTA_STAINED_GLASS_PANE
                || item == Items.LIGHT_BLUE_STAINED_GLASS_PANE || item == Items.YELLOW_STAINED_GLASS_PANE
                || item == Items.LIME_STAINED_GLASS_PANE || item == Items.PINK_STAINED_GLASS_PANE
                || item == Items.GRAY_STAINED_GLASS_PANE || item == Items.LIGHT_GRAY_STAINED_GLASS_PANE
                || item == Items.CYAN_STAINED_GLASS_PANE || item == Items.PURPLE_STAINED_GLASS_PANE
                || item == Items.BLUE_STAINED_GLASS_PANE || item == Items.BROWN_STAINED_GLASS_PANE
                || item == Items.GREEN_STAINED_GLASS_PANE || item == Items.RED_STAINED_GLASS_PANE
                || item == Items.BLACK_STAINED_GLASS_PANE;
        }

        /**
         * All sixteen vanilla beds; there is no undyed bed.
         */
        private static boolean isVanillaBed(Item item) {
            return item == Items.WHITE_BED || item == Items.ORANGE_BED
                || item == Items.MAGENTA_BED || item == Items.LIGHT_BLUE_BED
                || item == Items.YELLOW_BED || item == Items.LIME_BED
                || item == Items.PINK_BED || item == Items.GRAY_BED
                || item == Items.LIGHT_GRAY_BED || item == Items.CYAN_BED
                || item == Items.PURPLE_BED || item == Items.BLUE_BED
                || item == Items.BROWN_BED || item == Items.GREEN_BED
                || item == Items.RED_BED || item == Items.BLACK_BED;
        }

        /**
         * The undyed shulker box counts too, alongside the sixteen dyed ones.
         */
        private static boolean isVanillaShulkerBox(Item item) {
            return item == Items.SHULKER_BOX || item == Items.WHITE_SHULKER_BOX
                || item == Items.ORANGE_SHULKER_BOX || item == Items.MAGENTA_SHULKER_BOX
                || item == Items.LIGHT_BLUE_SHULKER_BOX || item == Items.YELLOW_SHULKER_BOX
                || item == Items.LIME_SHULKER_BOX || item == Items.PINK_SHULKER_BOX
                || item == Items.GRAY_SHULKER_BOX || item == Items.LIGHT_GRAY_SHULKER_BOX
                || item == Items.CYAN_SHULKER_BOX || item == Items.PURPLE_SHULKER_BOX
                || item == Items.BLUE_SHULKER_BOX || item == Items.BROWN_SHULKER_BOX
                || item == Items.GREEN_SHULKER_BOX || item == Items.RED_SHULKER_BOX
                || item == Items.BLACK_SHULKER_BOX;
        }
    }
}
