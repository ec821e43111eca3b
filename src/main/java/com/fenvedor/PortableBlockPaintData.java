/*
 * Moves painted block faces between the world and item stacks. capture reads every painted face of
 * one block from PaintedWorldData into NBT entries that hold a position offset, the face, the
 * facing it was painted under and 4096 ARGB pixels. write and read keep that list in the stack's
 * custom data. restore writes the entries back at a new position, turning faces and their pixel
 * images when the placed block faces a different way, and sends a PaintFacePayload for each face
 * it changes. The dye factories build the same entry shape filled with one colour.
 */
package com.fenvedor;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.network.PacketDistributor;

final class PortableBlockPaintData {
    /**
     * Key of the entry list inside the stack's custom data. The other keys name the fields of each
     * entry.
     */
    private static final String TAG_BLOCK_PAINT = "fenvedor_block_paint";
    private static final String TAG_DX = "dx";
    private static final String TAG_DY = "dy";
    private static final String TAG_DZ = "dz";
    private static final String TAG_FACE = "face";
    private static final String TAG_FACING = "facing";
    private static final String TAG_PIXELS = "pixels";

    /**
     * Captures with SOUTH as the fallback facing, used only when the block state has no facing
     * property of its own.
     */
    static ListTag capture(PaintedWorldData data, BlockPos pos, BlockState state) {
        return capture(data, pos, state, Direction.SOUTH);
    }

    /**
     * paintBasePos returns pos unchanged, so every captured entry has offsets dx, dy and dz of 0.
     */
    static ListTag capture(PaintedWorldData data, BlockPos pos, BlockState state, Direction targetFacing) {
        BlockPos basePos = paintBasePos(pos, state);
        Direction baseFacing = persistentFacing(state, targetFacing);
        ListTag entries = new ListTag();
        addBlockPaint(data, entries, basePos, basePos, baseFacing);
        return entries;
    }

    static void write(ItemStack stack, ListTag entries) {
        // The list is copied, so later edits to the caller's list do not change the stack.
        // CustomData.update keeps any other keys already in the tag.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.put(TAG_BLOCK_PAINT, entries.copy()));
    }

