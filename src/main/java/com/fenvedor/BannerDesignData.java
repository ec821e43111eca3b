/*
 * Stores a 64x128 pixel design as an int array in an item stack's custom data component, under one
 * of two compound keys. One key is for the standalone design item and the other is for a design
 * carried by a banner or flag item. Reads go through readPayload, which returns null unless the
 * array has exactly PIXEL_COUNT entries and any stored size tags match the current dimensions.
 * Writes go through writePayload, which rejects arrays of the wrong length and stores the size
 * next to a copy of the array.
 */
package com.fenvedor;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

public final class BannerDesignData {

    public static final int WIDTH = 64;
    public static final int HEIGHT = 128;
    /**
     * 64 * 128 = 8192 entries; readers and writers both require arrays of exactly this length.
     */
    public static final int PIXEL_COUNT = WIDTH * HEIGHT;
    private static final String TAG_ROOT = "fenvedor_banner_design";
    private static final String TAG_ITEM_ROOT = "fenvedor_banner_item_design";
    private static final String TAG_WIDTH = "width";
    private static final String TAG_HEIGHT = "height";
    private static final String TAG_PIXELS = "pixels";

    private BannerDesignData() {
    }

    /**
     * Row-major with no bounds check: x must stay in 0..63 and y in 0..127, or the result lands in
     * another row. For example, (3, 2) gives 2 * 64 + 3 = 131.
     */
    public static int index(int x, int y) {
        return y * WIDTH + x;
    }

    public static boolean hasDesign(ItemStack stack) {
        return read(stack) != null;
    }

    public static int[] read(ItemStack stack) {
        return readPayload(stack, TAG_ROOT);
    }

    /**
     * A wrong-length array throws IllegalArgumentException from writePayload before any of the
     * display components below are set.
     */
    public static void write(ItemStack stack, int[] pixels) {
        writePayload(stack, TAG_ROOT, pixels);

        stack.set(DataComponents.ITEM_NAME, Component.literal("Banner Design"));
        stack.set(DataComponents.LORE, new ItemLore(List.of(Component.literal("Pixel Painter 1x2 canvas pattern"))));
        stack.set(DataComponents.RARITY, Rarity.UNCOMMON);
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
    }

    public static int[] readItemDesign(ItemStack stack) {
        return readPayload(stack, TAG_ITEM_ROOT);
    }

    public static boolean hasItemDesign(ItemStack stack) {
        return readItemDesign(stack) != null;
    }

    public static void writeItemDesign(ItemStack stack, int[] pixels) {
        writePayload(stack, TAG_ITEM_ROOT, pixels);
    }

    /**
     * Returns false and leaves target untouched when source has no valid item design; otherwise it
     * replaces any item design already on target.
     */
    public static boolean copyItemDesign(ItemStack source, ItemStack target) {
        int[] pixels = readItemDesign(source);
        if (pixels == null) {
            return false;
        }

        writeItemDesign(target, pixels);
        return true;
    }

    private static int[] readPayload(ItemStack stack, String rootTag) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }

        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // The tag is a copy, so reading never changes the stack.
        CompoundTag tag = customData.copyTag();
        if (!tag.contains(rootTag, Tag.TAG_COMPOUND)) {
            return null;
        }

        CompoundTag designTag = tag.getCompound(rootTag);
        int[] pixels = designTag.getIntArray(TAG_PIXELS);
        // Designs without width or height tags are accepted on length alone. If either tag is
        // present, both must match, because a missing one reads as 0 and fails the check.
        boolean hasSizeTags = designTag.contains(TAG_WIDTH, Tag.TAG_INT) || designTag.contains(TAG_HEIGHT, Tag.TAG_INT);
        boolean matchesCurrentSize = designTag.getInt(TAG_WIDTH) == WIDTH && designTag.getInt(TAG_HEIGHT) == HEIGHT;
        if ((hasSizeTags && !matchesCurrentSize) || pixels.length != PIXEL_COUNT) {
            return null;
        }

        return pixels;
    }

    private static void writePayload(ItemStack stack, String rootTag, int[] pixels) {
        if (pixels.length != PIXEL_COUNT) {
            throw new IllegalArgumentException("A banner design must contain " + PIXEL_COUNT + " pixels");
        }

        // The stored array is separate from the caller's, so later edits to the caller's array do
        // not reach the item.
        int[] pixelsCopy = pixels.clone();
        // Only the given root key is replaced; other custom data entries, including the other
        // design key, are kept.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            CompoundTag designTag = new CompoundTag();
            designTag.putInt(TAG_WIDTH, WIDTH);
            designTag.putInt(TAG_HEIGHT, HEIGHT);
            designTag.putIntArray(TAG_PIXELS, pixelsCopy);
            tag.put(rootTag, designTag);
        });
    }

    /**
     * An all-zero array counts as empty, and so does a zero-length one.
     */
    public static boolean isEmpty(int[] pixels) {
        for (int pixel : pixels) {
            if (pixel != 0) {
                return false;
            }
        }

        return true;
    }
}
