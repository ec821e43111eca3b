/*
 * Supplies carpet-specific behaviour for painting: it tells whether an item or block is a carpet
 * from its registry path, gives the carpet's paintable faces, swaps a placed carpet for the
 * nearest-coloured carpet block, and builds shaded 64x64 ARGB face textures. texturedFace is the
 * shared core: texturedFaceIfCarpet returns it directly and texturedBlockDye copies it into one
 * NBT stroke per face. Each pixel's colour comes from carpetTexturedRgb, which adds a per-cell
 * offset from carpetShade and clamps the result with clamp. All members are static, and the class
 * holds no state.
 */
package com.fenvedor;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class CarpetDyeSupport {
    private CarpetDyeSupport() {
    }

    /**
     * Each call returns a new CarpetFactory that builds a plain CarpetBlock from the given
     * properties.
     */
    public static Function<BlockBehaviour.Properties, CarpetBlock> carpetFactory() {
        return new CarpetFactory();
    }

    public static boolean isCarpetItem(Item item) {
        if (item == null) {
            return false;
        }
        // Only the path of the registry key is checked, never its namespace, so carpets from any
        // namespace match.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        return id != null && isCarpetPath(id.getPath());
    }

    public static boolean isCarpetBlock(Block block) {
        if (block == null) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        return id != null && isCarpetPath(id.getPath());
    }

    /**
     * Matches exactly "carpet" or any path ending in "_carpet": "white_carpet" passes, but
     * "carpeted" and "carpet_slab" do not.
     */
    public static boolean isCarpetPath(String path) {
        return path != null
            && ("carpet".equals(path) || path.endsWith("_carpet"));
    }

    /**
     * A null state gives an empty array; any other state gives the same five faces, because the
     * state's properties are never read.
     */
    public static PaintSurface[] carpetSurfaces(BlockState state) {
        if (state == null) {
            return new PaintSurface[0];
        }

        // Every face shares the 1/16-high slab box and has no DOWN entry. The first number after
        // each box is the face's plane on its own axis (0 for north and west, 1 for south and
        // east, 0.0625 for the top), then come four corners and a vector that points outward, such
        // as (0,0,-1) for north.
        return new PaintSurface[] {
            new PaintSurface(
                Direction.NORTH,
                new AABB(0.0D, 0.0D, 0.0D, 1.0D, 0.0625D, 1.0D),
                0.0D, 0.0D, 1.0D, 0.0D, 1.0D,
                new Vec3(0.0D, 0.0D, 0.0D),
                new Vec3(1.0D, 0.0D, 0.0D),
                new Vec3(1.0D, 0.0625D, 0.0D),
                new Vec3(0.0D, 0.0625D, 0.0D),
                new Vec3(0.0D, 0.0D, -1.0D)
            ),
            new PaintSurface(
                Direction.SOUTH,
                new AABB(0.0D, 0.0D, 0.0D, 1.0D, 0.0625D, 1.0D),
                1.0D, 0.0D, 1.0D, 0.0D, 1.0D,
                new Vec3(0.0D, 0.0D, 1.0D),
                new Vec3(1.0D, 0.0D, 1.0D),
                new Vec3(1.0D, 0.0625D, 1.0D),
                new Vec3(0.0D, 0.0625D, 1.0D),
                new Vec3(0.0D, 0.0D, 1.0D)
            ),
            new PaintSurface(
                Direction.WEST,
                new AABB(0.0D, 0.0D, 0.0D, 1.0D, 0.0625D, 1.0D),
                0.0D, 0.0D, 1.0D, 0.0D, 1.0D,
                new Vec3(0.0D, 0.0D, 0.0D),
                new Vec3(0.0D, 0.0D, 1.0D),
                new Vec3(0.0D, 0.0625D, 1.0D),
                new Vec3(0.0D, 0.0625D, 0.0D),
                new Vec3(-1.0D, 0.0D, 0.0D)
            ),
            new PaintSurface(
                Direction.EAST,
                new AABB(0.0D, 0.0D, 0.0D, 1.0D, 0.0625D, 1.0D),
                1.0D, 0.0D, 1.0D, 0.0D, 1.0D,
                new Vec3(1.0D, 0.0D, 0.0D),
                new Vec3(1.0D, 0.0D, 1.0D),
                new Vec3(1.0D, 0.0625D, 1.0D),
                new Vec3(1.0D, 0.0625D, 0.0D),
                new Vec3(1.0D, 0.0D, 0.0D)
            ),
            new PaintSurface(
                Direction.UP,
                new AABB(0.0D, 0.0D, 0.0D, 1.0D, 0.0625D, 1.0D),
                0.0625D, 0.0D, 1.0D, 0.0D, 1.0D,
                new Vec3(0.0D, 0.0625D, 0.0D),
                new Vec3(1.0D, 0.0625D, 0.0D),
                new Vec3(1.0D, 0.0625D, 1.0D),
                new Vec3(0.0D, 0.0625D, 1.0D),
                new Vec3(0.0D, 1.0D, 0.0D)
            )
        };
    }

    /**
     * Returns the state that ends up at pos, which is either the new carpet or the unchanged
     * input. state must not be null, because its block is read before anything else is checked.
     */
    public static BlockState applyCarpetBase(
        ServerLevel level,
        BlockPos pos,
        BlockState state,
        NamedPaintColor paint
    ) {
        if (!isCarpetBlock(state.getBlock())) {
            return state;
        }

        Block target = CompatVariantBlocks.nearestBlock(
            CompatVariantBlocks.Family.CARPET,
            paint
        );
        if (target == null) {
            return state;
        }

        // Skipping when the nearest carpet is already in place avoids a setBlock call that would
        // change nothing.
        if (target == state.getBlock()) {
            return state;
        }

        // The new block goes in at its default state, so no property of the old carpet carries
        // over. UPDATE_CLIENTS sends the change to clients without the neighbour-update flag.
        BlockState dyed = target.defaultBlockState();
        level.setBlock(pos, dyed, Block.UPDATE_CLIENTS);
        return dyed;
    }

    /**
     * Only carpets get the shaded texture; for any other block the caller's fallback array comes
     * back as the same reference.
     */
    public static int[] texturedFaceIfCarpet(
        BlockState state,
        NamedPaintColor paint,
        int alpha,
        int[] fallback
    ) {
        return isCarpetBlock(state.getBlock())
            ? texturedFace(paint, alpha)
            : fallback;
    }

    /**
     * Uses one pixel array for all six Direction values, so every entry in the list holds the same
     * texture.
     */
    public static ListTag texturedBlockDye(NamedPaintColor paint, int alpha) {
        ListTag list = new ListTag();
        int[] pixels = texturedFace(paint, alpha);
        for (Direction face : Direction.values()) {
            addCarpetDyeEntry(list, face, pixels);
        }
        return list;
    }

    private static void addCarpetDyeEntry(ListTag list, Direction face, int[] pixels) {
        CompoundTag stroke = new CompoundTag();
        // Offset 0,0,0 aims the stroke at the block itself. The face is stored as its 3D data
        // value (0 to 5), and the facing is always SOUTH.
        stroke.putInt("dx", 0);
        stroke.putInt("dy", 0);
        stroke.putInt("dz", 0);
        stroke.putByte("face", (byte) face.get3DDataValue());
        stroke.putByte("facing", (byte) Direction.SOUTH.get3DDataValue());
        stroke.putIntArray("pixels", pixels);
        list.add(stroke);
    }

    /**
     * The 4096 entries are 64 by 64 pixels, and FacePaint.index places each (x, y).
     */
    public static int[] texturedFace(NamedPaintColor paint, int alpha) {
        int[] pixels = new int[4096];
        // The paint's own alpha is dropped; only the alpha argument's low 8 bits are used, so
        // alpha 300 becomes 300 & 0xFF = 44.
        int rgb = paint.argb() & 0x00FFFFFF;
        int a = (alpha & 0xFF) << 24;

        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                pixels[FacePaint.index(x, y)] = a | carpetTexturedRgb(rgb, x, y);
            }
        }

        return pixels;
    }

    /**
     * One delta moves all three channels, which keeps the hue and shifts the brightness. For
     * example, rgb 0xFA1000 with delta +9 gives r 259, clamped to 255, g 25 and b 9.
     */
    private static int carpetTexturedRgb(int rgb, int x, int y) {
        int delta = carpetShade(x, y);
        int r = clamp(((rgb >> 16) & 0xFF) + delta);
        int g = clamp(((rgb >> 8) & 0xFF) + delta);
        int b = clamp((rgb & 0xFF) + delta);
        return (r << 16) | (g << 8) | b;
    }

    private static int carpetShade(int x, int y) {
        // Fixed 16x16 shade grid, one cell per 4x4 pixel block; 'N' means no shift.
        String pattern =
            "NNMONNONMNNOPNNMONNPNMONNONNNOMNNMNNONNPMNMON"
                + "NONPNOMNNNNONNMPNNNNNNOMNPNNNONNMNOMONNN"
                + "ONMOPNNNNPNNNPONMNNNNMONNONONNNNNOPMNNON"
                + "MNNNNMONNPNNMNNONOPMNNOPNNNNMONNNNMONNNM"
                + "NNPONNNOMNNNNPONNNNMONNPNNMMNNNNOPNNMONN"
                + "NONNNOMNNNPNNNOMNNPPNNNMONNNNPNMNNNNNMON"
                + "NONMNNOPNNM";
        // Each coordinate is divided by 4 to find its cell, and the row is multiplied by 16. For
        // x=5, y=9 this gives (2<<4)|1 = 33. Coordinates 0 to 63 keep the index between 0 and 255.
        int index = ((y >> 2) << 4) | (x >> 2);
        // Each letter's distance from 'N' is multiplied by 3, so one letter above 'N' adds 3 and
        // one below subtracts 3.
        return (pattern.charAt(index) - 'N') * 3;
    }

    /**
     * Keeps each channel inside 0 to 255 after shading, so the value cannot spill into the
     * neighbouring channel's bits when it is shifted back.
     */
    private static int clamp(int value) {
        if (value < 0) {
            return 0;
        }
        if (value > 255) {
            return 255;
        }
        return value;
    }

    /**
     * A named class rather than a lambda, so carpetFactory hands out a concrete, public Function
     * type.
     */
    public static final class CarpetFactory
        implements Function<BlockBehaviour.Properties, CarpetBlock> {
        @Override
        public CarpetBlock apply(BlockBehaviour.Properties props) {
            return new CarpetBlock(props);
        }
    }
}
