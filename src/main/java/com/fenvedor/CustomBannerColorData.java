/*
 * Stores custom banner colors in one root compound inside the custom-data component of item stacks
 * and block entities. The compound holds a saved base color and an int array of pattern-layer
 * colors. Item writes go through CustomData.update, and block-entity writes go through
 * updateBlockEntity, which rebuilds the entity's component map. Reads work on a copied tag. The
 * copy helpers move the whole root compound between an entity and an item, or from one item to
 * another, and replace any root already on the destination.
 */
package com.fenvedor;

import java.util.Arrays;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class CustomBannerColorData {
    /**
     * Every entry sits inside this compound, so removing this key removes all banner color data at
     * once.
     */
    private static final String TAG_ROOT = "fenvedor_custom_banner";
    private static final String TAG_BASE = "base";
    private static final String TAG_PATTERN_COLORS = "pattern_colors";

    private CustomBannerColorData() {
    }

    public static void writeBaseColor(ItemStack stack, NamedPaintColor color) {
        // root(tag) creates the compound when it is missing, so the first write on a stack needs
        // no setup.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> root(tag).put(TAG_BASE, color.save()));
    }

    public static void clearBaseColor(ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            // rootOrNull is used instead of root so that clearing a stack with no data does not
            // add an empty compound.
            CompoundTag root = rootOrNull(tag);
            if (root == null) {
                return;
            }
            root.remove(TAG_BASE);
            // The root is dropped once it is empty, so has() and the copy helpers treat the stack
            // as uncolored; any stored pattern colors keep the root alive.
            if (root.isEmpty()) {
                tag.remove(TAG_ROOT);
            }
        });
    }

    public static void writeBaseColor(BannerBlockEntity entity, NamedPaintColor color) {
        updateBlockEntity(entity, tag -> root(tag).put(TAG_BASE, color.save()));
    }

    /**
     * The array grows to layerIndex + 1 and gaps are zero-filled. For example, length 2 with index
     * 4 becomes length 5, slots 2 and 3 hold 0, and slot 4 gets the color. A negative index
     * throws.
     */
    public static void appendPatternColor(ItemStack stack, int layerIndex, NamedPaintColor color) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            CompoundTag root = root(tag);
            int[] colors = root.getIntArray(TAG_PATTERN_COLORS);
            if (colors.length <= layerIndex) {
                colors = Arrays.copyOf(colors, layerIndex + 1);
            }
            // Forcing full alpha keeps a stored color from ever being 0, which readPatternColors
            // treats as an unset slot.
            colors[layerIndex] = opaqueArgb(color);
            root.putIntArray(TAG_PATTERN_COLORS, colors);
        });
    }

    @Nullable
    public static NamedPaintColor readBaseColor(ItemStack stack) {
        return readBaseColor(customTag(stack));
    }

    @Nullable
    public static NamedPaintColor readBaseColor(BlockEntity entity) {
        return readBaseColor(customTag(entity));
    }

    public static int[] readPatternColors(ItemStack stack) {
        return readPatternColors(customTag(stack));
    }

    public static int[] readPatternColors(BlockEntity entity) {
        return readPatternColors(customTag(entity));
    }

    public static boolean has(ItemStack stack) {
        CompoundTag tag = customTag(stack);
        // Counts as colored when either a base color or at least one non-zero pattern slot is
        // present.
        return readBaseColor(tag) != null || readPatternColors(tag).length > 0;
    }

    public static void copyBlockEntityColorsToItem(BlockEntity entity, ItemStack stack) {
        copyColorsToItem(copyBlockEntityColors(entity), stack);
    }

    @Nullable
    public static CompoundTag copyBlockEntityColors(BlockEntity entity) {
        CompoundTag root = rootOrNull(customTag(entity));
        // Returns a copy so later edits to the entity do not reach the caller. It returns null
        // when there is nothing to copy, which copyColorsToItem then ignores.
        return root == null || root.isEmpty() ? null : root.copy();
    }

    public static void copyColorsToItem(@Nullable CompoundTag colors, ItemStack stack) {
        if (colors == null || colors.isEmpty()) {
            return;
        }
        // Copying again lets one snapshot be applied to several stacks without them sharing a tag.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.put(TAG_ROOT, colors.copy()));
    }

    public static boolean copyItemColorsToBlockEntity(ItemStack sourceStack, BlockEntity destinationEntity) {
        CompoundTag root = rootOrNull(customTag(sourceStack));
        // Returns false when nothing was copied, either because there is no source data or no
        // destination.
        if (root == null || root.isEmpty() || destinationEntity == null) {
            return false;
        }
        updateBlockEntity(destinationEntity, tag -> tag.put(TAG_ROOT, root.copy()));
        return true;
    }

    public static boolean copyItemColorsToItem(ItemStack sourceStack, ItemStack destinationStack) {
        CompoundTag root = rootOrNull(customTag(sourceStack));
        if (root == null || root.isEmpty() || destinationStack == null || destinationStack.isEmpty()) {
            return false;
        }
        CustomData.update(DataComponents.CUSTOM_DATA, destinationStack, tag -> tag.put(TAG_ROOT, root.copy()));
        return true;
    }

    @Nullable
    private static NamedPaintColor readBaseColor(CompoundTag tag) {
        CompoundTag root = rootOrNull(tag);
        return root != null && root.contains(TAG_BASE, Tag.TAG_COMPOUND)
            ? NamedPaintColor.fromTag(root.getCompound(TAG_BASE))
            : null;
    }

    private static int[] readPatternColors(CompoundTag tag) {
        CompoundTag root = rootOrNull(tag);
        // A missing root, or a pattern entry of another type, reads as no pattern colors.
        if (root == null || !root.contains(TAG_PATTERN_COLORS, Tag.TAG_INT_ARRAY)) {
            return new int[0];
        }
        int[] colors = root.getIntArray(TAG_PATTERN_COLORS);
        int length = colors.length;
        // Only trailing zeros are trimmed. For example, [c1, 0, c3, 0, 0] becomes [c1, 0, c3], and
        // interior gaps stay as 0.
        while (length > 0 && colors[length - 1] == 0) {
            length--;
        }
        return length == colors.length ? colors : Arrays.copyOf(colors, length);
    }

    private static CompoundTag customTag(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            // A null or empty stack yields a fresh empty tag, so every reader ends up reporting no
            // data.
            return new CompoundTag();
        }
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    private static CompoundTag customTag(BlockEntity entity) {
        if (entity == null) {
            return new CompoundTag();
        }
        return entity.components().getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    @Nullable
    private static CompoundTag rootOrNull(CompoundTag tag) {
        return !tag.contains(TAG_ROOT, Tag.TAG_COMPOUND) ? null : tag.getCompound(TAG_ROOT);
    }

    private static CompoundTag root(CompoundTag tag) {
        if (!tag.contains(TAG_ROOT, Tag.TAG_COMPOUND)) {
            tag.put(TAG_ROOT, new CompoundTag());
        }
        return tag.getCompound(TAG_ROOT);
    }

    private static int opaqueArgb(NamedPaintColor color) {
        // Keeps the RGB bits and sets alpha to 0xFF, so 0x00123456 becomes 0xFF123456.
        return 0xFF000000 | (color.argb() & 0xFFFFFF);
    }

    /**
     * Edits a copy of the entity's custom tag, then rebuilds the component map from all existing
     * components with only custom data replaced. An empty tag removes the component. setChanged
     * marks the entity so the change is saved.
     */
    private static void updateBlockEntity(BlockEntity entity, Consumer<CompoundTag> update) {
        CompoundTag tag = customTag(entity);
        update.accept(tag);
        DataComponentMap.Builder components = DataComponentMap.builder().addAll(entity.components());
        components.set(DataComponents.CUSTOM_DATA, tag.isEmpty() ? null : CustomData.of(tag));
        entity.setComponents(components.build());
        entity.setChanged();
    }
}
