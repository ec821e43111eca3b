/*
 * Overrides the result of a third-party wool-block recipe when the grid holds a wicker block in
 * the centre, wool on the four edge cells and nothing else, giving a wool block recoloured with a
 * named paint colour. The colour comes from the four wool stacks, each read in turn from custom
 * dye data, from a colour name in its display name, or from a dyed colour that is not a vanilla
 * dye. If all four agree on one named colour, that colour is used. Otherwise their RGB channels
 * are averaged and mapped to the nearest named colour.
 */
package com.fenvedor.mixin;

import com.fenvedor.CompatVariantBlocks;
import com.fenvedor.CustomDyeObjectData;
import com.fenvedor.FacePaint;
import com.fenvedor.NamedPaintColor;

import java.util.Locale;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.crafting.CraftingInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.psxga.hardcoresurvival.WoolBlockRecipe", remap = false)
public abstract class GabesWoolBlockRecipeMixin {
    /**
     * These registry ids are what the centre and side cells are compared against.
     */
    private static final ResourceLocation GABES_WOOL = ResourceLocation.fromNamespaceAndPath("gabes_tweaks", "wool");
    private static final ResourceLocation GABES_WICKER_BLOCK = ResourceLocation.fromNamespaceAndPath("gabes_tweaks", "block_of_wicker");

    @Inject(method = "assemble(Lnet/minecraft/world/item/crafting/CraftingInput;Lnet/minecraft/core/HolderLookup$Provider;)Lnet/minecraft/world/item/ItemStack;", at = @At("RETURN"), cancellable = true)
    private void fenvedor$craftCustomWoolBlock(CraftingInput input, HolderLookup.Provider registries,
                                                   CallbackInfoReturnable<ItemStack> cir) {
        NamedPaintColor color = fenvedor$woolBlockColor(input);
        // A null colour, from a wrong layout or from only plain wool, keeps the recipe's own
        // output.
        if (color == null) return;
        ItemStack result = CompatVariantBlocks.recolor(CompatVariantBlocks.Family.WOOL, color);
        // An empty recolour result also keeps the recipe's own output.
        if (!result.isEmpty()) cir.setReturnValue(result);
    }

    // Expects a wicker block in the centre, wool on the four sides and empty corners.
    private static NamedPaintColor fenvedor$woolBlockColor(CraftingInput input) {
        // Exactly five ingredients means one centre and four sides; any item outside that plus
        // shape is rejected later by the loop.
        if (input.width() < 3 || input.height() < 3 || input.ingredientCount() != 5) return null;
        long r = 0, g = 0, b = 0;
        int samples = 0;
        boolean anyColoredWool = false;
        NamedPaintColor firstColor = null;
        // sameColor starts true and turns false at the first uncoloured wool or the first colour
        // whose id differs from firstColor.
        boolean sameColor = true;
        for (int y = 0; y < input.height(); y++) {
            for (int x = 0; x < input.width(); x++) {
                ItemStack stack = input.getItem(x, y);
                boolean center = x == 1 && y == 1;
                boolean side = (x == 1 && y == 0) || (x == 0 && y == 1) || (x == 2 && y == 1) || (x == 1 && y == 2);
                if (center) {
                    if (!fenvedor$isItem(stack, GABES_WICKER_BLOCK)) return null;
                } else if (side) {
                    if (!fenvedor$isItem(stack, GABES_WOOL)) return null;
                    NamedPaintColor stackColor = fenvedor$colorFromWool(stack);
                    if (stackColor != null) {
                        anyColoredWool = true;
                        if (firstColor == null) {
                            firstColor = stackColor;
                        } else if (!firstColor.id().equals(stackColor.id())) {
                            sameColor = false;
                        }
                    } else {
                        sameColor = false;
                    }
                    // Uncoloured wool still adds to the average: its dyed RGB, or white 0xFFFFFF
                    // when it has no dye, after the visible-colour adjustment.
                    int color = stackColor == null
                            ? FacePaint.visibleArgb(DyedItemColor.getOrDefault(stack, 0xFFFFFF)) & 0x00FFFFFF
                            : stackColor.argb() & 0x00FFFFFF;
                    r += (color >> 16) & 0xFF;
                    g += (color >> 8) & 0xFF;
                    b += color & 0xFF;
                    samples++;
                } else if (!stack.isEmpty()) {
                    return null;
                }
            }
        }
        // At least one coloured wool is required, so four plain wools give null. samples is always
        // 4 here, because each of the four side cells either adds one sample or returns early.
        if (!anyColoredWool || samples != 4) return null;
        if (sameColor && firstColor != null) return firstColor;
        // Each channel is averaged with integer division. For example, two sides at 0xFF0000 and
        // two at 0x0000FF give r = 510/4 = 127, g = 0 and b = 127, so 0xFF7F007F is passed to
        // nearest.
        return NamedPaintColor.nearest(0xFF000000 | (((int) (r / samples)) << 16) | (((int) (g / samples)) << 8) | ((int) (b / samples)));
    }

    /**
     * Checks three sources in order and returns the first hit: custom dye data, then a colour name
     * in the display name, then a dyed colour that matches no vanilla dye.
     */
    private static NamedPaintColor fenvedor$colorFromWool(ItemStack stack) {
        NamedPaintColor objectColor = CustomDyeObjectData.read(stack);
        if (objectColor != null) return objectColor;
        NamedPaintColor named = fenvedor$colorFromName(stack);
        if (named != null) return named;
        DyedItemColor dyed = stack.get(DataComponents.DYED_COLOR);
        if (dyed == null) return null;
        int color = FacePaint.visibleArgb(dyed.rgb()) & 0x00FFFFFF;
        // A dyed colour equal to a vanilla dye's visible colour counts as uncoloured, so wool dyed
        // the ordinary way does not produce a named colour here.
        if (fenvedor$isVanillaDyeRgb(color)) return null;
        return NamedPaintColor.nearest(0xFF000000 | color);
    }

    /**
     * Picks the longest normalized colour name that appears as whole words in the normalized
     * display name, with space padding on both strings enforcing word boundaries. If both "red"
     * and "dark red" were names, "Dark Red Wool" would match "dark red".
     */
    private static NamedPaintColor fenvedor$colorFromName(ItemStack stack) {
        String title = fenvedor$normalized(stack.getHoverName().getString());
        if (title.isBlank()) return null;
        String paddedTitle = " " + title + " ";
        NamedPaintColor best = null;
        int bestLength = 0;
        for (NamedPaintColor color : NamedPaintColor.all()) {
            String name = fenvedor$normalized(color.name());
            // Names no longer than the current best are skipped, so among equal lengths the first
            // match in all() order wins.
            if (name.length() <= bestLength) continue;
            if (paddedTitle.contains(" " + name + " ")) {
                best = color;
                bestLength = name.length();
            }
        }
        return best;
    }

    /**
     * Lowercases, turns each run of non-alphanumeric characters into one space, then trims; for
     * example "Sky-Blue  Wool!" becomes "sky blue wool".
     */
    private static String fenvedor$normalized(String value) {
        return value.toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9]+", " ")
                .trim()
                .replaceAll(" +", " ");
    }

    private static boolean fenvedor$isVanillaDyeRgb(int color) {
        for (DyeColor dye : DyeColor.values()) {
            if ((FacePaint.visibleArgb(dye.getTextureDiffuseColor()) & 0x00FFFFFF) == color) return true;
        }
        return false;
    }

    private static boolean fenvedor$isItem(ItemStack stack, ResourceLocation id) {
        // Empty stacks never match, whatever their item.
        return !stack.isEmpty() && id.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }
}
