package com.fenvedor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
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

    // Left half red, right half empty, so a mirrored paste shows.
    private static int[] leftHalf() {
        int[] pixels = new int[4096];
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 32; x++) {
                pixels[FacePaint.index(x, y)] = 0xFFFF0000;
            }
        }
        return pixels;
    }

    private String use(BlockPos pos, Direction face) {
        game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(pos, face));
        return player.messages.get(player.messages.size() - 1).getString();
    }

    private BlockPos block(int x, int z) {
        BlockPos pos = new BlockPos(x, 64, z);
        game.level.setBlock(pos, Blocks.WHITE_WOOL.defaultBlockState(), 3);
        return pos;
    }

    @Test
    void copiesAPaintedFaceAndPastesItOntoAnother() {
        BlockPos source = block(20, 22);
        BlockPos target = block(21, 22);
        PaintedWorldData.get(game.level).setFace(source, Direction.NORTH, leftHalf());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FenveDor.STENCIL.get()));
        assertEquals("message.fenvedor.stencil_copied", use(source, Direction.NORTH));
        assertTrue(player.getMainHandItem().hasFoil());
        assertEquals("message.fenvedor.stencil_pasted", use(target, Direction.NORTH));
        assertArrayEquals(leftHalf(), PaintedWorldData.get(game.level).copyFace(target, Direction.NORTH));
        assertTrue(ClientPaintStore.snapshot().stream().anyMatch(e -> e.getKey().equals(new PaintedFaceKey(target, Direction.NORTH))));
    }
}
