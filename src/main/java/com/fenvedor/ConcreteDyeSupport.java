/*
 * Recognizes concrete and concrete powder blocks and items by registry path, swaps them for the
 * nearest color match, and builds a shaded powder texture for painted faces. It also carries
 * per-face paint along with falling powder. captureFallingPaintBeforeFall may snapshot a block's
 * faces into a shared map. captureFallingPaint, called from the powder block's falling hook, moves
 * the paint into the falling entity's blockData and clears the source. restoreFallingPaint writes
 * it back where the entity lands. Painted powder blocks turn into concrete matched to their own
 * color.
 */
package com.fenvedor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ConcretePowderBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ConcreteDyeSupport {
    /**
     * Snapshots are keyed by fallingPaintKey and removed only by takePendingFallingPaint. A
     * snapshot therefore stays until a falling entity starts from the same dimension and position.
     */
    private static final Map<String, ListTag> PENDING_FALLING_PAINT = new ConcurrentHashMap<>();

    private ConcreteDyeSupport() {
    }

    /**
     * Each call of the returned function builds a new PaintedConcretePowderBlock of this color
     * from the properties it is given.
     */
    public static Function<BlockBehaviour.Properties, Block> concretePowderFactory(DecorDyeColor color) {
        return new PowderFactory(color);
    }

    public static boolean isConcreteFamily(CompatVariantBlocks.Family family) {
        return family == CompatVariantBlocks.Family.CONCRETE || family == CompatVariantBlocks.Family.CONCRETE_POWDER;
    }

    /**
     * Only the registry path is checked and the namespace is ignored, so an item from any
     * namespace whose path fits the concrete pattern qualifies; null gives false.
     */
    public static boolean isConcreteItem(Item item) {
        return item != null && isConcretePath(BuiltInRegistries.ITEM.getKey(item).getPath());
    }

    public static boolean isConcretePowderItem(Item item) {
        return item != null && isConcretePowderPath(BuiltInRegistries.ITEM.getKey(item).getPath());
    }

    public static boolean isConcreteBlock(Block block) {
        return block != null && isConcretePath(BuiltInRegistries.BLOCK.getKey(block).getPath());
    }

    public static boolean isConcretePowderBlock(Block block) {
        return block != null && isConcretePowderPath(BuiltInRegistries.BLOCK.getKey(block).getPath());
    }

    public static boolean isConcreteLikePath(String path) {
        return isConcretePath(path) || isConcretePowderPath(path);
    }

    /**
     * Example: "white_concrete" matches, but "white_concrete_powder" does not, because it ends in
     * "_powder" rather than "_concrete"; null gives false.
     */
    public static boolean isConcretePath(String path) {
        return path != null && (path.equals("concrete") || path.endsWith("_concrete"));
    }

    public static boolean isConcretePowderPath(String path) {
        return path != null && (path.equals("concrete_powder") || path.endsWith("_concrete_powder"));
    }

    /**
     * Picks the concrete or powder family from the current block's path and asks
     * CompatVariantBlocks for the nearest block to the color. It returns the current state
     * unchanged when the block is neither family, no match exists, or the match is already in
     * place.
     */
    public static BlockState applyConcreteBase(ServerLevel level, BlockPos pos, BlockState current, NamedPaintColor color) {
        CompatVariantBlocks.Family family;
        if (isConcreteBlock(current.getBlock())) {
            family = CompatVariantBlocks.Family.CONCRETE;
        } else if (isConcretePowderBlock(current.getBlock())) {
            family = CompatVariantBlocks.Family.CONCRETE_POWDER;
        } else {
            return current;
        }

        Block block = CompatVariantBlocks.nearestBlock(family, color);
        if (block == null || block == current.getBlock()) {
            return current;
        }

        BlockState next = block.defaultBlockState();
        // UPDATE_CLIENTS sends the change to clients without the neighbor-notify flag, so adjacent
        // blocks are not told of the swap.
        level.setBlock(pos, next, Block.UPDATE_CLIENTS);
        return next;
    }

    /**
     * Non-powder states get the caller's fallback array back untouched.
     */
    public static int[] powderTexturedFaceIfConcretePowder(BlockState state, NamedPaintColor color, int alpha, int[] fallback) {
        return isConcretePowderBlock(state.getBlock()) ? powderTexturedFace(color, alpha) : fallback;
    }

    /**
     * Produces six entries, one for each Direction value, and each carries the same shaded
     * texture.
     */
    public static ListTag powderTexturedBlockDye(NamedPaintColor color, int alpha) {
        ListTag entries = new ListTag();
        int[] pixels = powderTexturedFace(color, alpha);
        for (Direction face : Direction.values()) {
            addPowderDyeEntry(entries, face, pixels);
        }
        return entries;
    }

    /**
     * Every entry has zero dx/dy/dz, the face's 3D data value as a byte, a fixed SOUTH facing and
     * the full pixel array.
     */
    private static void addPowderDyeEntry(ListTag entries, Direction face, int[] pixels) {
        CompoundTag faceTag = new CompoundTag();
        faceTag.putInt("dx", 0);
        faceTag.putInt("dy", 0);
        faceTag.putInt("dz", 0);
        faceTag.putByte("face", (byte) face.get3DDataValue());
        faceTag.putByte("facing", (byte) Direction.SOUTH.get3DDataValue());
        faceTag.putIntArray("pixels", pixels);
        entries.add(faceTag);
    }

    /**
     * Fills a 64x64 (4096) face. Only the low 8 bits of alpha are used and the color's own alpha
     * is dropped. Example: alpha 255 and color 0x808080 give 0xFF000000 OR'd with the shaded RGB
     * of each pixel.
     */
    public static int[] powderTexturedFace(NamedPaintColor color, int alpha) {
        int[] pixels = new int[4096];
        int rgb = color.argb() & 0x00FFFFFF;
        int a = (alpha & 0xFF) << 24;
        for (int y = 0; y < 64; ++y) {
            for (int x = 0; x < 64; ++x) {
                pixels[FacePaint.index(x, y)] = a | powderTexturedRgb(rgb, x, y);
            }
        }
        return pixels;
    }

    /**
     * Adds the same signed offset to each channel and then clamps. Example: RGB 0x808080 with
     * shade +3 gives 0x838383; with shade -3 it gives 0x7D7D7D.
     */
    private static int powderTexturedRgb(int rgb, int x, int y) {
        int shade = powderShade(x, y);
        int r = clamp(((rgb >> 16) & 0xFF) + shade);
        int g = clamp(((rgb >> 8) & 0xFF) + shade);
        int b = clamp((rgb & 0xFF) + shade);
        return (r << 16) | (g << 8) | b;
    }

    // 16x16 table of brightness offsets, one per 4x4 pixel cell, stored as characters relative to 'N'
    private static int powderShade(int x, int y) {
        String pattern = "MPOLNLMQMKJJSUIOPMRTCQHINKYKSLKUVUVMLQNNPOOUKNPRIPIPMJMSCJQMTRNFSKRQQNUQMNMVSPUJIMKXJOOKMNPIHGJNEPKQMRIONMOWMMTPLMOJQOVPMLKILMQUMTSPSKQKIXHLMQNLIMSPTKMINLTSQRNPNNIOGPKNOORKOZNLHPOPKMQKLQQVIMMISMHQMMMEJNMJORHLLNFCJOKPPQMNMISSMMJMKIRNKUHKOGINMNNGVQGOMOILMLPG";
        // Each 4x4 block of pixels shares one cell. Example: x=5, y=9 gives column 1 and row 2, so
        // index (2<<4)|1 = 33. With x and y in 0..63 the index stays within 0..255.
        return pattern.charAt(((y >> 2) << 4) | (x >> 2)) - 78;
    }

    /**
     * Example: 250 + 10 becomes 255, and 3 - 8 becomes 0.
     */
    private static int clamp(int value) {
        if (value < 0) {
            return 0;
        }
        return value > 255 ? 255 : value;
    }

    /**
     * Acts only for PaintedConcretePowderBlock on a server level, and only when at least one face
     * is painted. A new snapshot at the same key replaces the older one.
     */
    public static void captureFallingPaintBeforeFall(Level level, BlockPos pos, BlockState state) {
        if (state == null || !(state.getBlock() instanceof PaintedConcretePowderBlock) || !(level instanceof ServerLevel serverLevel)) {
            return;
        }

        ListTag paint = capturePaintList(serverLevel, pos);
        if (paint.size() == 0) {
            return;
        }

        PENDING_FALLING_PAINT.put(fallingPaintKey(serverLevel, pos), paint);
    }

    /**
     * Faces for which copyFace returns null are left out, so the list holds between zero and six
     * entries.
     */
    private static ListTag capturePaintList(ServerLevel level, BlockPos pos) {
        PaintedWorldData data = PaintedWorldData.get(level);
        ListTag paint = new ListTag();
        for (Direction face : Direction.values()) {
            int[] pixels = data.copyFace(pos, face);
            if (pixels != null) {
                CompoundTag faceTag = new CompoundTag();
                faceTag.putByte("face", (byte) face.get3DDataValue());
                faceTag.putIntArray("pixels", pixels);
                paint.add(faceTag);
            }
        }
        return paint;
    }

    /**
     * Removing rather than reading means each snapshot is used at most once; it returns null when
     * none was stored.
     */
    private static ListTag takePendingFallingPaint(ServerLevel level, BlockPos pos) {
        return PENDING_FALLING_PAINT.remove(fallingPaintKey(level, pos));
    }

    /**
     * Empty or null lists are not written, so restoreFallingPaint later finds no "FenveDorPaint"
     * tag and does nothing.
     */
    private static void storeFallingPaint(FallingBlockEntity entity, ListTag paint) {
        if (paint == null || paint.size() == 0) {
            return;
        }

        if (entity.blockData == null) {
            entity.blockData = new CompoundTag();
        }
        entity.blockData.put("FenveDorPaint", paint);
    }

    /**
     * Clients tracking the chunk are told to clear the block only when clearBlock reports that
     * something was removed.
     */
    private static void clearFallingSourcePaint(ServerLevel level, BlockPos pos) {
        PaintedWorldData data = PaintedWorldData.get(level);
        if (data.clearBlock(pos)) {
            PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), new ClearBlockPaintPayload(pos));
        }
    }

    /**
     * Joins the dimension id and the packed position with "|", so equal coordinates in different
     * dimensions get different keys.
     */
    private static String fallingPaintKey(ServerLevel level, BlockPos pos) {
        return level.dimension().location() + "|" + pos.asLong();
    }

    /**
     * Live paint still at the start position wins. It is moved into the entity and cleared from
     * the world. Only when none is left does the earlier snapshot get used.
     */
    public static void captureFallingPaint(FallingBlockEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }

        BlockPos source = entity.getStartPos();
        // The snapshot is taken first in every case, so it is consumed even when live paint is
        // found and used instead.
        ListTag pendingPaint = takePendingFallingPaint(level, source);
        ListTag currentPaint = capturePaintList(level, source);
        if (currentPaint.size() != 0) {
            storeFallingPaint(entity, currentPaint);
            clearFallingSourcePaint(level, source);
        } else if (pendingPaint != null && pendingPaint.size() != 0) {
            storeFallingPaint(entity, pendingPaint);
        }
    }

    public static void restoreFallingPaint(Level level, BlockPos pos, FallingBlockEntity entity) {
        // Tag type 9 is the NBT list type, so a "FenveDorPaint" value of any other type is
        // ignored.
        if (!(level instanceof ServerLevel) || entity.blockData == null || !entity.blockData.contains("FenveDorPaint", 9)) {
            return;
        }

        ServerLevel serverLevel = (ServerLevel) level;
        // Type 10 asks for compound elements, matching the face tags built by capturePaintList.
        ListTag paint = entity.blockData.getList("FenveDorPaint", 10);
        if (paint.size() == 0) {
            return;
        }

        PaintedWorldData data = PaintedWorldData.get(serverLevel);
        boolean applied = false;
        for (int i = 0; i < paint.size(); ++i) {
            CompoundTag faceTag = paint.getCompound(i);
            Direction face = Direction.from3DDataValue(faceTag.getByte("face"));
            int[] pixels = faceTag.getIntArray("pixels");
            // Faces whose arrays are not exactly 4096 long are skipped, and clients are only sent
            // faces that setFace reports as changed.
            if (pixels.length == 4096 && data.setFace(pos, face, pixels)) {
                PacketDistributor.sendToPlayersTrackingChunk(serverLevel, new ChunkPos(pos), new PaintFacePayload(pos, face, pixels));
                applied = true;
            }
        }

        if (applied) {
            // Sends one block update after all faces are written, with the current state as both
            // old and new, and only if at least one face was applied.
            level.sendBlockUpdated(pos, level.getBlockState(pos), level.getBlockState(pos), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Concrete powder that falls, lands and places like the vanilla block but solidifies into the
     * concrete nearest its DecorDyeColor. Its falling and landing hooks move face paint with it.
     */
    public static final class PaintedConcretePowderBlock extends ConcretePowderBlock {
        private final DecorDyeColor color;

        public PaintedConcretePowderBlock(DecorDyeColor color, BlockBehaviour.Properties properties) {
            // WHITE_CONCRETE only satisfies the parent constructor. Every conversion below goes
            // through concreteState instead.
            super(Blocks.WHITE_CONCRETE, properties);
            this.color = color;
        }

        /**
         * Falls back to white concrete when CompatVariantBlocks has no concrete block for the
         * color.
         */
        private BlockState concreteState() {
            Block block = CompatVariantBlocks.nearestBlock(CompatVariantBlocks.Family.CONCRETE, color.paintColor());
            if (block == null) {
                block = Blocks.WHITE_CONCRETE;
            }
            return block.defaultBlockState();
        }

        /**
         * Solidifying happens before paint is restored, so the paint lands on whichever block
         * finally occupies the position. Paint is restored whether or not the powder solidified.
         */
        @Override
        public void onLand(Level level, BlockPos pos, BlockState fallingState, BlockState landingState, FallingBlockEntity entity) {
            if (shouldSolidify(level, pos, landingState)) {
                level.setBlock(pos, concreteState(), Block.UPDATE_ALL);
            }
            ConcreteDyeSupport.restoreFallingPaint(level, pos, entity);
        }

        /**
         * Replaces the parent's falling hook so that the entity picks up the source block's paint
         * as soon as it starts to fall.
         */
        @Override
        protected void falling(FallingBlockEntity entity) {
            ConcreteDyeSupport.captureFallingPaint(entity);
        }

        /**
         * Placing into water, or next to water that counts under touchesLiquid, yields concrete
         * directly instead of powder.
         */
        @Override
        public BlockState getStateForPlacement(BlockPlaceContext context) {
            Level level = context.getLevel();
            BlockPos pos = context.getClickedPos();
            if (shouldSolidify(level, pos, level.getBlockState(pos))) {
                return concreteState();
            }

            return super.getStateForPlacement(context);
        }

        /**
         * Any shape update that finds water next to the block turns it into concrete; otherwise
         * the parent decides.
         */
        @Override
        protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
            if (touchesLiquid(level, pos)) {
                return concreteState();
            }

            return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
        }

        private static boolean shouldSolidify(BlockGetter level, BlockPos pos, BlockState landingState) {
            return canSolidify(landingState) || touchesLiquid(level, pos);
        }

        /**
         * Tests every direction for a neighbor with water whose state does not report a sturdy
         * face on the side opposite that direction. The face below is tested only under the
         * condition checked at the top of the loop.
         */
        private static boolean touchesLiquid(BlockGetter level, BlockPos pos) {
            BlockPos.MutableBlockPos mutablePos = pos.mutable();
            for (Direction direction : Direction.values()) {
                // DOWN is the first value of Direction.values(), so on that pass mutablePos still
                // equals pos. The face below is therefore tested only when the block at pos itself
                // holds water.
                BlockState neighborState = level.getBlockState(mutablePos);
                if (direction == Direction.DOWN && !canSolidify(neighborState)) {
                    continue;
                }
                mutablePos.setWithOffset(pos, direction);
                neighborState = level.getBlockState(mutablePos);
                if (canSolidify(neighborState) && !neighborState.isFaceSturdy(level, pos, direction.getOpposite())) {
                    return true;
                }
            }

            return false;
        }

        private static boolean canSolidify(BlockState state) {
            return state.getFluidState().is(FluidTags.WATER);
        }
    }

    /**
     * A named Function so that a color can be bound now and the block built later from whatever
     * properties are supplied.
     */
    public static final class PowderFactory implements Function<BlockBehaviour.Properties, Block> {
        private final DecorDyeColor color;

        public PowderFactory(DecorDyeColor color) {
            this.color = color;
        }

        @Override
        public Block apply(BlockBehaviour.Properties properties) {
            return new PaintedConcretePowderBlock(color, properties);
        }
    }
}