    /**
     * Returns null for a null stack, an empty stack or a missing list, so callers must handle
     * null.
     */
    static ListTag read(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }

        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains(TAG_BLOCK_PAINT, Tag.TAG_LIST)) {
            return null;
        }
        // The list is taken from a copy of the custom data, so editing it does not change the
        // stack.
        return tag.getList(TAG_BLOCK_PAINT, Tag.TAG_COMPOUND);
    }

    static ListTag fullBlockDye(NamedPaintColor color, int alpha) {
        ListTag entries = new ListTag();
        // 4096 pixels form one 64x64 face.
        int[] pixels = new int[4096];
        // Alpha is masked to one byte and replaces the colour's own alpha. For example, alpha 128
        // with colour 0xFF3366CC gives 0x803366CC, and alpha 300 becomes 44.
        Arrays.fill(pixels, ((alpha & 0xFF) << 24) | (color.argb() & 0x00FFFFFF));
        // A full-block dye covers all six faces.
        for (Direction face : Direction.values()) {
            addDyeEntry(entries, face, pixels);
        }
        return entries;
    }

    static ListTag buntingDye(NamedPaintColor color, int alpha) {
        ListTag entries = new ListTag();
        int[] pixels = new int[4096];
        Arrays.fill(pixels, ((alpha & 0xFF) << 24) | (color.argb() & 0x00FFFFFF));
        // Bunting dye paints only the top face.
        addDyeEntry(entries, Direction.UP, pixels);
        return entries;
    }

    static ListTag createSailDye(NamedPaintColor color) {
        ListTag entries = new ListTag();
        int[] pixels = new int[4096];
        // Sail dye is always fully opaque, whatever the colour's alpha.
        Arrays.fill(pixels, 0xFF000000 | (color.argb() & 0x00FFFFFF));
        addDyeEntry(entries, Direction.UP, pixels);
        return entries;
    }

    /**
     * Dye entries have a zero offset and facing SOUTH, so a dye restored onto a block facing
     * another way is turned like captured paint.
     */
    private static void addDyeEntry(ListTag entries, Direction face, int[] pixels) {
        CompoundTag entry = new CompoundTag();
        entry.putInt(TAG_DX, 0);
        entry.putInt(TAG_DY, 0);
        entry.putInt(TAG_DZ, 0);
        entry.putByte(TAG_FACE, (byte) face.get3DDataValue());
        entry.putByte(TAG_FACING, (byte) Direction.SOUTH.get3DDataValue());
        entry.putIntArray(TAG_PIXELS, pixels);
        entries.add(entry);
    }

    static boolean restore(ServerLevel level, BlockPos pos, BlockState state, ListTag entries) {
        return restore(level, pos, state, entries, Direction.SOUTH);
    }

    /**
     * Returns true when at least one face was changed. A null or empty list returns false without
     * touching the world.
     */
    static boolean restore(ServerLevel level, BlockPos pos, BlockState state, ListTag entries, Direction targetFacing) {
        if (entries == null || entries.isEmpty()) {
            return false;
        }

        BlockPos basePos = paintBasePos(pos, state);
        Direction baseFacing = persistentFacing(state, targetFacing);
        PaintedWorldData data = PaintedWorldData.get(level);
        boolean restored = false;
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.getCompound(i);
            int[] pixels = entry.getIntArray(TAG_PIXELS);
            // Entries whose pixel array is not 64x64 are skipped, including entries with no pixel
            // array at all.
            if (pixels.length != 4096) {
                continue;
            }

            Direction face = Direction.from3DDataValue(entry.getByte(TAG_FACE));
            // An entry with no facing byte is treated as already facing baseFacing, so it gets no
            // rotation.
            Direction originalFacing = entry.contains(TAG_FACING, Tag.TAG_BYTE)
                    ? Direction.from3DDataValue(entry.getByte(TAG_FACING))
                    : baseFacing;
            Direction rotatedFace = rotateFaceForPlacement(face, originalFacing, baseFacing);
            int[] rotatedPixels = rotatePixelsForPlacement(pixels, face, rotatedFace, originalFacing, baseFacing);
            BlockPos targetPos = basePos.offset(
                    entry.getInt(TAG_DX),
                    entry.getInt(TAG_DY),
                    entry.getInt(TAG_DZ)
            );
            // A packet is sent only when setFace reports a change, and only to players tracking
            // the chunk that holds targetPos.
            if (data.setFace(targetPos, rotatedFace, rotatedPixels)) {
                PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(targetPos),
                        new PaintFacePayload(targetPos, rotatedFace, rotatedPixels));
                restored = true;
            }
        }
        return restored;
    }

    private static void addBlockPaint(
            PaintedWorldData data,
            ListTag entries,
            BlockPos pos,
            BlockPos basePos,
            Direction baseFacing
    ) {
        // Faces that copyFace returns as null (no paint) produce no entry, so an unpainted block
        // captures an empty list.
        for (Direction face : Direction.values()) {
            int[] pixels = data.copyFace(pos, face);
            if (pixels == null) {
                continue;
            }

            CompoundTag entry = new CompoundTag();
            entry.putInt(TAG_DX, pos.getX() - basePos.getX());
            entry.putInt(TAG_DY, pos.getY() - basePos.getY());
            entry.putInt(TAG_DZ, pos.getZ() - basePos.getZ());
            entry.putByte(TAG_FACE, (byte) face.get3DDataValue());
            entry.putByte(TAG_FACING, (byte) baseFacing.get3DDataValue());
            entry.putIntArray(TAG_PIXELS, pixels);
            entries.add(entry);
        }
    }

    private static BlockPos paintBasePos(BlockPos pos, BlockState state) {
        return pos;
    }

    /**
     * The block state's own facing wins over targetFacing. A null or vertical targetFacing falls
     * back to SOUTH.
     */
    static Direction persistentFacing(BlockState state, Direction targetFacing) {
        Direction stateFacing = stateFacing(state);
        return stateFacing != null ? stateFacing : sanitizeHorizontalFacing(targetFacing);
    }

    static boolean hasPersistentFacing(BlockState state) {
        return stateFacing(state) != null;
    }

    /**
     * Checked in order: horizontal facing, chest facing, a full FACING that is horizontal, then
     * ROTATION_16. A vertical FACING falls through to ROTATION_16 or null.
     */
    private static Direction stateFacing(BlockState state) {
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            return state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        }
        if (state.hasProperty(ChestBlock.FACING)) {
            return state.getValue(ChestBlock.FACING);
        }
        if (state.hasProperty(BlockStateProperties.FACING)) {
            Direction facing = state.getValue(BlockStateProperties.FACING);
            if (facing.getAxis().isHorizontal()) {
                return facing;
            }
        }
        if (state.hasProperty(BlockStateProperties.ROTATION_16)) {
            return rotation16Facing(state.getValue(BlockStateProperties.ROTATION_16));
        }
        return null;
    }

    /**
     * Sixteen steps of 22.5 degrees are turned into the nearest horizontal direction. Step 0 gives
     * vector (0,0,1), SOUTH. Step 4 gives 90 degrees, vector (-1,0,0), WEST. Step 8 gives NORTH.
     */
    private static Direction rotation16Facing(int rotationSixteenths) {
        int normalized = Math.floorMod(rotationSixteenths, 16);
        double degrees = normalized * 360.0D / 16.0D;
        double radians = Math.toRadians(degrees);
        return Direction.getNearest(-Math.sin(radians), 0.0D, Math.cos(radians));
    }

    private static Direction sanitizeHorizontalFacing(Direction facing) {
        return facing == null || !facing.getAxis().isHorizontal() ? Direction.SOUTH : facing;
    }

    /**
     * Top and bottom faces keep their direction. A side face is turned clockwise as many times as
     * the facing was. For example, with original SOUTH and base WEST (one turn), a NORTH face
     * becomes EAST.
     */
    private static Direction rotateFaceForPlacement(Direction face, Direction originalFacing, Direction baseFacing) {
        if (face.getAxis() == Direction.Axis.Y) {
            return face;
        }

        int rotation = clockwiseTurns(originalFacing, baseFacing);
        Direction rotated = face;
        for (int i = 0; i < rotation; i++) {
            rotated = rotated.getClockWise();
        }
        return rotated;
    }

    private static int[] rotatePixelsForPlacement(
            int[] pixels,
            Direction face,
            Direction rotatedFace,
            Direction originalFacing,
            Direction baseFacing
    ) {
        int rotation = clockwiseTurns(originalFacing, baseFacing);
        // For top and bottom faces the image itself is turned by the same number of quarter turns.
        if (face.getAxis() == Direction.Axis.Y) {
            return rotatePixels(pixels, rotation);
        }

        // A side face keeps its image, except when it moves between the SOUTH/WEST group and the
        // NORTH/EAST group, where x runs the opposite way for the viewer. In that case the image
        // is mirrored. For example, NORTH to SOUTH after two turns is mirrored, while NORTH to
        // EAST is not.
        if (face.getAxis().isHorizontal()
                && rotatedFace.getAxis().isHorizontal()
                && xIncreasesTowardViewerRight(face) != xIncreasesTowardViewerRight(rotatedFace)) {
            return mirrorPixelsHorizontally(pixels);
        }
        return pixels.clone();
    }

    /**
     * Counts clockwise quarter turns, from 0 to 3, from originalFacing to baseFacing. For example,
     * NORTH to SOUTH goes NORTH, EAST, SOUTH and gives 2. If baseFacing is not reached within four
     * turns, the result is 0.
     */
    private static int clockwiseTurns(Direction originalFacing, Direction baseFacing) {
        Direction facing = originalFacing;
        for (int i = 0; i < 4; i++) {
            if (facing == baseFacing) {
                return i;
            }
            facing = facing.getClockWise();
        }
        return 0;
    }

    private static boolean xIncreasesTowardViewerRight(Direction face) {
        return face == Direction.SOUTH || face == Direction.WEST;
    }

    // Rotates a 64x64 face image by the given number of quarter turns.
    private static int[] rotatePixels(int[] pixels, int clockwiseTurns) {
        // floorMod keeps negative or large turn counts in the range 0 to 3, so -1 acts as 3.
        int turns = Math.floorMod(clockwiseTurns, 4);
        if (turns == 0) {
            return pixels.clone();
        }

        int[] rotated = new int[4096];
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                int rotatedX = x;
                int rotatedY = y;
                switch (turns) {
                    // One turn sends pixel (x, y) to (63 - y, x). For example, (0, 0) goes to (63,
                    // 0) and (63, 0) goes to (63, 63).
                    case 1 -> {
                        rotatedX = 63 - y;
                        rotatedY = x;
                    }
                    case 2 -> {
                        rotatedX = 63 - x;
                        rotatedY = 63 - y;
                    }
                    case 3 -> {
                        rotatedX = y;
                        rotatedY = 63 - x;
                    }
                    default -> {
                    }
                }
                rotated[FacePaint.index(rotatedX, rotatedY)] = pixels[FacePaint.index(x, y)];
            }
        }
        return rotated;
    }

    private static int[] mirrorPixelsHorizontally(int[] pixels) {
        int[] mirrored = new int[4096];
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                // Column x swaps with column 63 - x in every row, so column 0 and column 63 trade
                // places.
                mirrored[FacePaint.index(63 - x, y)] = pixels[FacePaint.index(x, y)];
            }
        }
        return mirrored;
    }

    /**
     * Private constructor: the class only holds static helpers.
     */
    private PortableBlockPaintData() {
    }
}
