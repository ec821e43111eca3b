/*
 * Loads the mod, starts a JEI runtime, and checks both the crafting recipes JEI lists and the
 * ingredients it hides. The recipes listed are one colour-guide recipe plus one bed and one
 * shulker-box recipe for each DecorDyeColor. The hidden list must hold the dark-blue variant of
 * every decor family whose mod is absent and none from present families.
 */
package com.fenvedor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Loader;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.library.runtime.JeiRuntime;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import org.junit.jupiter.api.Test;

/**
 * J30: JEI gets the colour guide, bed and shulker display recipes; decor items of absent mods are hidden.
 */
class JeiPluginTest {
    @Test
    void jeiShowsTheDisplayRecipesAndHidesDecorOfAbsentMods() {
        Loader.load();
        JeiRuntime jei = JeiRuntime.start();
        Map<ResourceLocation, CraftingRecipe> recipes = jei.recipes().getRecipes(RecipeTypes.CRAFTING).stream()
                .collect(Collectors.toMap(RecipeHolder::id, RecipeHolder::value));
        // With n dye colours the expected count is 1 + 2n. For example, four colours would give 9.
        assertEquals(1 + 2 * DecorDyeColor.values().length, recipes.size());
        assertEquals(FenveDor.PAINTERS_COLOR_GUIDE.get(), result(recipes, "painters_color_guide_from_book_and_dyes"));
        assertEquals(item("dark_blue_bed"), result(recipes, "dark_blue_bed_from_wool"));
        assertEquals(item("dark_blue_shulker_box"), result(recipes, "dark_blue_shulker_box_from_pigment"));
        // The removed ingredients are cast to ItemStack to compare them by item.
        List<Item> removed = jei.getIngredientManager().getRemoved().stream().map(stack -> ((ItemStack) stack).getItem()).toList();
        // Supplementaries and Create are loaded here; Another Furniture, Aeronautics and Simulated are not.
        Set<DecorVariantItems.Family> present = Set.of(DecorVariantItems.Family.BUNTING, DecorVariantItems.Family.AWNING,
                DecorVariantItems.Family.SAIL, DecorVariantItems.Family.SEAT);
        for (DecorVariantItems.Family family : DecorVariantItems.Family.values()) {
            Item variant = item("dark_blue_" + family.pathSuffix());
            // A family's dark-blue variant counts as removed exactly when the family is not in
            // present.
            assertEquals(!present.contains(family), removed.contains(variant), family.name());
        }
        // The total must be seven items for each colour, which matches seven hidden families with
        // one item per colour each.
        assertEquals(7 * DecorDyeColor.values().length, removed.size());
    }

    private static Item result(Map<ResourceLocation, CraftingRecipe> recipes, String id) {
        // The result is read without a registry access argument, then reduced to its item.
        return recipes.get(FenveDor.id(id)).getResultItem(null).getItem();
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.get(FenveDor.id(id));
    }
}
