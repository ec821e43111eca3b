/*
 * Loads the mod once for the whole class with Loader.load, then checks what registration produced.
 * That covers the block, item and block-entity registries, creative tab contents recorded in
 * Loader.TABS, language entries, recipe serializers and recipes in Loader.RECIPES, and network
 * payloads in PayloadRegistrar's two direction maps. The tests share static registries and depend
 * on the BeforeAll load having run first.
 */
package com.fenvedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Loader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * J1: loading the mod through the stand-in loader registers its content, tabs, recipes and payloads.
 */
class LoadingTest {
    @BeforeAll
    static void load() {
        // Runs once before any test in this class.
        Loader.load();
    }

    @Test
    void blocksItemsAndBlockEntityTypesAreRegistered() {
        // Each of these ids must exist both as a block and as an item.
        for (String id : List.of("canvas", "easel", "paint_palette", "dark_blue_wool", "light_red_bed")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(FenveDor.id(id)), id);
            assertTrue(BuiltInRegistries.ITEM.containsKey(FenveDor.id(id)), id);
        }
        for (String id : List.of("canvas", "easel", "paint_palette")) {
            assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(FenveDor.id(id)), id);
        }
        // The mod's holders must resolve to the same instances the registries hold.
        assertSame(FenveDor.CANVAS.get(), BuiltInRegistries.BLOCK.get(FenveDor.id("canvas")));
        assertSame(FenveDor.EASEL_BLOCK_ENTITY.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(FenveDor.id("easel")));
        for (String id : List.of("paintbrush", "large_paintbrush", "stencil", "canvas_bundle", "mixed_pigment", "painters_color_guide", "gold_leaf")) {
            assertTrue(BuiltInRegistries.ITEM.containsKey(FenveDor.id(id)), id);
        }
        // The banner-design id maps to a BannerDesignItem, and the registry's accessor returns
        // that same object.
        assertInstanceOf(BannerDesignItem.class, BuiltInRegistries.ITEM.get(BannerDesignRegistry.BANNER_DESIGN_ID));
        assertSame(BuiltInRegistries.ITEM.get(BannerDesignRegistry.BANNER_DESIGN_ID), BannerDesignRegistry.bannerDesignItem());
    }

    @Test
    void tabsHoldTheItemsWithoutTheRetiredOnes() {
        assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(FenveDor.id("main")));
        List<Item> main = items(FenveDor.id("main"));
        assertTrue(main.containsAll(List.of(FenveDor.STENCIL.get(), FenveDor.CANVAS_ITEM.get(), FenveDor.EASEL_ITEM.get(),
                FenveDor.MIXED_PIGMENT.get(), BuiltInRegistries.ITEM.get(FenveDor.id("dark_blue_wool")))));
        // The vanilla tools tab must hold exactly these mod items, in this order.
        assertEquals(List.of(FenveDor.STENCIL.get(), FenveDor.CANVAS_ITEM.get(), FenveDor.EASEL_ITEM.get(), FenveDor.PAINT_PALETTE_ITEM.get(),
                FenveDor.CANVAS_BUNDLE.get(), FenveDor.PAINTERS_COLOR_GUIDE.get()), items(ResourceLocation.withDefaultNamespace("tools_and_utilities")));
        assertEquals(List.of(FenveDor.MIXED_PIGMENT.get()), items(ResourceLocation.withDefaultNamespace("ingredients")));
        List<Item> retired = List.of(FenveDor.PAINTBRUSH.get(), FenveDor.LARGE_PAINTBRUSH.get(), FenveDor.HORSEHAIR.get(), FenveDor.GOLD_LEAF.get());
        // Both the parent entries and the search entries of every tab are checked against the
        // retired items.
        for (BuildCreativeModeTabContentsEvent tab : Loader.TABS.values()) {
            Stream.concat(tab.getParentEntries().stream(), tab.getSearchEntries().stream())
                    .forEach(stack -> assertFalse(retired.contains(stack.getItem()), tab.getTabKey() + " shows " + stack.getItem()));
        }
    }

    @Test
    void everyBlockItemAndTheTabHaveANameInTheLanguageFile() {
        for (Item item : BuiltInRegistries.ITEM) {
            if (BuiltInRegistries.ITEM.getKey(item).getNamespace().equals(FenveDor.MODID)) {
                // An untranslated key comes back from getString unchanged, so a different string
                // means the language file has an entry.
                assertNotEquals(item.getDescriptionId(), Component.translatable(item.getDescriptionId()).getString());
            }
        }
        assertEquals("Painter's Color Guide", FenveDor.PAINTERS_COLOR_GUIDE.get().getDefaultInstance().getHoverName().getString());
        // The tab's display name must not fall back to its raw translation key.
        assertNotEquals("itemGroup.fenvedor", FenveDor.TAB.get().getDisplayName().getString());
    }

    @Test
    void recipeSerializersAndRecipesAreRegistered() {
        assertSame(CustomDyeRecipeRegistry.customBedDyeSerializer(), BuiltInRegistries.RECIPE_SERIALIZER.get(CustomDyeRecipeRegistry.CUSTOM_BED_DYE_ID));
        assertSame(CustomDyeRecipeRegistry.customBedCraftingSerializer(), BuiltInRegistries.RECIPE_SERIALIZER.get(CustomDyeRecipeRegistry.CUSTOM_BED_CRAFTING_ID));
        assertSame(CustomDyeRecipeRegistry.customBannerDyeSerializer(), BuiltInRegistries.RECIPE_SERIALIZER.get(CustomDyeRecipeRegistry.CUSTOM_BANNER_DYE_ID));
        assertSame(CustomDyeRecipeRegistry.customObjectDyeSerializer(), BuiltInRegistries.RECIPE_SERIALIZER.get(CustomDyeRecipeRegistry.CUSTOM_OBJECT_DYE_ID));
        assertSame(CustomDyeRecipeRegistry.paintersColorGuideSerializer(), BuiltInRegistries.RECIPE_SERIALIZER.get(CustomDyeRecipeRegistry.PAINTERS_COLOR_GUIDE_ID));
        assertInstanceOf(PaintersColorGuideRecipe.class, Loader.RECIPES.get(FenveDor.id("painters_color_guide")));
        // Exactly five recipes are registered under the mod namespace.
        assertEquals(5, Loader.RECIPES.keySet().stream().filter(id -> id.getNamespace().equals(FenveDor.MODID)).count());
    }

    @Test
    void everyPayloadIsRegisteredForItsDirection() throws Exception {
        // Finds the compiled package folder next to FenveDor.class and lists its class files that
        // end in Payload.
        Path classes = Path.of(FenveDor.class.getResource("FenveDor.class").toURI()).getParent();
        List<String> payloads;
        try (Stream<Path> files = Files.list(classes)) {
            payloads = files.map(file -> file.getFileName().toString()).filter(name -> name.endsWith("Payload.class")).toList();
        }
        for (String file : payloads) {
            String name = file.substring(0, file.length() - ".class".length());
            // Each payload class is expected to expose a static TYPE field, which is read by
            // reflection.
            CustomPacketPayload.Type<?> type = (CustomPacketPayload.Type<?>) Class.forName("com.fenvedor." + name).getField("TYPE").get(null);
            // Names starting with Request go from client to server, and all others go from server
            // to client.
            Map<ResourceLocation, ?> direction = name.startsWith("Request") ? PayloadRegistrar.TO_SERVER : PayloadRegistrar.TO_CLIENT;
            assertTrue(direction.containsKey(type.id()), name);
        }
        assertEquals(39, payloads.size());
        // Each class was found in its own map, and the totals also agree, so the registrar holds
        // no entries beyond these classes.
        assertEquals(payloads.size(), PayloadRegistrar.TO_CLIENT.size() + PayloadRegistrar.TO_SERVER.size());
    }

    private static List<Item> items(ResourceLocation tab) {
        // Looks up the tab by key and maps its parent entries to items, keeping their order.
        return Loader.TABS.get(ResourceKey.create(Registries.CREATIVE_MODE_TAB, tab)).getParentEntries().stream().map(ItemStack::getItem).toList();
    }
}
