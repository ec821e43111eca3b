/*
 * Checks the stencil's copy-and-paste cycle. One player and one stencil stack are shared across
 * calls to use(), so whatever the stencil copied stays in it for the next right-click. The
 * player's latest action-bar message and the stack's foil show its state. The tests cover a blank
 * face, which gives nothing to copy, a paste onto the opposite-facing side, which comes out
 * mirrored, a repeated paste, and sneaking to copy over the stored design.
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/**
 * J14: the stencil copies a painted face into its data and pastes it onto another face.
 */
class StencilTest {
    private final Game game = new Game();
    private final ServerPlayer player = game.join(20.5, 64, 20.5);
    private final PaintedWorldData data = PaintedWorldData.get(game.level);
    /**
     * This stack is reused by every use() call. Its stored copy is the state these tests follow.
     */
    private final ItemStack stencil = new ItemStack(FenveDor.STENCIL.get());

    // Columns 0..width-1 red, the rest empty.
    private static int[] red(int width) {
        int[] pixels = new int[4096];
        for (int y = 0; y < 64; y++) {
            Arrays.fill(pixels, y * 64, y * 64 + width, 0xFFFF0000);
        }
        return pixels;
    }

    // A right-click with the stencil on the face of a wool block at (x, 64, 22); the action-bar message it gave.
    private String use(int x, Direction face) {
        BlockPos pos = new BlockPos(x, 64, 22);
        // The wool is placed on each call. A face painted beforehand through data keeps its paint,
        // because the paint is stored apart from the block.
        game.level.setBlock(pos, Blocks.WHITE_WOOL.defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, stencil);
        game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(pos, face));
        // Only the newest message is returned, so each call reports the result of its own click.
        return player.messages.get(player.messages.size() - 1).getString();
    }

    @Test
    void copiesAPaintedFaceAndPastesItOntoAnother() {
        data.setFace(new BlockPos(20, 64, 22), Direction.NORTH, red(32));
        assertEquals("Stencil copied", use(20, Direction.NORTH));
        // Foil shows that the stack now holds a copy.
        assertTrue(stencil.hasFoil());
        assertEquals("Stencil pasted", use(21, Direction.NORTH));
        BlockPos target = new BlockPos(21, 64, 22);
        // A north face pasted onto another north face matches the source pixel for pixel.
        assertArrayEquals(red(32), data.copyFace(target, Direction.NORTH));
        assertTrue(ClientPaintStore.snapshot().stream().anyMatch(e -> e.getKey().equals(new PaintedFaceKey(target, Direction.NORTH))));
    }

    @Test
    void blankFacesAreNotCopiedOppositeFacesMirrorAndSneakingCopiesAnew() {
        data.setFace(new BlockPos(25, 64, 22), Direction.NORTH, red(32));
        data.setFace(new BlockPos(26, 64, 22), Direction.EAST, red(64));
        assertEquals("No paint on this face to copy", use(24, Direction.NORTH));
        // A failed copy leaves the stencil empty, so it shows no foil.
        assertFalse(stencil.hasFoil());
        use(25, Direction.NORTH);
        use(27, Direction.SOUTH);
        int[] mirrored = data.copyFace(new BlockPos(27, 64, 22), Direction.SOUTH);
        // The left half was painted on the north face, but on the south face column 0 is empty and
        // column 63 is red, so the paste is mirrored.
        assertEquals(0, mirrored[FacePaint.index(0, 10)]);
        assertEquals(0xFFFF0000, mirrored[FacePaint.index(63, 10)]);
        // Pasting the same design onto the face again is refused.
        assertEquals("This face already shows the stencil", use(27, Direction.SOUTH));
        player.setShiftKeyDown(true);
        // Without sneaking, a full stencil would paste onto this face; sneaking makes it copy the
        // full-red face instead.
        assertEquals("Stencil copied", use(26, Direction.EAST));
        player.setShiftKeyDown(false);
        use(27, Direction.NORTH);
        // red(64) covers every column, so this check would pass whether or not the paste mirrors.
        // It shows that the new copy replaced the half-width one.
        assertArrayEquals(red(64), data.copyFace(new BlockPos(27, 64, 22), Direction.NORTH));
    }
}
