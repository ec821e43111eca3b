/*
 * Paintbrush item whose use and use-on-block both pass, with static helpers for painting with it.
 * The helpers pick a colour from the other hand or from the brush's loaded colour. They store that
 * colour and a stroke counter in the stack's custom data and turn the counter into a fading alpha.
 * Loading a colour resets the counter, and consumeStoredPaint advances it up to
 * STORED_PAINT_FADE_STROKES. The alpha helpers interpolate from a start alpha down to a minimum
 * over that range.
 */
package com.fenvedor;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;

public class PaintbrushItem extends Item {
    private static final String TAG_BRUSH_COLOR = "fenvedor_brush_color";
    private static final String TAG_BRUSH_STROKES = "fenvedor_brush_strokes";
    /**
     * Alpha used without a loaded colour; CANVAS_DIRECT_PAINT_ALPHA is the canvas counterpart.
     */
    private static final int DIRECT_PAINT_ALPHA = 196;
    private static final int CANVAS_DIRECT_PAINT_ALPHA = 64;
    private static final int STORED_PAINT_START_ALPHA = 220;
    private static final int STORED_PAINT_MIN_ALPHA = 0;
    /**
     * Number of strokes over which a loaded colour fades from its start alpha to its minimum; the
     * counter stops here.
     */
    private static final int STORED_PAINT_FADE_STROKES = 240;
    private static final int CANVAS_STORED_PAINT_START_ALPHA = 90;
    private static final int CANVAS_STORED_PAINT_MIN_ALPHA = 51;

    private final int brushSize;

    public PaintbrushItem(Properties properties) {
        this(properties, 1);
    }

    public PaintbrushItem(Properties properties, int brushSize) {
        super(properties);
        // Sizes below 1 are raised to 1.
        this.brushSize = Math.max(1, brushSize);
    }

    public int brushSize() {
        return brushSize;
    }

    /**
     * Passes, so the item takes no action of its own on right-click.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BRUSH;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag tooltipFlag) {
        NamedPaintColor color = storedColor(stack);
        if (color != null) {
            tooltip.add(Component.translatable("tooltip.fenvedor.brush_loaded", color.name(), color.hex()));
        }
    }

    /**
     * True for doors, trapdoors and chest-like blocks.
     */
    public static boolean requiresShiftToPaint(BlockState state) {
        return state.getBlock() instanceof DoorBlock
                || state.getBlock() instanceof TrapDoorBlock
                || PaintedBlockKinds.isChestLike(state);
    }

    /**
     * Checks in this order. If the other hand is empty, it uses the brush's loaded colour
     * (storedBrush true), or a null colour with emptyOtherHand true when none is loaded. Otherwise
     * it uses a paint bucket's colour, then whatever DyeResolver returns for the item.
     */
    public static DyePick pickDyeFromOtherHand(Player player, InteractionHand usedHand) {
        InteractionHand otherHand = usedHand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack otherStack = player.getItemInHand(otherHand);
        if (otherStack.isEmpty()) {
            NamedPaintColor color = storedColor(player.getItemInHand(usedHand));
            return color == null ? new DyePick(null, true, false) : new DyePick(color.argb(), false, true);
        }
        Integer bucketColor = PaintBucketData.argb(otherStack);
        if (bucketColor != null) {
            return new DyePick(bucketColor, false, false);
        }
        return new DyePick(DyeResolver.resolve(otherStack), false, false);
    }

    /**
     * Loading a colour resets the stroke counter, so the fade restarts from the start alpha.
     */
    public static void setStoredColor(ItemStack stack, NamedPaintColor color) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.put(TAG_BRUSH_COLOR, color.save());
            tag.putInt(TAG_BRUSH_STROKES, 0);
        });
    }

    public static void clearStoredColor(ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.remove(TAG_BRUSH_COLOR);
            tag.remove(TAG_BRUSH_STROKES);
        });
    }

    public static @Nullable NamedPaintColor storedColor(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // 10 is the NBT compound tag type, so a value of any other type under this key counts as
        // no colour.
        if (!data.contains(TAG_BRUSH_COLOR, 10)) {
            return null;
        }
        return NamedPaintColor.fromTag(data.getCompound(TAG_BRUSH_COLOR));
    }

    /**
     * With a loaded colour and 120 strokes: 220 - (220 - 0) * 120 / 240 = 110, reaching 0 at 240
     * strokes. Without a loaded colour it returns DIRECT_PAINT_ALPHA.
     */
    public static int paintAlpha(ItemStack stack) {
        return storedPaintAlpha(stack, STORED_PAINT_START_ALPHA, STORED_PAINT_MIN_ALPHA);
    }

    /**
     * Returns CANVAS_DIRECT_PAINT_ALPHA when no colour is loaded, before storedPaintAlpha's own
     * fallback can apply. With 120 strokes: 90 - 39 * 120 / 240 = 90 - 19 = 71 after integer
     * division, bottoming out at 51.
     */
    public static int canvasPaintAlpha(ItemStack stack) {
        if (storedColor(stack) == null) {
            return CANVAS_DIRECT_PAINT_ALPHA;
        }
        return storedPaintAlpha(stack, CANVAS_STORED_PAINT_START_ALPHA, CANVAS_STORED_PAINT_MIN_ALPHA);
    }

    private static int storedPaintAlpha(ItemStack stack, int startAlpha, int minAlpha) {
        if (storedColor(stack) == null) {
            return DIRECT_PAINT_ALPHA;
        }
        // Capping the strokes keeps the result from dropping below minAlpha; integer division
        // truncates toward the start alpha.
        int strokes = Math.min(storedStrokes(stack), STORED_PAINT_FADE_STROKES);
        return startAlpha - ((startAlpha - minAlpha) * strokes / STORED_PAINT_FADE_STROKES);
    }

    public static int directPaintAlpha() {
        return DIRECT_PAINT_ALPHA;
    }

    public static int canvasDirectPaintAlpha() {
        return CANVAS_DIRECT_PAINT_ALPHA;
    }

    /**
     * Does nothing without a loaded colour; the counter stops at STORED_PAINT_FADE_STROKES.
     */
    public static void consumeStoredPaint(ItemStack stack) {
        if (storedColor(stack) == null) {
            return;
        }
        // storedStrokes still sees the stack's old data inside the lambda, since CustomData.update
        // sets the new component only after the lambda runs.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag ->
                tag.putInt(TAG_BRUSH_STROKES, Math.min(storedStrokes(stack) + 1, STORED_PAINT_FADE_STROKES)));
    }

    /**
     * A missing key reads as 0, and negative values are clamped to 0.
     */
    private static int storedStrokes(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return 0;
        }
        CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return Math.max(0, data.getInt(TAG_BRUSH_STROKES));
    }

    /**
     * A null argb means no colour was found. emptyOtherHand marks an empty other hand with no
     * loaded colour, and storedBrush marks a colour taken from the brush itself.
     */
    public record DyePick(Integer argb, boolean emptyOtherHand, boolean storedBrush) {
    }
}
