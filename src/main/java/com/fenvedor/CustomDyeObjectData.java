/*
 * Stores and reads a named paint color under one root key in an item's custom-data component, and
 * builds display names for items that carry such a color. Bed items get both the stored color and
 * an item-name component. A bed's color can also come from compat variant data or be averaged from
 * portable face paint. nearestDyeColor and stripVanillaColorPrefix map custom colors and names
 * back to vanilla dye colors and uncolored base names.
 */
package com.fenvedor;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class CustomDyeObjectData {
    private static final String TAG_ROOT = "fenvedor_custom_dye";
    /**
     * Prefixes are matched only at the start of a name, ignoring case, and include the trailing
     * space; both Gray and Grey spellings are listed.
     */
    private static final String[] VANILLA_COLOR_PREFIXES = {
        "Light Blue ",
        "Light Gray ",
        "Light Grey ",
        "White ",
        "Orange ",
        "Magenta ",
        "Yellow ",
        "Lime ",
        "Pink ",
        "Gray ",
        "Grey ",
        "Cyan ",
        "Purple ",
        "Blue ",
        "Brown ",
        "Green ",
        "Red ",
        "Black "
    };

    private CustomDyeObjectData() {
    }

    public static void write(ItemStack stack, NamedPaintColor color) {
        // Replaces any color already stored under the root key.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.put(TAG_ROOT, color.save()));
    }

    public static void writeBedItem(ItemStack stack, NamedPaintColor color) {
        write(stack, color);
        // Sets the item-name component to the color name plus " Bed", for example "Rust Bed".
        stack.set(DataComponents.ITEM_NAME, bedName(color));
    }

    public static Component bedName(NamedPaintColor color) {
        return Component.literal(color.name() + " Bed");
    }

    public static Component objectName(NamedPaintColor color, ItemStack renderStack) {
        // A variant-specific name wins; otherwise the name is the color name followed by the
        // uncolored base name.
        Component variantName = DecorVariantItems.customObjectName(renderStack, color);
        if (variantName != null) {
            return variantName;
        }
        return Component.literal(color.name() + " " + objectBaseName(renderStack));
    }

    public static boolean isPortableDyeableItem(ItemStack stack) {
        return CustomDyeTargets.isPortableDyeableItem(stack);
    }

    public static String objectBaseName(ItemStack stack) {
        String variantName = DecorVariantItems.displayName(stack);
        if (variantName != null) {
            return variantName;
        }
        if (stack == null || stack.isEmpty()) {
            return "Item";
        }
        // Uses the item's own name with a leading vanilla color word removed, so a color-named
        // item reads as "<custom color> <base>".
        return stripVanillaColorPrefix(stack.getItem().getName(stack).getString());
    }

    @Nullable
    public static NamedPaintColor read(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return root.contains(TAG_ROOT, Tag.TAG_COMPOUND) ? NamedPaintColor.fromTag(root.getCompound(TAG_ROOT)) : null;
    }

    @Nullable
    public static NamedPaintColor readBedItemColor(ItemStack stack) {
        // The color is looked up in order: the stored color, then the compat bed variant, then an
        // average of the portable face paint.
        NamedPaintColor color = read(stack);
        if (color != null) {
            return color;
        }
        NamedPaintColor compatColor = CompatVariantBlocks.decorColor(stack, CompatVariantBlocks.Family.BED);
        if (compatColor != null) {
            return compatColor;
        }
        return colorFromPortablePaint(PortableBlockPaintData.read(stack));
    }

    @Nullable
    public static NamedPaintColor colorFromPortablePaint(ListTag faceData) {
        if (faceData == null || faceData.isEmpty()) {
            return null;
        }
        long redSum = 0L;
        long greenSum = 0L;
        long blueSum = 0L;
        int count = 0;
        for (int faceIndex = 0; faceIndex < faceData.size(); faceIndex++) {
            int[] pixels = faceData.getCompound(faceIndex).getIntArray("pixels");
            // Faces whose pixel array is not exactly 64 * 64 = 4096 entries are skipped.
            if (pixels.length != 64 * 64) {
                continue;
            }

            for (int pixel : pixels) {
                // Zero pixels and pixels whose visible alpha is 0 are ignored, so only painted,
                // visible pixels enter the average.
                if (pixel == 0) {
                    continue;
                }
                int argb = FacePaint.visibleArgb(pixel);
                if ((argb >>> 24) == 0) {
                    continue;
                }
                redSum += (argb >> 16) & 0xFF;
                greenSum += (argb >> 8) & 0xFF;
                blueSum += argb & 0xFF;
                count++;
            }
        }

        // Too few visible pixels to derive a representative color
        if (count < 512) {
            return null;
        }
        // Integer averages per channel are packed opaque and snapped to the nearest named color.
        // For example, a red sum of 102000 over 600 pixels gives 170.
        return NamedPaintColor.nearest(0xFF000000
            | ((int) (redSum / count) << 16)
            | ((int) (greenSum / count) << 8)
            | (int) (blueSum / count));
    }

    public static boolean has(ItemStack stack) {
        return read(stack) != null;
    }

    public static DyeColor nearestDyeColor(NamedPaintColor color) {
        // Starts from WHITE and replaces only on a strictly smaller squared RGB distance, so ties
        // keep the earlier DyeColor constant.
        DyeColor nearest = DyeColor.WHITE;
        int distance = Integer.MAX_VALUE;
        int rgb = color.argb() & 0xFFFFFF;
        int red = (rgb >> 16) & 0xFF;
        int green = (rgb >> 8) & 0xFF;
        int blue = rgb & 0xFF;
        for (DyeColor dyeColor : DyeColor.values()) {
            // The dye color passes through the same visibleArgb transform as painted pixels, so
            // both sides are compared in one color space.
            int dyeRgb = FacePaint.visibleArgb(dyeColor.getTextureDiffuseColor()) & 0xFFFFFF;
            int redDistance = red - ((dyeRgb >> 16) & 0xFF);
            int greenDistance = green - ((dyeRgb >> 8) & 0xFF);
            int blueDistance = blue - (dyeRgb & 0xFF);
            int candidateDistance = redDistance * redDistance + greenDistance * greenDistance + blueDistance * blueDistance;
            if (candidateDistance < distance) {
                distance = candidateDistance;
                nearest = dyeColor;
            }
        }
        return nearest;
    }

    private static String stripVanillaColorPrefix(String name) {
        if (name == null || name.isBlank()) {
            return "Item";
        }
        for (String prefix : VANILLA_COLOR_PREFIXES) {
            // The name must be longer than the prefix, so a name that is only a color word is not
            // reduced to an empty string. For example, "Light Gray Carpet" becomes "Carpet".
            if (name.regionMatches(true, 0, prefix, 0, prefix.length()) && name.length() > prefix.length()) {
                return name.substring(prefix.length());
            }
        }
        return name;
    }
}
