/*
 * Recognises undyed and stained terracotta by registry path, excluding glazed, and picks a small
 * depth offset so paint overlays sit just above each kind of block. applyTerracottaBase swaps a
 * terracotta block for the nearest stained variant before painting. texturedFace builds a 64x64
 * ARGB face in one flat color, shifting each 4x4 cell by an offset from a fixed shade table so the
 * surface looks textured. texturedBlockDye packs that face into one ListTag entry per Direction,
 * so all six sides of a block get the same pixels.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class TerracottaDyeSupport {
    private TerracottaDyeSupport() {
    }

    public static boolean isTerracottaItem(Item item) {
        return item != null && isTerracottaPath(BuiltInRegistries.ITEM.getKey(item).getPath());
    }

    public static boolean isTerracottaBlock(Block block) {
        return block != null && isTerracottaPath(BuiltInRegistries.BLOCK.getKey(block).getPath());
    }

    /**
     * Checks run in a fixed order and the first match wins: candles, then carpets, then wool, then
     * glass or panes, then terracotta. A null state or any other block falls through to 0.012.
     */
    public static float paintOverlayOffset(BlockState state) {
        if (state != null) {
            Block block = state.getBlock();
            if (CandleDyeSupport.isCandleBlock(block)) {
                return 0.0005F;
            }
            if (CarpetDyeSupport.isCarpetBlock(block) || AmendmentsCarpetSupport.isAmendmentsCarpetBlock(block)) {
                return 0.006F;
            }
            if (CompatVariantBlocks.decorDyeColor(state, CompatVariantBlocks.Family.WOOL) != null) {
                return 0.006F;
            }
            if (CompatVariantBlocks.decorDyeColor(state, CompatVariantBlocks.Family.GLASS) != null
                    || CompatVariantBlocks.decorDyeColor(state, CompatVariantBlocks.Family.GLASS_PANE) != null) {
                return 0.0005F;
            }
            if (isTerracottaBlock(block)) {
                return 0.009F;
            }
        }
        return 0.012F;
    }

    /**
     * A null state, a bed, a candle, or any block in one of the listed decor families goes through
     * paintOverlayOffset, so a null state gets 0.012. Every other block gets 0.006.
     */
    public static float paintedBlockOverlayOffset(BlockState state) {
        Block block = state != null ? state.getBlock() : null;
        if (state == null
                || block instanceof BedBlock
                || block instanceof CandleBlock
                || CompatVariantBlocks.decorDyeColor(state, CompatVariantBlocks.Family.WOOL) != null
                || CompatVariantBlocks.decorDyeColor(state, CompatVariantBlocks.Family.GLASS) != null
                || CompatVariantBlocks.decorDyeColor(state, CompatVariantBlocks.Family.GLASS_PANE) != null
                || CompatVariantBlocks.decorDyeColor(state, CompatVariantBlocks.Family.BED) != null
                || CompatVariantBlocks.decorDyeColor(state, CompatVariantBlocks.Family.SHULKER_BOX) != null
                || CompatVariantBlocks.decorDyeColor(state, CompatVariantBlocks.Family.TERRACOTTA) != null
                || CompatVariantBlocks.decorDyeColor(state, CompatVariantBlocks.Family.CONCRETE) != null
                || CompatVariantBlocks.decorDyeColor(state, CompatVariantBlocks.Family.CONCRETE_POWDER) != null
                || CompatVariantBlocks.decorDyeColor(state, CompatVariantBlocks.Family.CANDLE) != null
                || CompatVariantBlocks.decorDyeColor(state, CompatVariantBlocks.Family.CARPET) != null) {
            return paintOverlayOffset(state);
        }
        return 0.006F;
    }

    /**
     * The "glazed" test comes first, so glazed variants are rejected even though their paths end
     * in "_terracotta". For example, "red_terracotta" is accepted, "white_glazed_terracotta" is
     * rejected, and "terracotta_bricks" is rejected because it only starts with the word.
     */
    public static boolean isTerracottaPath(String path) {
        if (path == null || path.contains("glazed")) {
            return false;
        }
        return path.equals("terracotta") || path.endsWith("_terracotta");
    }

    /**
     * Only terracotta is replaced. The returned state lets the caller go on painting the block
     * that is now in the world.
     */
    public static BlockState applyTerracottaBase(ServerLevel level, BlockPos pos, BlockState state, NamedPaintColor color) {
        if (!isTerracottaBlock(state.getBlock())) {
            return state;
        }
        // Swap to the nearest stained terracotta variant for the color.
        var target = CompatVariantBlocks.nearestBlock(CompatVariantBlocks.Family.TERRACOTTA, color);
        // No stained variant was found for this color, so the block stays as it is.
        if (target == null) {
            return state;
        }
        // The block is already the nearest variant, so no block write or client update is sent.
        if (target == state.getBlock()) {
            return state;
        }
        BlockState newState = target.defaultBlockState();
        // UPDATE_CLIENTS sends the change to clients without triggering neighbour block updates.
        level.setBlock(pos, newState, Block.UPDATE_CLIENTS);
        return newState;
    }

    public static int[] texturedFaceIfTerracotta(BlockState state, NamedPaintColor color, int opacity, int[] fallbackPixels) {
        return isTerracottaBlock(state.getBlock()) ? texturedFace(color, opacity) : fallbackPixels;
    }

    /**
     * One pixel array is built and handed to all six entries, so every face shows the same
     * texture.
     */
    public static ListTag texturedBlockDye(NamedPaintColor color, int opacity) {
        ListTag dye = new ListTag();
        int[] pixels = texturedFace(color, opacity);
        for (Direction direction : Direction.values()) {
            addDyeEntry(dye, direction, pixels);
        }
        return dye;
    }

    /**
     * The offsets are all zero, so the entry points at the block itself. The face is stored by its
     * 3D data value, and the facing is always SOUTH.
     */
    private static void addDyeEntry(ListTag dye, Direction face, int[] pixels) {
        CompoundTag entry = new CompoundTag();
        entry.putInt("dx", 0);
        entry.putInt("dy", 0);
        entry.putInt("dz", 0);
        entry.putByte("face", (byte) face.get3DDataValue());
        entry.putByte("facing", (byte) Direction.SOUTH.get3DDataValue());
        entry.putIntArray("pixels", pixels);
        dye.add(entry);
    }

    public static int[] texturedFace(NamedPaintColor color, int opacity) {
        // 4096 is 64 x 64, one int per pixel.
        int[] pixels = new int[4096];
        int rgb = color.argb() & 0x00FFFFFF;
        // Only the low byte of opacity is used; for example, 0x180 becomes alpha 0x80.
        int alpha = (opacity & 0xFF) << 24;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                pixels[FacePaint.index(x, y)] = alpha | texturedRgb(rgb, x, y);
            }
        }
        return pixels;
    }

    private static int texturedRgb(int rgb, int x, int y) {
        // Shift every channel by the shade offset of the pixel's 4x4 cell.
        int shade = shade(x, y);
        // Each channel is clamped on its own. For example, a red of 250 with a shade of +10 stays
        // at 255, while the other channels still shift.
        int r = clamp(((rgb >> 16) & 0xFF) + shade);
        int g = clamp(((rgb >> 8) & 0xFF) + shade);
        int b = clamp((rgb & 0xFF) + shade);
        return (r << 16) | (g << 8) | b;
    }

    private static int shade(int x, int y) {
        String table = "EDDDDGJIEIIDBBCDEEIIHGEDFGIICEEDFCEDCCCDHGGGFIGGGIGDCBDGFEEFFFEDGIIHGACCCDJJFEGDIGHFDFFFFFGGGGEIHIGFDDDGDDEGIIGDHEDDHHDIIFEFFGHHHIHBDCDDEGIIIIJFHFDCCDDDFFDDGGKIEFFCCJKCGGJIFFEDCEFDDFGEIJHGGIIFCDEEFDDDKIDCDFFGGHHIFJECDDCDDFJIFFFBBEDDEFGGEDDHFGGFFHIGFGGDCCEG";
        // The face is split into 4x4 pixel cells, 16 per row, so coordinates from 0 to 63 give
        // indexes from 0 to 255. For example, x=5 and y=9 give (2<<4)|1 = 33.
        int cell = (y >> 2) << 4 | (x >> 2);
        // Each character encodes a signed offset as its char code minus 70.
        return table.charAt(cell) - 70;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
