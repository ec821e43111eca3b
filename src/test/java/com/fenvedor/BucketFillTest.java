/*
 * Flood fill with a dye and an empty bucket is checked in two places. One is a plain block face
 * split by a painted line; the other is an easel whose cells are blank, coloured or absent. Each
 * test reads the server's stored pixels, and the block test also compares the client's copy.
 */
package com.fenvedor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * J12: a dye with an empty bucket in the other hand flood-fills the aimed region of a block face or an easel.
 */
class BucketFillTest {
    private static final int BLACK = 0xFF000000;

    @Test
    void dyeAndBucketFillTheAimedRegionUpToItsBorder() {
        Game game = new Game();
        BlockPos pos = new BlockPos(70, 65, 30);
        CanvasTest.planks(game, pos, pos);
        ServerPlayer player = game.join(70.5, 64, 33.5);
        int[] pixels = new int[4096];
        // A black column at x 10 on every row splits the face into a left part and a right part.
        for (int y = 0; y < 64; y++) {
            pixels[FacePaint.index(10, y)] = BLACK;
        }
        PaintedWorldData.get(game.level).setFace(pos, Direction.SOUTH, pixels);
        EaselTest.hold(player, new ItemStack(Items.RED_DYE), new ItemStack(Items.BUCKET));
        // z 31 is the south face plane of the block at z 30, and x 70.5, y 65.5 aim at the face's
        // middle, on the right of the line.
        game.lookAt(player, new Vec3(70.5, 65.5, 31));
        game.useKey();

        int[] filled = PaintedWorldData.get(game.level).copyFace(pos, Direction.SOUTH);
        for (int i = 0; i < 4096; i++) {
            // Right of the line is filled; the line and the left side stay (no step past x 63 wraps to the next row).
            assertEquals(i % 64 < 10 ? 0 : i % 64 == 10 ? BLACK : EaselTest.RED_DYE, filled[i], "pixel " + i);
        }
        // The filled face reaches the client unchanged.
        assertArrayEquals(filled, CanvasTest.client(pos, Direction.SOUTH));
        // Neither the dye nor the bucket is used up by the fill.
        assertTrue(player.getMainHandItem().is(Items.RED_DYE) && player.getOffhandItem().is(Items.BUCKET));
    }

    @Test
    void easelFillCrossesTilesStopsAtOtherColoursAndRefusesTheSameColour() {
        Game game = new Game();
        BlockPos pos = EaselTest.easel(game, 80);
        ServerPlayer player = game.join(80.5, 64, 3.5);
        EaselBlockEntity easel = (EaselBlockEntity) game.level.getBlockEntity(pos);
        int[] red = new int[4096];
        Arrays.fill(red, EaselTest.RED_DYE);
        // Tiles (1, 0) and (1, 1) are blank and (2, 0) is solid red; (0, 0) is never set.
        easel.setTile(1, 0, EaselBlockEntity.Tile.blank());
        easel.setTile(1, 1, EaselBlockEntity.Tile.blank());
        easel.setTile(2, 0, new EaselBlockEntity.Tile(null, red));
        EaselTest.hold(player, new ItemStack(Items.YELLOW_DYE), new ItemStack(Items.BUCKET));
        // The aim lands on a blank tile. The fill spreads into the other blank tile but not into
        // the red one, and it creates no tile at (0, 0).
        game.lookAt(player, new Vec3(80.5, 64.9, 1.0625));
        game.useKey();
        int yellow = DyeColor.YELLOW.getTextureDiffuseColor();
        for (int[] cell : new int[][] {{1, 0}, {1, 1}}) {
            assertTrue(Arrays.stream(easel.tile(cell[0], cell[1]).paint().copyPixels()).allMatch(p -> p == yellow));
        }
        assertArrayEquals(red, easel.tile(2, 0).paint().copyPixels());
        assertFalse(easel.hasTile(0, 0));
        // A second fill of the same yellow onto yellow leaves the tile all yellow.
        game.useKey();
        assertTrue(Arrays.stream(easel.tile(1, 1).paint().copyPixels()).allMatch(p -> p == yellow));
    }
}
