/*
 * Turns a named paint color into a pigment item stack and reads it back. The color is stored as a
 * compound under one custom-data key, and the stack's display name comes from the color's name.
 * Its custom model data is set to the closest vanilla dye, found by comparing hue, saturation and
 * brightness. createStack writes the color, shape hint and name together, and inventoryTick later
 * rewrites the shape hint whenever it no longer matches the stored color.
 */
package com.fenvedor;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class MixedPigmentItem extends Item {
    private static final String TAG_ROOT = "fenvedor_mixed_pigment";

    public MixedPigmentItem(final Properties properties) {
        super(properties);
    }

    /**
     * The display name is set both here and by the getName override, so a created stack shows the
     * color name either way.
     */
    public static ItemStack createStack(final NamedPaintColor color) {
        ItemStack stack = new ItemStack(FenveDor.MIXED_PIGMENT.get());
        writeColor(stack, color);
        writeShapeHint(stack, color);
        stack.set(DataComponents.ITEM_NAME, Component.literal(color.name()));
        return stack;
    }

    /**
     * Reads a copy of the custom data, so looking a color up never changes the stack; the item
     * type is not checked, and null means the key is missing or is not a compound (NBT type 10).
     */
    public static @Nullable NamedPaintColor color(final ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = data.copyTag();
        if (!tag.contains(TAG_ROOT, 10)) {
            return null;
        }
        return NamedPaintColor.fromTag(tag.getCompound(TAG_ROOT));
    }

    public static @Nullable Integer argb(final ItemStack stack) {
        NamedPaintColor color = color(stack);
        return color == null ? null : color.argb();
    }

    /**
     * Replaces only this key in the custom data, leaving other keys on the stack untouched.
     */
    public static void writeColor(final ItemStack stack, final NamedPaintColor color) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.put(TAG_ROOT, color.save()));
    }

    public static void writeShapeHint(final ItemStack stack, final NamedPaintColor color) {
        stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(shapeModelData(color)));
    }

    /**
     * Offsets the dye id by one, so the model data value is the dye's id plus one.
     */
    private static int shapeModelData(final NamedPaintColor color) {
        return closestShapeDye(color).getId() + 1;
    }

    /**
     * Colors below 10% saturation go to a gray-scale dye; the rest go to the chromatic dye with
     * the smallest weighted distance. For example, 0x336699 gives red 51, green 102 and blue 153,
     * so saturation is (153-51)/153 ≈ 0.67 and hue is 210 degrees.
     */
    private static DyeColor closestShapeDye(final NamedPaintColor color) {
        // Alpha is masked off, so transparency never affects which dye is chosen.
        int argb = color.argb() & 0x00FFFFFF;
        int red = (argb >> 16) & 0xFF;
        int green = (argb >> 8) & 0xFF;
        int blue = argb & 0xFF;
        int max = Math.max(red, Math.max(green, blue));
        int min = Math.min(red, Math.min(green, blue));
        float saturation = max == 0 ? 0.0F : (float) (max - min) / (float) max;
        if (saturation < 0.10F) {
            return closestNeutralDye(red, green, blue);
        }

        float hue = hueDegrees(red, green, blue);
        DyeColor bestDye = DyeColor.WHITE;
        double bestDistance = Double.MAX_VALUE;
        // Each candidate is measured after passing its diffuse color through
        // FacePaint.visibleArgb, the same way it would be shown.
        for (DyeColor candidate : DyeColor.values()) {
            if (isNeutral(candidate)) {
                continue;
            }

            int candidateArgb = FacePaint.visibleArgb(candidate.getTextureDiffuseColor()) & 0x00FFFFFF;
            int candidateRed = (candidateArgb >> 16) & 0xFF;
            int candidateGreen = (candidateArgb >> 8) & 0xFF;
            int candidateBlue = candidateArgb & 0xFF;
            float candidateHue = hueDegrees(candidateRed, candidateGreen, candidateBlue);
            int candidateMax = Math.max(candidateRed, Math.max(candidateGreen, candidateBlue));
            int candidateMin = Math.min(candidateRed, Math.min(candidateGreen, candidateBlue));
            float candidateSaturation = candidateMax == 0 ? 0.0F : (float) (candidateMax - candidateMin) / (float) candidateMax;
            double hueDistance = hueDistance(hue, candidateHue);
            // Scaling by 80 makes a full saturation gap of 1.0 weigh like 80 degrees of hue.
            double saturationDistance = (saturation - candidateSaturation) * 80.0D;
            // Brightness weighs far less: a gap of 255 counts as about 64 degrees.
            double valueDistance = (max - candidateMax) * 0.25D;
            double distance = hueDistance * hueDistance + saturationDistance * saturationDistance + valueDistance * valueDistance;
            // A strict comparison means that, on a tie, the dye that comes first in DyeColor order
            // wins.
            if (distance < bestDistance) {
                bestDistance = distance;
                bestDye = candidate;
            }
        }
        return bestDye;
    }

    /**
     * Only the brightest channel matters here, so 0x808080 (max 128) gives LIGHT_GRAY and 0x202020
     * (max 32) gives BLACK.
     */
    private static DyeColor closestNeutralDye(final int red, final int green, final int blue) {
        int max = Math.max(red, Math.max(green, blue));
        if (max < 48) {
            return DyeColor.BLACK;
        }
        if (max < 112) {
            return DyeColor.GRAY;
        }
        if (max < 190) {
            return DyeColor.LIGHT_GRAY;
        }
        return DyeColor.WHITE;
    }

    /**
     * Standard RGB-to-hue conversion in degrees, in the range 0 to 360; a pure gray (delta 0)
     * returns 0 to avoid dividing by zero.
     */
    private static float hueDegrees(final int red, final int green, final int blue) {
        int max = Math.max(red, Math.max(green, blue));
        int min = Math.min(red, Math.min(green, blue));
        int delta = max - min;
        if (delta == 0) {
            return 0.0F;
        }
        float hue;
        if (max == red) {
            hue = 60.0F * ((float) (green - blue) / delta);
        } else if (max == green) {
            hue = 60.0F * (2.0F + (float) (blue - red) / delta);
        } else {
            hue = 60.0F * (4.0F + (float) (red - green) / delta);
        }
        return hue < 0.0F ? hue + 360.0F : hue;
    }

    /**
     * Takes the shorter way around the color wheel, so 350 and 10 degrees are 20 apart, not 340.
     */
    private static double hueDistance(final float first, final float second) {
        double distance = Math.abs(first - second);
        return Math.min(distance, 360.0D - distance);
    }

    private static boolean isNeutral(final DyeColor color) {
        return color == DyeColor.WHITE || color == DyeColor.LIGHT_GRAY || color == DyeColor.GRAY || color == DyeColor.BLACK;
    }

    @Override
    public Component getName(final ItemStack stack) {
        NamedPaintColor color = color(stack);
        // Stacks without a stored color keep the item's normal name.
        return color == null ? super.getName(stack) : Component.literal(color.name());
    }

    @Override
    public void appendHoverText(
        final ItemStack stack,
        final TooltipContext context,
        final List<Component> lines,
        final TooltipFlag tooltipFlag
    ) {
    }

    @Override
    public void inventoryTick(
        final ItemStack stack,
        final Level level,
        final Entity entity,
        final int slotId,
        final boolean selected
    ) {
        // Recomputes the shape hint every tick and writes it only when it is missing or different.
        // This way a stack whose color changed through writeColor alone is corrected while it sits
        // in an inventory.
        NamedPaintColor color = color(stack);
        if (color == null) {
            return;
        }

        CustomModelData customModelData = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        int modelData = shapeModelData(color);
        if (customModelData == null || customModelData.value() != modelData) {
            stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(modelData));
        }
    }
}
