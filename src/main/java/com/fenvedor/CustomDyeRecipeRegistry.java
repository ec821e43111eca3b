/*
 * Registers five crafting recipe serializers under the mod's namespace and exposes the same
 * instances through static getters. Each one is a SimpleCraftingRecipeSerializer built from a
 * recipe constructor that takes only a crafting book category. Recipe classes return these shared
 * instances from getSerializer; for example, CustomObjectDyeRecipe returns
 * customObjectDyeSerializer(). The instances are built once, when the class loads, so the object
 * put in the registry is the one every getter returns.
 */
package com.fenvedor;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Subscribed on the mod event bus, so register runs during registry setup and not on the game bus.
 */
@EventBusSubscriber(modid = "fenvedor", bus = EventBusSubscriber.Bus.MOD)
public final class CustomDyeRecipeRegistry {
    public static final ResourceLocation CUSTOM_BED_DYE_ID = FenveDor.id("custom_bed_dye");
    public static final ResourceLocation CUSTOM_BED_CRAFTING_ID = FenveDor.id("custom_bed_crafting");
    public static final ResourceLocation CUSTOM_BANNER_DYE_ID = FenveDor.id("custom_banner_dye");
    public static final ResourceLocation CUSTOM_OBJECT_DYE_ID = FenveDor.id("custom_object_dye");
    public static final ResourceLocation PAINTERS_COLOR_GUIDE_ID = FenveDor.id("painters_color_guide");

    /**
     * Each serializer has no recipe-specific fields beyond the category, so recipe JSON for these
     * types carries only the crafting category.
     */
    private static final RecipeSerializer<CustomBedDyeRecipe> CUSTOM_BED_DYE =
            new SimpleCraftingRecipeSerializer<>(CustomBedDyeRecipe::new);
    private static final RecipeSerializer<CustomBedCraftingRecipe> CUSTOM_BED_CRAFTING =
            new SimpleCraftingRecipeSerializer<>(CustomBedCraftingRecipe::new);
    private static final RecipeSerializer<CustomBannerDyeRecipe> CUSTOM_BANNER_DYE =
            new SimpleCraftingRecipeSerializer<>(CustomBannerDyeRecipe::new);
    private static final RecipeSerializer<CustomObjectDyeRecipe> CUSTOM_OBJECT_DYE =
            new SimpleCraftingRecipeSerializer<>(CustomObjectDyeRecipe::new);
    private static final RecipeSerializer<PaintersColorGuideRecipe> PAINTERS_COLOR_GUIDE =
            new SimpleCraftingRecipeSerializer<>(PaintersColorGuideRecipe::new);

    /**
     * RegisterEvent fires once per registry, and event.register acts only when the event's key is
     * RECIPE_SERIALIZER. Calling all five on every firing is therefore harmless.
     */
    @SubscribeEvent
    public static void register(RegisterEvent event) {
        // The suppliers hand back the prebuilt field rather than building a new serializer, so
        // registry entries and getter results are the same object.
        event.register(Registries.RECIPE_SERIALIZER, CUSTOM_BED_DYE_ID, () -> CUSTOM_BED_DYE);
        event.register(Registries.RECIPE_SERIALIZER, CUSTOM_BED_CRAFTING_ID, () -> CUSTOM_BED_CRAFTING);
        event.register(Registries.RECIPE_SERIALIZER, CUSTOM_BANNER_DYE_ID, () -> CUSTOM_BANNER_DYE);
        event.register(Registries.RECIPE_SERIALIZER, CUSTOM_OBJECT_DYE_ID, () -> CUSTOM_OBJECT_DYE);
        event.register(Registries.RECIPE_SERIALIZER, PAINTERS_COLOR_GUIDE_ID, () -> PAINTERS_COLOR_GUIDE);
    }

    public static RecipeSerializer<CustomBedDyeRecipe> customBedDyeSerializer() {
        return CUSTOM_BED_DYE;
    }

    public static RecipeSerializer<CustomBedCraftingRecipe> customBedCraftingSerializer() {
        return CUSTOM_BED_CRAFTING;
    }

    public static RecipeSerializer<CustomBannerDyeRecipe> customBannerDyeSerializer() {
        return CUSTOM_BANNER_DYE;
    }

    public static RecipeSerializer<CustomObjectDyeRecipe> customObjectDyeSerializer() {
        return CUSTOM_OBJECT_DYE;
    }

    public static RecipeSerializer<PaintersColorGuideRecipe> paintersColorGuideSerializer() {
        return PAINTERS_COLOR_GUIDE;
    }

    private CustomDyeRecipeRegistry() {
    }
}
