/*
 * Sets up the mod. It creates deferred registers for blocks, items, block entity types and
 * creative tabs, declares the mod's own entries on them, and wires event listeners when the loader
 * constructs the mod class. Static fields are initialized in text order, and then the static block
 * adds awning blocks to BLOCKS. Only afterwards does the constructor attach the registers to the
 * mod event bus, so all these entries are declared before registration runs. Block entity types
 * are built through createBlockEntityType, which reaches BlockEntityType's constructor by
 * reflection. Items appear in the mod's own tab and, through addToVanillaTabs, in two vanilla
 * tabs.
 */
package com.fenvedor;

import com.mojang.datafixers.types.Type;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(FenveDor.MODID)
public class FenveDor {
    /**
     * Namespace for every register below and for id(), so registry names become fenvedor:<name>.
     */
    public static final String MODID = "fenvedor";
    public static final Logger LOGGER = LogUtils.getLogger();

    //<editor-fold desc="deferred registries">
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    /**
     * Block entity types and the creative tab go through generic registers keyed by the vanilla
     * registry key.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);
    /**
     * Keys of the two vanilla tabs that addToVanillaTabs fills, built in the minecraft namespace
     * through withDefaultNamespace.
     */
    private static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES_TAB =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace("tools_and_utilities"));
    private static final ResourceKey<CreativeModeTab> INGREDIENTS_TAB =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace("ingredients"));
    //</editor-fold>

    //<editor-fold desc="blocks">
    public static final DeferredBlock<CanvasBlock> CANVAS =
            BLOCKS.registerBlock("canvas", CanvasBlock::new,
                    BlockBehaviour.Properties.of().strength(0.35F).sound(SoundType.WOOL).noOcclusion());
    /**
     * Each block is built by its constructor reference from the properties given here, and all
     * three use noOcclusion, so none of them hides the faces of neighboring blocks.
     */
    public static final DeferredBlock<EaselBlock> EASEL =
            BLOCKS.registerBlock("easel", EaselBlock::new,
                    BlockBehaviour.Properties.of().strength(0.8F).sound(SoundType.WOOD).noOcclusion());
    public static final DeferredBlock<PaintPaletteBlock> PAINT_PALETTE =
            BLOCKS.registerBlock("paint_palette", PaintPaletteBlock::new,
                    BlockBehaviour.Properties.of().strength(0.65F).sound(SoundType.WOOD).noOcclusion());
    //</editor-fold>

    //<editor-fold desc="items">
    public static final DeferredItem<Item> HORSEHAIR = ITEMS.registerSimpleItem("horsehair");
    public static final DeferredItem<Item> GOLD_LEAF = ITEMS.registerSimpleItem("gold_leaf");
    /**
     * These items register through a supplier, so the custom Item subclass is only instantiated
     * when the item registry is filled.
     */
    public static final DeferredItem<MixedPigmentItem> MIXED_PIGMENT =
            ITEMS.register("mixed_pigment", () -> new MixedPigmentItem(new Item.Properties()));
    /**
     * The color guide, the stencil and the canvas bundle stack to 1, while the other items keep
     * the default stack size.
     */
    public static final DeferredItem<PaintersColorGuideItem> PAINTERS_COLOR_GUIDE =
            ITEMS.register("painters_color_guide", () -> new PaintersColorGuideItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<PaintbrushItem> PAINTBRUSH =
            ITEMS.register("paintbrush", () -> new PaintbrushItem(new Item.Properties()));
    /**
     * Uses the same item class as PAINTBRUSH; only this registration passes the extra argument 5,
     * and its meaning is decided inside PaintbrushItem.
     */
    public static final DeferredItem<PaintbrushItem> LARGE_PAINTBRUSH =
            ITEMS.register("large_paintbrush", () -> new PaintbrushItem(new Item.Properties(), 5));
    public static final DeferredItem<StencilItem> STENCIL =
            ITEMS.register("stencil", () -> new StencilItem(new Item.Properties().stacksTo(1)));
    /**
     * Block items take the block holder's registry name, so the canvas block and its item share
     * fenvedor:canvas.
     */
    public static final DeferredItem<BlockItem> CANVAS_ITEM =
            ITEMS.registerSimpleBlockItem(CANVAS, new Item.Properties());
    public static final DeferredItem<BlockItem> EASEL_ITEM =
            ITEMS.registerSimpleBlockItem(EASEL, new Item.Properties());
    public static final DeferredItem<BlockItem> PAINT_PALETTE_ITEM =
            ITEMS.registerSimpleBlockItem(PAINT_PALETTE, new Item.Properties());
    public static final DeferredItem<CanvasBundleItem> CANVAS_BUNDLE =
            ITEMS.register("canvas_bundle", () -> new CanvasBundleItem(new Item.Properties().stacksTo(1)));
    //</editor-fold>

    //<editor-fold desc="block entity types">
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CanvasBlockEntity>> CANVAS_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("canvas",
                    () -> createBlockEntityType(CanvasBlockEntity::new, CANVAS.get()));
    /**
     * As with the canvas type above, each supplier calls get() on its block only when the block
     * entity type registry is filled, so the block must already be registered by then. Each type
     * accepts exactly that one block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EaselBlockEntity>> EASEL_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("easel",
                    () -> createBlockEntityType(EaselBlockEntity::new, EASEL.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PaintPaletteBlockEntity>> PAINT_PALETTE_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("paint_palette",
                    () -> createBlockEntityType(PaintPaletteBlockEntity::new, PAINT_PALETTE.get()));
    //</editor-fold>

    //<editor-fold desc="creative tab">
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = CREATIVE_MODE_TABS.register("main",
            () -> CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0)
                    .title(Component.translatable("itemGroup.fenvedor"))
                    .icon(() -> PAINTBRUSH.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // Entries appear in the tab in the order they are accepted here, and the
                        // two helpers append their own items after the mod's base items.
                        output.accept(PAINTBRUSH.get());
                        output.accept(LARGE_PAINTBRUSH.get());
                        output.accept(STENCIL.get());
                        output.accept(CANVAS_ITEM.get());
                        output.accept(EASEL_ITEM.get());
                        output.accept(PAINT_PALETTE_ITEM.get());
                        output.accept(CANVAS_BUNDLE.get());
                        output.accept(MIXED_PIGMENT.get());
                        output.accept(PAINTERS_COLOR_GUIDE.get());
                        output.accept(HORSEHAIR.get());
                        output.accept(GOLD_LEAF.get());
                        CompatVariantBlocks.addCreativeItems(output);
                        DecorVariantItems.addCreativeItems(output);
                    }).build());
    //</editor-fold>

    static {
        // Runs when the class initializes, after the static fields above, so BLOCKS already exists
        // and the awning blocks join it before the constructor attaches BLOCKS to the bus. The
        // bootstrap returns early when supplementaries is not loaded.
        FenveDorAwningBlocks.bootstrap(BLOCKS);
    }

    /**
     * Called by the loader with the mod event bus. The two bootstrap calls run first, ahead of
     * attaching the registers. Then each deferred register is attached so its entries register
     * when the bus fires. The networking and vanilla-tab listeners go on the mod bus, and the
     * gameplay handlers go on the game bus.
     */
    public FenveDor(IEventBus modEventBus, ModContainer modContainer) {
        CompatVariantBlocks.bootstrap();
        DecorVariantItems.bootstrap();
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        modEventBus.addListener(FenveDorNetwork::register);
        modEventBus.addListener(this::addToVanillaTabs);

        // Each handler is registered by method reference, and the bus takes the event type from
        // the method's parameter type.
        NeoForge.EVENT_BUS.addListener(FenveDorEvents::onLivingDrops);
        NeoForge.EVENT_BUS.addListener(FenveDorEvents::onChunkSent);
        NeoForge.EVENT_BUS.addListener(FenveDorEvents::onChunkUnwatch);
        NeoForge.EVENT_BUS.addListener(FenveDorEvents::onEntityInteractSpecific);
        NeoForge.EVENT_BUS.addListener(FenveDorEvents::onStartTracking);
        NeoForge.EVENT_BUS.addListener(FenveDorEvents::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(FenveDorEvents::onEntityTick);
        NeoForge.EVENT_BUS.addListener(FenveDorEvents::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(FenveDorEvents::onBlockBreak);
        NeoForge.EVENT_BUS.addListener(FenveDorEvents::onBlockPlace);
        NeoForge.EVENT_BUS.addListener(FenveDorEvents::onFluidPlaceBlock);
    }

    /**
     * Builds a location in this mod's namespace, e.g. id("canvas") gives fenvedor:canvas.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    /**
     * Builds a BlockEntityType that is valid for one block. A dynamic proxy implements the nested
     * BlockEntitySupplier interface, which is looked up by name. Its create(pos, state) forwards
     * to factory, while toString, hashCode and equals are answered here so the proxy behaves as an
     * ordinary object; any other method returns null. The constructor taking (supplier, Set, Type)
     * is then opened with setAccessible and called with a single-block set and a null data-fixer
     * type. Any reflective failure is rethrown as an IllegalStateException.
     */
    @SuppressWarnings("unchecked")
    private static <T extends BlockEntity> BlockEntityType<T> createBlockEntityType(BiFunction<BlockPos, BlockState, T> factory, Block block) {
        try {
            Class<?> supplierType = Class.forName("net.minecraft.world.level.block.entity.BlockEntityType$BlockEntitySupplier");
            Object supplier = Proxy.newProxyInstance(
                    BlockEntityType.class.getClassLoader(),
                    new Class<?>[]{supplierType},
                    (proxy, method, args) -> {
                        if ("create".equals(method.getName())) {
                            // args holds create's two parameters in declaration order, with the
                            // position first and then the state.
                            return factory.apply((BlockPos) args[0], (BlockState) args[1]);
                        }
                        if ("toString".equals(method.getName())) {
                            return "FenveDorBlockEntitySupplier";
                        }
                        if ("hashCode".equals(method.getName())) {
                            // Identity hash and identity equality agree with each other, so each
                            // proxy counts only as equal to itself.
                            return System.identityHashCode(proxy);
                        }
                        if ("equals".equals(method.getName())) {
                            return proxy == args[0];
                        }
                        return null;
                    });
            Constructor<BlockEntityType> constructor = BlockEntityType.class.getDeclaredConstructor(
                    supplierType, Set.class, Type.class);
            constructor.setAccessible(true);
            return (BlockEntityType<T>) constructor.newInstance(supplier, Set.of(block), null);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Unable to create Pixel Painter block entity type", exception);
        }
    }

    /**
     * Adds the tools and the placeable blocks to the vanilla tools-and-utilities tab, and
     * HORSEHAIR, GOLD_LEAF and MIXED_PIGMENT to the ingredients tab. Events for any other tab add
     * nothing. Tab keys are compared by reference against the constants above.
     */
    private void addToVanillaTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == TOOLS_AND_UTILITIES_TAB) {
            event.accept(PAINTBRUSH);
            event.accept(LARGE_PAINTBRUSH);
            event.accept(STENCIL);
            event.accept(CANVAS_ITEM);
            event.accept(EASEL_ITEM);
            event.accept(PAINT_PALETTE_ITEM);
            event.accept(CANVAS_BUNDLE);
            event.accept(PAINTERS_COLOR_GUIDE);
        } else if (event.getTabKey() == INGREDIENTS_TAB) {
            event.accept(HORSEHAIR);
            event.accept(GOLD_LEAF);
            event.accept(MIXED_PIGMENT);
        }
    }
}
