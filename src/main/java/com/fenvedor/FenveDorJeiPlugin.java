/*
 * Registers crafting recipes with JEI, built in code, and hides items for absent compat content
 * once the JEI runtime is ready. registerRecipes collects one recipe for the painter's colour
 * guide, then a shaped bed recipe and a shapeless shulker-box recipe for each DecorDyeColor that
 * has the needed variants, and passes the list to JEI's crafting category in a single call. The
 * recipes are created here and handed only to JEI's registration.
 */
package com.fenvedor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapedRecipePattern;
import net.minecraft.world.item.crafting.ShapelessRecipe;

@JeiPlugin
public final class FenveDorJeiPlugin implements IModPlugin {
    @Override
    public ResourceLocation getPluginUid() {
        return FenveDor.id("jei_plugin");
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        List<RecipeHolder<CraftingRecipe>> recipes = new ArrayList<>();
        // Added first, so the guide recipe heads the list.
        recipes.add(paintersColorGuideRecipe());

        for (DecorDyeColor color : DecorDyeColor.values()) {
            // An empty stack means no variant exists for this colour; a colour is skipped entirely
            // unless both fabric and bed exist, including its shulker-box recipe, which is nested
            // inside this check.
            ItemStack fabric = CompatVariantBlocks.recolor(CompatVariantBlocks.Family.WOOL, color.paintColor());
            ItemStack bed = CustomBedCraftingRecipe.bedStackFor(color.paintColor());
            if (!fabric.isEmpty() && !bed.isEmpty()) {
                // Three of the coloured fabric stack on the top row, with three planks of any kind
                // beneath.
                ShapedRecipePattern pattern = ShapedRecipePattern.of(
                        Map.of(
                                'W', Ingredient.of(fabric),
                                'P', Ingredient.of(ItemTags.PLANKS)
                        ),
                        "WWW",
                        "PPP"
                );
                // Ids come from the colour id, so each colour yields a distinct id, such as path
                // <id>_bed_from_wool.
                recipes.add(new RecipeHolder<>(
                        FenveDor.id(color.id() + "_bed_from_wool"),
                        new ShapedRecipe("fenvedor_beds", CraftingBookCategory.BUILDING, pattern, bed)
                ));

                ItemStack pigment = MixedPigmentItem.createStack(color.paintColor());
                ItemStack portableBlock = CompatVariantBlocks.recolor(CompatVariantBlocks.Family.SHULKER_BOX, color.paintColor());
                // The shulker-box recipe is skipped when no recoloured shulker box exists for this
                // colour.
                if (!portableBlock.isEmpty()) {
                    recipes.add(new RecipeHolder<>(
                            FenveDor.id(color.id() + "_shulker_box_from_pigment"),
                            new ShapelessRecipe(
                                    "fenvedor_shulkers",
                                    CraftingBookCategory.BUILDING,
                                    portableBlock,
                                    NonNullList.of(
                                            Ingredient.EMPTY,
                                            Ingredient.of(Items.SHULKER_BOX),
                                            Ingredient.of(pigment)
                                    )
                            )
                    ));
                }
            }
        }

        registration.addRecipes(RecipeTypes.CRAFTING, recipes);
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        // Runs here because the ingredient manager exists only once the runtime is available.
        JeiCompatVisibility.hideMissingCompatItems(runtime.getIngredientManager());
    }

    private static RecipeHolder<CraftingRecipe> paintersColorGuideRecipe() {
        return new RecipeHolder<>(
                FenveDor.id("painters_color_guide_from_book_and_dyes"),
                new ShapelessRecipe(
                        "fenvedor_tools",
                        CraftingBookCategory.MISC,
                        new ItemStack(FenveDor.PAINTERS_COLOR_GUIDE.get()),
                        NonNullList.of(
                                Ingredient.EMPTY,
                                Ingredient.of(Items.BOOK),
                                vanillaDyes(),
                                vanillaDyes(),
                                vanillaDyes()
                        )
                )
        );
    }

    /**
     * Matches any one of the sixteen vanilla dyes; each call builds a new Ingredient.
     */
    private static Ingredient vanillaDyes() {
        return Ingredient.of(
                Items.WHITE_DYE,
                Items.ORANGE_DYE,
                Items.MAGENTA_DYE,
                Items.LIGHT_BLUE_DYE,
                Items.YELLOW_DYE,
                Items.LIME_DYE,
                Items.PINK_DYE,
                Items.GRAY_DYE,
                Items.LIGHT_GRAY_DYE,
                Items.CYAN_DYE,
                Items.PURPLE_DYE,
                Items.BLUE_DYE,
                Items.BROWN_DYE,
                Items.GREEN_DYE,
                Items.RED_DYE,
                Items.BLACK_DYE
        );
    }
}
