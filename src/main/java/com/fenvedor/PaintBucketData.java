/*
 * Stores and reads a paint color on a vanilla water bucket. The color sits in a nested compound
 * under a root key, and the stack is given a fixed custom model data value and a name ending in
 * "Paint Bucket". Reading gives null for any stack that is not a water bucket or lacks the nested
 * compounds.
 */
package com.fenvedor;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;

public final class PaintBucketData {
    private static final String TAG_ROOT = "fenvedor_paint_bucket";
    private static final String TAG_COLOR = "color";
    private static final int PAINT_BUCKET_MODEL_DATA = 4014;

    public static ItemStack createStack(final NamedPaintColor color) {
        ItemStack stack = new ItemStack(Items.WATER_BUCKET);
        writeColor(stack, color);
        stack.set(DataComponents.ITEM_NAME, Component.literal(color.name() + " Paint Bucket"));
        stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(PAINT_BUCKET_MODEL_DATA));
        return stack;
    }

    /**
     * Replaces the whole root compound with one that holds only the color, dropping any other
     * entries that were under that key.
     */
    public static void writeColor(final ItemStack stack, final NamedPaintColor color) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            CompoundTag metadataTag = new CompoundTag();
            metadataTag.put(TAG_COLOR, color.save());
            tag.put(TAG_ROOT, metadataTag);
        });
    }

    public static @Nullable NamedPaintColor color(final ItemStack stack) {
        // Plain water buckets and other items fail one of these checks and give null, so callers
        // can treat null as "not a paint bucket".
        if (stack == null || stack.isEmpty() || !stack.is(Items.WATER_BUCKET)) {
            return null;
        }

        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = data.copyTag();
        // NBT type 10 is a compound; each level must be a compound, or the read gives null instead
        // of an empty color.
        if (!tag.contains(TAG_ROOT, 10)) {
            return null;
        }

        CompoundTag metadataTag = tag.getCompound(TAG_ROOT);
        if (!metadataTag.contains(TAG_COLOR, 10)) {
            return null;
        }
        return NamedPaintColor.fromTag(metadataTag.getCompound(TAG_COLOR));
    }

    public static @Nullable Integer argb(final ItemStack stack) {
        NamedPaintColor color = color(stack);
        return color == null ? null : color.argb();
    }

    /**
     * Static helper only; it is never instantiated.
     */
    private PaintBucketData() {
    }
}
