/*
 * Canvas bundles and single canvas items are hung on plank walls, and each canvas's paint is
 * followed through the world store, the block entity and the client store. Every bundle built here
 * is saved facing south, so hanging one facing north shows the mirroring. The failing placement
 * shows a refused bundle leaves the item unspent.
 */
package com.fenvedor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * J8: a canvas bundle used on a wall hangs its tiles; a clean brush softens canvas paint; a canvas keeps its paint.
 */
class CanvasTest {
    /**
     * Full alpha, so it can be compared directly with stored pixels.
     */
    private static final int RED = 0xFFB02E26;

    @Test
    void bundleOnWallPlacesTilesAndCleanBrushSoftens() {
        Game game = new Game();
        // A 2x2 wall of planks at z -3, spanning x 0..1 and y 64..65.
        planks(game, new BlockPos(0, 64, -3), new BlockPos(1, 65, -3));
        ServerPlayer player = game.join(0.5, 64, 0.5);
        int[] pixels = new int[4096];
        // Indices 0..2047 are rows 0..31, the top half of the first tile.
        Arrays.fill(pixels, 0, 64 * 32, RED);
        ResourceLocation gold = ResourceLocation.withDefaultNamespace("gold_block");
        player.setItemInHand(InteractionHand.MAIN_HAND, bundle(2, 2, new CanvasBundleItem.TileData(gold, pixels),
                CanvasBundleItem.TileData.blank(), CanvasBundleItem.TileData.blank(), CanvasBundleItem.TileData.blank()));
        // z -1.9375 is 1/16 in front of the wall's face plane at z -2, and y 64.49 lands on the
        // lower block; the anchor is expected at (0, 64, -2).
        game.lookAt(player, new Vec3(0.5, 64.49, -1.9375));
        game.useKey();

        BlockPos anchor = new BlockPos(0, 64, -2);
        // Every tile faces south, points back to the anchor and stores its offset from it, x
        // eastward and y upward.
        for (BlockPos pos : BlockPos.betweenClosed(anchor, anchor.offset(1, 1, 0))) {
            assertEquals(Direction.SOUTH, game.level.getBlockState(pos).getValue(CanvasBlock.FACING), pos.toString());
            CanvasBlockEntity canvas = (CanvasBlockEntity) game.level.getBlockEntity(pos);
            assertEquals(anchor, canvas.artworkOrigin());
            assertEquals(pos.getX() - anchor.getX(), canvas.artworkTileX());
            assertEquals(pos.getY() - anchor.getY(), canvas.artworkTileY());
        }
        // The anchor keeps the frame block id given in the first TileData.
        assertEquals(gold, ((CanvasBlockEntity) game.level.getBlockEntity(anchor)).frameBlockId());
        assertTrue(player.getMainHandItem().isEmpty());
        assertArrayEquals(pixels, PaintedWorldData.get(game.level).copyFace(anchor, Direction.SOUTH));
        // client() returns null for a missing face, so this also checks that the client received
        // the paint.
        assertArrayEquals(pixels, client(anchor, Direction.SOUTH));

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BRUSH));
        // A plain brush on the painted canvas changes exactly one pixel, keeping its RGB and
        // lowering its alpha. >>> reads the alpha byte without the int's sign.
        game.useKey();
        int[] soft = PaintedWorldData.get(game.level).copyFace(anchor, Direction.SOUTH);
        int changed = 0;
        for (int i = 0; i < 4096; i++) {
            if (soft[i] != pixels[i]) {
                changed++;
                assertEquals(RED & 0xFFFFFF, soft[i] & 0xFFFFFF);
                assertTrue(soft[i] >>> 24 < 0xFF);
            }
        }
        assertEquals(1, changed);
        // The block entity and the client both hold the softened pixels.
        assertArrayEquals(soft, ((CanvasBlockEntity) game.level.getBlockEntity(anchor)).copyPixels());
        assertArrayEquals(soft, client(anchor, Direction.SOUTH));
    }

    @Test
    void placingNeedsSupportMirrorsAndBrokenCanvasKeepsItsPaint() {
        Game game = new Game();
        BlockPos wall = new BlockPos(10, 64, 0);
        // Two planks side by side, one block high, with the player standing north of them.
        planks(game, wall, wall.offset(1, 0, 0));
        ServerPlayer player = game.join(10.5, 64, -3);
        int[] pixels = new int[4096];
        // A single red pixel at (0, 5), so mirroring shows up as a move to (63, 5).
        pixels[FacePaint.index(0, 5)] = RED;
        CanvasBundleItem.TileData painted = new CanvasBundleItem.TileData(null, pixels);
        player.setItemInHand(InteractionHand.MAIN_HAND, bundle(1, 2, painted, CanvasBundleItem.TileData.blank()));
        // A 1x2 bundle needs two blocks of height and the wall has one. Placing fails, the spot
        // stays air, the stack is kept and the player is told why.
        assertEquals(InteractionResult.FAIL, game.placeBlock(player, wall, Direction.NORTH));
        assertTrue(game.level.getBlockState(wall.relative(Direction.NORTH)).isAir());
        assertEquals(1, player.getMainHandItem().getCount());
        assertTrue(player.messages.get(player.messages.size() - 1).getString().equals("Not enough space for the canvas"));

        // Saved facing south, hung facing north: the tile order and its pixels are mirrored.
        player.setItemInHand(InteractionHand.MAIN_HAND, bundle(2, 1, painted, CanvasBundleItem.TileData.blank()));
        game.placeBlock(player, wall, Direction.NORTH);
        // The painted first tile lands in front of the east plank, one block along x.
        BlockPos mirrored = wall.offset(1, 0, -1);
        // The block in front of the first plank has no painted face.
        assertNull(PaintedWorldData.get(game.level).copyFace(wall.relative(Direction.NORTH), Direction.NORTH));
        assertEquals(RED, PaintedWorldData.get(game.level).copyFace(mirrored, Direction.NORTH)[FacePaint.index(63, 5)]);

        // The broken canvas drops with its paint, and hung facing south again it reads as painted.
        game.breakBlock(player, mirrored);
        // Breaking the canvas removes its face from the world store.
        assertNull(PaintedWorldData.get(game.level).copyFace(mirrored, Direction.NORTH));
        ItemEntity drop = (ItemEntity) game.level.getEntities(null, new AABB(mirrored).inflate(2), e -> e instanceof ItemEntity).get(0);
        assertTrue(drop.getItem().is(FenveDor.CANVAS_ITEM.get()));
        // Used on the south side of the east plank at (11, 64, 0), the item hangs at (11, 64, 1)
        // facing south, and the pixels read back unmirrored.
        player.setItemInHand(InteractionHand.MAIN_HAND, drop.getItem());
        game.placeBlock(player, wall.relative(Direction.EAST), Direction.SOUTH);
        BlockPos back = wall.offset(1, 0, 1);
        assertArrayEquals(pixels, PaintedWorldData.get(game.level).copyFace(back, Direction.SOUTH));
        assertArrayEquals(pixels, ((CanvasBlockEntity) game.level.getBlockEntity(back)).copyPixels());
        assertArrayEquals(pixels, client(back, Direction.SOUTH));
    }

    private static ItemStack bundle(int width, int height, CanvasBundleItem.TileData... tiles) {
        // Every bundle here records south as its facing.
        return CanvasBundleItem.createStack(new CanvasBundleItem.BundleData(width, height, Direction.SOUTH, tiles));
    }

    static void planks(Game game, BlockPos from, BlockPos to) {
        // betweenClosed yields one mutable position that changes as it iterates, so each one is
        // copied with immutable() before use.
        BlockPos.betweenClosed(from, to).forEach(pos -> game.level.setBlock(pos.immutable(), Blocks.OAK_PLANKS.defaultBlockState(), 3));
    }

    static int[] client(BlockPos pos, Direction face) {
        // Returns null, not zeros, when the client holds no paint for the face.
        return ClientPaintStore.snapshot().stream().filter(e -> e.getKey().equals(new PaintedFaceKey(pos, face)))
                .map(e -> e.getValue().copyPixels()).findFirst().orElse(null);
    }
}
