// Stand-in for Supplementaries (net.mehvahdjukaar.supplementaries): common.items.crafting.FlagFromBannerRecipe, a flag takes a same-coloured banner's patterns (plain).
package net.mehvahdjukaar.supplementaries.common.items.crafting;

import net.mehvahdjukaar.supplementaries.common.items.FlagItem;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

public class FlagFromBannerRecipe extends CustomRecipe {
    public static final RecipeSerializer<FlagFromBannerRecipe> SERIALIZER = new SimpleCraftingRecipeSerializer<>(FlagFromBannerRecipe::new);

    public FlagFromBannerRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return find(input) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        ItemStack[] found = find(input);
        if (found == null) {
            return ItemStack.EMPTY;
        }
        ItemStack result = found[0].copyWithCount(1);
        result.set(DataComponents.BANNER_PATTERNS, found[1].getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY));
        return result;
    }

    /** One flag and one banner of its colour and nothing else, or null. */
    private static ItemStack[] find(CraftingInput input) {
        ItemStack flag = ItemStack.EMPTY;
        ItemStack banner = ItemStack.EMPTY;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            if (flag.isEmpty() && stack.getItem() instanceof FlagItem) {
                flag = stack;
            } else if (banner.isEmpty() && stack.getItem() instanceof BannerItem) {
                banner = stack;
            } else {
                return null;
            }
        }
        if (flag.isEmpty() || banner.isEmpty()
                || ((FlagItem) flag.getItem()).getFlag().getColor() != ((BannerItem) banner.getItem()).getColor()) {
            return null;
        }
        return new ItemStack[]{flag, banner};
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return SERIALIZER;
    }
}
