/*
 * Shapeless recipe that recolours one target item using the single paint colour carried by a
 * MixedPigmentItem. The vanilla batch dye recipe is tried first. Otherwise matches needs exactly
 * one target, exactly one colour stack, and no other ingredients. assemble then tries handlers in
 * a fixed order (wearables, Compat25 native items, compat block variants, vanilla wool, gabes
 * wool, portable objects) and falls back to a DYED_COLOR component plus CustomDyeObjectData. Each
 * result holds a single item.
 */
package com.fenvedor;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public class CustomObjectDyeRecipe extends CustomRecipe {
    /**
     * Gabes wool is recognised by comparing item registry keys, so its item is never referenced
     * directly.
     */
    private static final ResourceLocation GABES_WOOL_ID = ResourceLocation.fromNamespaceAndPath("gabes_tweaks", "wool");

    public CustomObjectDyeRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // ingredientCount() == 2 rejects any extra stack that is neither the target nor a colour;
        // two targets or two colours already fail, because the finders then return null.
        return VanillaBatchDyeRecipe.matches(input)
                || (findTarget(input) != null && findColor(input) != null && input.ingredientCount() == 2);
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        // Mirrors matches: a non-empty batch result takes priority over the single-target path.
        ItemStack batch = VanillaBatchDyeRecipe.assemble(input);
        if (!batch.isEmpty()) {
            return batch;
        }

        ItemStack target = findTarget(input);
        NamedPaintColor color = findColor(input);
        // Both values are recomputed from the input because the recipe keeps no state between
        // matches and assemble.
        if (target == null || color == null) {
            return ItemStack.EMPTY;
        }
        // The first handler that yields a stack wins, so moving a branch changes which
        // representation a target gets.
        if (WearableDyeTargets.isExactDyeTarget(target)) {
            return WearableDyeTargets.dyedCopy(target, color);
        }
        // Native recolours are also passed to CustomDyeObjectEvents before being returned.
        ItemStack nativeDye = Compat25DyeSupport.recolorNativeItem(target, color);
        if (!nativeDye.isEmpty()) {
            CustomDyeObjectEvents.dyeObjectItem(nativeDye, color);
            return nativeDye;
        }
        ItemStack variant = CompatVariantBlocks.recolor(target, color);
        if (!variant.isEmpty()) {
            return variant;
        }
        // Vanilla wool is swapped for a wool-family variant instead of being tinted in place.
        if (isVanillaWool(target)) {
            return dyeVanillaWool(target, color);
        }
        if (isGabesWool(target)) {
            return dyeGabesWool(target, color);
        }
        // Portable targets try a decor variant first; failing that, a one-item copy is tagged
        // through CustomDyeObjectEvents instead of receiving DYED_COLOR.
        if (CustomDyeTargets.isPortableDyeableItem(target)) {
            ItemStack decor = DecorVariantItems.recolor(target, color);
            if (!decor.isEmpty()) {
                return decor;
            }
            ItemStack result = target.copyWithCount(1);
            CustomDyeObjectEvents.dyeObjectItem(result, color);
            return result;
        }

        ItemStack result = target.copyWithCount(1);
        // The mask keeps only RGB, so argb 0xFF8B1E1E is stored as 0x8B1E1E; true shows the colour
        // in the tooltip.
        result.set(DataComponents.DYED_COLOR, new DyedItemColor(color.argb() & 0xFFFFFF, true));
        CustomDyeObjectData.write(result, color);
        return result;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Any grid with two or more slots fits. A 1x2 grid passes, but 1x1 cannot hold both target
        // and colour.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return CustomDyeRecipeRegistry.customObjectDyeSerializer();
    }

    @Nullable
    private static ItemStack findTarget(CraftingInput input) {
        ItemStack target = null;
        for (int slot = 0; slot < input.size(); slot++) {
            ItemStack stack = input.getItem(slot);
            if (stack.isEmpty() || !isTarget(stack)) {
                continue;
            }
            if (target != null) {
                return null;
            }
            target = stack;
        }
        return target;
    }

    @Nullable
    private static NamedPaintColor findColor(CraftingInput input) {
        NamedPaintColor color = null;
        for (int slot = 0; slot < input.size(); slot++) {
            ItemStack stack = input.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            NamedPaintColor stackColor = MixedPigmentItem.color(stack);
            if (stackColor == null) {
                continue;
            }
            if (color != null) {
                return null;
            }
            color = stackColor;
        }
        return color;
    }

    /**
     * Banners and beds are excluded here; their own bed and banner dye serializers appear in
     * CustomDyeRecipeRegistry.
     */
    private static boolean isTarget(ItemStack stack) {
        return !stack.is(ItemTags.BANNERS)
                && !stack.is(ItemTags.BEDS)
                && (
                CompatVariantBlocks.supportsTarget(stack)
                || isVanillaWool(stack)
                || isGabesWool(stack)
                || WearableDyeTargets.isExactDyeTarget(stack)
                || CustomDyeTargets.isDyeableItem(stack)
        );
    }

    /**
     * The target is ignored: the result depends only on the colour, so every vanilla wool colour
     * gives the same output for a given paint.
     */
    static ItemStack dyeVanillaWool(ItemStack target, NamedPaintColor color) {
        return CompatVariantBlocks.recolor(CompatVariantBlocks.Family.WOOL, color);
    }

    /**
     * Tints a one-item copy and sets the base item name (not a custom name) to color.name()
     * followed by " Wool Ball".
     */
    static ItemStack dyeGabesWool(ItemStack target, NamedPaintColor color) {
        ItemStack result = target.copyWithCount(1);
        result.set(DataComponents.DYED_COLOR, new DyedItemColor(color.argb() & 0xFFFFFF, true));
        CustomDyeObjectData.write(result, color);
        result.set(DataComponents.ITEM_NAME, Component.literal(color.name() + " Wool Ball"));
        return result;
    }

    static boolean isGabesWool(ItemStack stack) {
        return GABES_WOOL_ID.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    /**
     * Exactly the sixteen vanilla wool items; modded wool is not included.
     */
    static boolean isVanillaWool(ItemStack stack) {
        Item item = stack.getItem();
        return item == Items.WHITE_WOOL
                || item == Items.ORANGE_WOOL
                || item == Items.MAGENTA_WOOL
                || item == Items.LIGHT_BLUE_WOOL
                || item == Items.YELLOW_WOOL
                || item == Items.LIME_WOOL
                || item == Items.PINK_WOOL
                || item == Items.GRAY_WOOL
                || item == Items.LIGHT_GRAY_WOOL
                || item == Items.CYAN_WOOL
                || item == Items.PURPLE_WOOL
                || item == Items.BLUE_WOOL
                || item == Items.BROWN_WOOL
                || item == Items.GREEN_WOOL
                || item == Items.RED_WOOL
                || item == Items.BLACK_WOOL;
    }

    /**
     * Picks the DyeColor with the smallest squared RGB distance. Because the comparison is strict,
     * ties keep the earlier enum constant.
     */
    private static DyeColor closestVanillaDye(NamedPaintColor color) {
        int rgb = color.argb() & 0xFFFFFF;
        DyeColor closest = DyeColor.WHITE;
        int closestDistance = Integer.MAX_VALUE;
        for (DyeColor dyeColor : DyeColor.values()) {
            int candidate = FacePaint.visibleArgb(dyeColor.getTextureDiffuseColor()) & 0xFFFFFF;
            int distance = colorDistance(rgb, candidate);
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = dyeColor;
            }
        }
        return closest;
    }

    /**
     * Squared Euclidean RGB distance with no square root; pure red against black gives 255² =
     * 65025.
     */
    private static int colorDistance(int first, int second) {
        int ar = first >> 16 & 0xFF;
        int ag = first >> 8 & 0xFF;
        int ab = first & 0xFF;
        int br = second >> 16 & 0xFF;
        int bg = second >> 8 & 0xFF;
        int bb = second & 0xFF;
        int dr = ar - br;
        int dg = ag - bg;
        int db = ab - bb;
        return dr * dr + dg * dg + db * db;
    }

    /**
     * The switch covers all sixteen DyeColor constants, so no default branch is needed.
     */
    private static Item woolItemFor(DyeColor color) {
        return switch (color) {
            case WHITE -> Items.WHITE_WOOL;
            case ORANGE -> Items.ORANGE_WOOL;
            case MAGENTA -> Items.MAGENTA_WOOL;
            case LIGHT_BLUE -> Items.LIGHT_BLUE_WOOL;
            case YELLOW -> Items.YELLOW_WOOL;
            case LIME -> Items.LIME_WOOL;
            case PINK -> Items.PINK_WOOL;
            case GRAY -> Items.GRAY_WOOL;
            case LIGHT_GRAY -> Items.LIGHT_GRAY_WOOL;
            case CYAN -> Items.CYAN_WOOL;
            case PURPLE -> Items.PURPLE_WOOL;
            case BLUE -> Items.BLUE_WOOL;
            case BROWN -> Items.BROWN_WOOL;
            case GREEN -> Items.GREEN_WOOL;
            case RED -> Items.RED_WOOL;
            case BLACK -> Items.BLACK_WOOL;
        };
    }
}
