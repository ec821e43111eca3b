/*
 * Crafting recipe that recolors one banner-like item with one dye source when the grid holds only
 * those two items. findBanner and findDye each scan the grid and return null on a second match,
 * and both matches and assemble rely on them. A mixed pigment stores a custom base color through
 * CustomBannerColorData. A vanilla dye either turns a BannerItem into the banner of that color or
 * stores the nearest named paint color on other banner-like items.
 */
package com.fenvedor;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BannerBlock;

public class CustomBannerDyeRecipe extends CustomRecipe {
    public CustomBannerDyeRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // The finders skip items that are neither banner-like nor dye, so the count of 2 is what
        // rejects any extra ingredient.
        return findBanner(input) != null && findDye(input) != null && input.ingredientCount() == 2;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        ItemStack banner = findBanner(input);
        DyeSource dye = findDye(input);
        if (banner == null || dye == null) {
            return ItemStack.EMPTY;
        }
        // Custom pigment path. The compat recolor is tried first, and when it returns empty a
        // plain single copy is used instead; the base color is written in both cases.
        if (dye.customColor() != null) {
            ItemStack dyed = Compat25DyeSupport.recolorCeilingBannerItem(banner, dye.customColor());
            if (dyed.isEmpty()) {
                dyed = banner.copyWithCount(1);
            }
            CustomBannerColorData.writeBaseColor(dyed, dye.customColor());
            return dyed;
        }
        return dye.vanillaColor() == null ? ItemStack.EMPTY : dyeVanillaBanner(banner, dye.vanillaColor());
    }

    public boolean canCraftInDimensions(int width, int height) {
        // The recipe needs at least two slots, for the banner and the dye.
        return width * height >= 2;
    }

    public RecipeSerializer<?> getSerializer() {
        return CustomDyeRecipeRegistry.customBannerDyeSerializer();
    }

    private static ItemStack dyeVanillaBanner(ItemStack banner, DyeColor color) {
        ItemStack dyed;
        // A real banner item is swapped to the banner block of the dye's color, and any custom
        // base color is cleared so the block color shows. Other banner-like items keep their item
        // and store the nearest paint color to the dye's diffuse color, with alpha forced to 0xFF.
        if (banner.getItem() instanceof BannerItem) {
            dyed = banner.transmuteCopy(BannerBlock.byColor(color), 1);
            CustomBannerColorData.clearBaseColor(dyed);
            return dyed;
        }
        dyed = banner.copyWithCount(1);
        CustomBannerColorData.writeBaseColor(dyed, NamedPaintColor.nearest(0xFF000000 | (color.getTextureDiffuseColor() & 0x00FFFFFF)));
        return dyed;
    }

    @Nullable
    private static ItemStack findBanner(CraftingInput input) {
        ItemStack found = null;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty() || !isBannerLike(stack)) {
                continue;
            }
            // A second banner-like item makes the search fail, so the recipe does not match.
            if (found != null) {
                return null;
            }
            found = stack;
        }
        return found;
    }

    @Nullable
    private static DyeSource findDye(CraftingInput input) {
        DyeSource found = null;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            DyeSource source = dyeSource(stack);
            if (source == null) {
                continue;
            }
            if (found != null) {
                return null;
            }
            found = source;
        }
        return found;
    }

    @Nullable
    private static DyeSource dyeSource(ItemStack stack) {
        // A mixed pigment is checked before DyeItem, so a stack that gives a paint color is always
        // treated as a custom color.
        NamedPaintColor paint = MixedPigmentItem.color(stack);
        if (paint != null) {
            return new DyeSource(null, paint);
        }
        if (stack.getItem() instanceof DyeItem dyeItem) {
            return new DyeSource(dyeItem.getDyeColor(), null);
        }
        return null;
    }

    private static boolean isBannerLike(ItemStack stack) {
        return stack.getItem() instanceof BannerItem
            || stack.is(ItemTags.BANNERS)
            || isSupplementariesFlagItem(stack);
    }

    private static boolean isSupplementariesFlagItem(ItemStack stack) {
        // Compares the class name as a string, so no class from that mod has to be present at
        // compile time.
        return stack.getItem().getClass().getName().equals("net.mehvahdjukaar.supplementaries.common.items.FlagItem");
    }

    /**
     * dyeSource sets exactly one of the two fields.
     */
    private record DyeSource(@Nullable DyeColor vanillaColor, @Nullable NamedPaintColor customColor) {
    }
}
