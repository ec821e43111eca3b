/*
 * Carries exact dye colors for rope bunting blocks from the block entity into model data and then
 * into rendering. addModelData reads each horizontal direction's item from the tile and stores an
 * opaque ARGB value under that direction's key. exactArgb then reads it back from the model data.
 * renderWithExactColor makes a color visible to currentRenderColor on the calling thread while the
 * runnable runs, then puts back whatever value was there before, so nested calls unwind correctly.
 */
package com.fenvedor.client;

import com.fenvedor.CustomDyeObjectData;
import com.fenvedor.NamedPaintColor;

import java.util.EnumMap;
import java.util.Map;

import net.mehvahdjukaar.moonlight.api.client.model.ExtraModelData;
import net.mehvahdjukaar.moonlight.api.client.model.ModelDataKey;
import net.mehvahdjukaar.supplementaries.common.block.blocks.RopeBuntingBlock;
import net.mehvahdjukaar.supplementaries.common.block.tiles.BuntingBlockTile;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

public final class RopeBuntingDyeRenderer {
    /**
     * One model-data key per horizontal direction, created once in the static block below.
     */
    private static final Map<Direction, ModelDataKey<Integer>> EXACT_COLORS =
            new EnumMap<>(Direction.class);
    /**
     * The color is held per thread, so renders on separate threads do not see each other's value.
     */
    private static final ThreadLocal<Integer> RENDER_COLOR = new ThreadLocal<>();

    static {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            EXACT_COLORS.put(direction, new ModelDataKey<>(Integer.class));
        }
    }

    /**
     * Directions whose item carries no custom dye are left out of the model data rather than
     * stored as null.
     */
    public static void addModelData(BuntingBlockTile tile, ExtraModelData.Builder builder) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            Integer argb = exactArgb(tile, direction);
            if (argb != null) {
                builder.with(EXACT_COLORS.get(direction), argb);
            }
        }
    }

    /**
     * Returns null both for missing model data and for a direction whose color was never added.
     */
    public static Integer exactArgb(ExtraModelData data, Direction direction) {
        return data == null ? null : data.get(EXACT_COLORS.get(direction));
    }

    public static Integer exactArgb(BuntingBlockTile tile, Direction direction) {
        NamedPaintColor color = CustomDyeObjectData.read(stackForVisualDirection(tile, direction));
        // The alpha is forced to full and only the RGB of the paint color is kept.
        return color == null ? null : 0xff000000 | (color.argb() & 0x00ffffff);
    }

    public static Integer currentRenderColor() {
        return RENDER_COLOR.get();
    }

    public static void renderWithExactColor(Integer color, Runnable runnable) {
        Integer previous = RENDER_COLOR.get();
        // A null color clears the value for the duration of the runnable instead of inheriting the
        // outer one.
        if (color == null) {
            RENDER_COLOR.remove();
        } else {
            RENDER_COLOR.set(color);
        }
        try {
            runnable.run();
        } finally {
            // The previous value is restored in finally, so an exception in the runnable does not
            // leave this color set.
            if (previous == null) {
                RENDER_COLOR.remove();
            } else {
                RENDER_COLOR.set(previous);
            }
        }
    }

    private static ItemStack stackForVisualDirection(BuntingBlockTile tile, Direction direction) {
        Direction visualDirection = direction;
        // When the block state has FLIP_TILE set to true, the item is read from the opposite side,
        // e.g. NORTH reads the SOUTH slot, index 0 by get2DDataValue.
        if (tile.getBlockState().hasProperty(RopeBuntingBlock.FLIP_TILE)
                && tile.getBlockState().getValue(RopeBuntingBlock.FLIP_TILE)) {
            visualDirection = direction.getOpposite();
        }
        return tile.getItem(visualDirection.get2DDataValue());
    }

    private RopeBuntingDyeRenderer() {
    }
}
