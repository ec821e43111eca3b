// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.crafting.ShieldDecorationRecipe (plain: one banner and one undecorated shield; a copy of the shield takes the banner's patterns and base colour).
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

public class ShieldDecorationRecipe extends CustomRecipe {
    public ShieldDecorationRecipe(CraftingBookCategory category) {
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
        result.set(DataComponents.BASE_COLOR, ((BannerItem) found[1].getItem()).getColor());
        return result;
    }

    /** The shield and the banner, when the grid holds one of each and nothing else, or null. */
    private static ItemStack[] find(CraftingInput input) {
        ItemStack shield = ItemStack.EMPTY;
        ItemStack banner = ItemStack.EMPTY;
        for (ItemStack stack : input.items()) {
            // Rejects a shield with a base colour, unlike Minecraft, which rejects one only if it
            // has banner pattern layers, so there a shield decorated with a plain banner can be
            // decorated again.
            if (shield.isEmpty() && stack.is(Items.SHIELD) && !stack.has(DataComponents.BASE_COLOR)) {
                shield = stack;
            } else if (banner.isEmpty() && stack.getItem() instanceof BannerItem) {
                banner = stack;
            } else if (!stack.isEmpty()) {
                return null;
            }
        }
        return shield.isEmpty() || banner.isEmpty() ? null : new ItemStack[]{shield, banner};
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SHIELD_DECORATION;
    }
}
