/*
 * Adds a grid brush mode, picked by the sentinel brush size -4. In this mode a stroke snaps to the
 * 4x4 cell under the hit pixel on a 64x64 face, giving 16x16 cells, and plain colors become fully
 * opaque. The snap helpers pass the normal brush bounds through unchanged in any other mode. The
 * bucket helpers decide when sneaking with an undyed water bucket should clear paint from a whole
 * block. clearBlockPaint removes a block's paint from PaintedWorldData and tells tracking clients
 * about it.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.PacketDistributor;

public final class VanillaGridBrush {
    /**
     * This negative value is a mode marker, not a real size. brushMessage reports it as a grid.
     */
    public static final int BRUSH_SIZE = -4;

    private VanillaGridBrush() {
    }

    public static boolean isGrid(int brushSize) {
        return brushSize == BRUSH_SIZE;
    }

    /**
     * pixelIndex is row-major across a row of 64 pixels. For example, index 200 gives x 8 and y 3,
     * which snap to a cell starting at (8, 0).
     */
    public static int cellStartX(int pixelIndex) {
        return (pixelIndex % 64) / 4 * 4;
    }

    public static int cellStartY(int pixelIndex) {
        return (pixelIndex / 64) / 4 * 4;
    }

    public static int snapMinX(int pixelIndex, int brushSize, int brushMinX) {
        return isGrid(brushSize) ? cellStartX(pixelIndex) : brushMinX;
    }

    public static int snapMinY(int pixelIndex, int brushSize, int brushMinY) {
        return isGrid(brushSize) ? cellStartY(pixelIndex) : brushMinY;
    }

    /**
     * The maximum is inclusive, so a cell covers its start to start + 3, which is 4 pixels.
     */
    public static int snapMaxX(int pixelIndex, int brushSize, int brushMaxX) {
        return isGrid(brushSize) ? cellStartX(pixelIndex) + 3 : brushMaxX;
    }

    public static int snapMaxY(int pixelIndex, int brushSize, int brushMaxY) {
        return isGrid(brushSize) ? cellStartY(pixelIndex) + 3 : brushMaxY;
    }

    /**
     * chunkIndex times 64 turns a face-local column into a global one. For example, chunk 2 with
     * pixel 200 gives a range of 136 to 139.
     */
    public static int snapGlobalMinX(int chunkIndex, int pixelIndex, int brushSize, int brushMinX) {
        return isGrid(brushSize) ? chunkIndex * 64 + cellStartX(pixelIndex) : brushMinX;
    }

    public static int snapGlobalMinY(int chunkIndex, int pixelIndex, int brushSize, int brushMinY) {
        return isGrid(brushSize) ? chunkIndex * 64 + cellStartY(pixelIndex) : brushMinY;
    }

    public static int snapGlobalMaxX(int chunkIndex, int pixelIndex, int brushSize, int brushMaxX) {
        return isGrid(brushSize) ? chunkIndex * 64 + cellStartX(pixelIndex) + 3 : brushMaxX;
    }

    public static int snapGlobalMaxY(int chunkIndex, int pixelIndex, int brushSize, int brushMaxY) {
        return isGrid(brushSize) ? chunkIndex * 64 + cellStartY(pixelIndex) + 3 : brushMaxY;
    }

    /**
     * Only in grid mode is full alpha forced. For example, 0x40112233 becomes 0xFF112233. Zero,
     * gold leaf and primitive pigment values keep their own encoding.
     */
    public static int opaqueGridColor(int brushSize, int color) {
        if (!isGrid(brushSize) || color == 0 || FacePaint.isGoldLeaf(color) || FacePaint.isPrimitivePigment(color)) {
            return color;
        }
        return 0xFF000000 | color;
    }

    public static boolean isPlainWaterBucket(ItemStack stack) {
        // A water bucket with no stored paint color counts as plain water.
        return stack.is(Items.WATER_BUCKET) && PaintBucketData.argb(stack) == null;
    }

    /**
     * The bucket must be in the hand that was not used. Any other hand value returns false.
     */
    public static boolean hasWaterBucketInOtherHand(Player player, InteractionHand usedHand) {
        if (usedHand == InteractionHand.MAIN_HAND) {
            return isPlainWaterBucket(player.getOffhandItem());
        }
        if (usedHand == InteractionHand.OFF_HAND) {
            return isPlainWaterBucket(player.getMainHandItem());
        }
        return false;
    }

    public static boolean isHoldingPlainWaterBucket(Player player) {
        return isPlainWaterBucket(player.getMainHandItem()) || isPlainWaterBucket(player.getOffhandItem());
    }

    public static boolean shouldBucketOnlyClearWholeBlock(Player player) {
        return player.isShiftKeyDown() && isHoldingPlainWaterBucket(player);
    }

    /**
     * A null hand accepts a bucket in either hand. A known hand only accepts a bucket in the
     * opposite one.
     */
    public static boolean shouldClearWholeBlock(Player player, InteractionHand usedHand) {
        if (!player.isShiftKeyDown()) {
            return false;
        }
        return usedHand == null ? isHoldingPlainWaterBucket(player) : hasWaterBucketInOtherHand(player, usedHand);
    }

    public static void clearBlockPaint(ServerLevel level, BlockPos pos) {
        PaintedWorldData data = PaintedWorldData.get(level);
        // Clients are only told when clearBlock reports that it removed something.
        if (!data.clearBlock(pos)) {
            return;
        }
        PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), new ClearBlockPaintPayload(pos));
    }

    public static String brushMessage(int brushSize) {
        return isGrid(brushSize) ? "Paint size: 16x16 grid" : "Paint size: " + brushSize + "x" + brushSize;
    }
}
