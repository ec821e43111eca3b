/*
 * Checks primitive marks made by using a pigment item on a block face. Each pigment writes its own
 * marker value into the face kept in PaintedWorldData and stains the player's hand, which the
 * client keeps in ClientPrimitiveStainStore. The mark helper places a block and uses the held item
 * on its north face. Rain clears the stain on the first tick and the marks within twenty, while
 * brush pixels on the same face stay. Blocks, block entities and mismatched requests decide where
 * a mark is allowed.
 */
package com.fenvedor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvedor.client.ClientPrimitiveStainStore;
import host.Game;
import java.util.Arrays;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/**
 * J15: coal, charcoal, ink sac, bone or calcite make primitive marks; the hand is stained; rain or water washes both.
 */
class PrimitivePaintTest {
    private final Game game = new Game();
    /**
     * One PaintedWorldData handle for this instance's level, shared by mark and the tests.
     */
    private final PaintedWorldData data = PaintedWorldData.get(game.level);

    private static long count(int[] face, int value) {
        // A null face, which means nothing was marked, counts as zero pixels.
        return face == null ? 0 : Arrays.stream(face).filter(c -> c == value).count();
    }

    // Uses the held item on the north face of a new block at (x, 65, 43); the face afterwards.
    private int[] mark(ServerPlayer player, Item held, Block block, int x) {
        // Every mark goes on row z 43 at height 65; only x varies between calls.
        BlockPos pos = new BlockPos(x, 65, 43);
        // Setting the block replaces whatever an earlier call left at the same x.
        game.level.setBlock(pos, block.defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(held));
        // The aim point is 0.07 past the north face plane at z 43, so the ray from a player north
        // of it crosses that face 0.4 up the block.
        game.lookAt(player, new Vec3(x + 0.5, 65.4, 43.07));
        game.useKey();
        return data.copyFace(pos, Direction.NORTH);
    }

    @Test
    void coalMarksAFaceAndStainsTheHandUntilRainWashesBothButNotBrushPaint() {
        ServerPlayer player = game.join(40.5, 64, 40.5);
        int[] face = mark(player, Items.COAL, Blocks.OAK_PLANKS, 40);
        // Coal writes exactly 25 pixels with the charcoal marker value.
        assertEquals(25, count(face, FacePaint.PRIMITIVE_CHARCOAL));
        // Coal stains the hand with the charcoal stain colour, so the two share one pigment.
        assertEquals(PrimitivePaint.stainColor(PrimitivePaint.CHARCOAL), ClientPrimitiveStainStore.color(player.getUUID()));
        // With the hand empty, the bare first-person arm is drawn, and the stain shows on it.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        RenderType stain = RenderType.entityTranslucent(ResourceLocation.withDefaultNamespace("textures/block/white_wool.png"));
        assertTrue(game.frame().get(stain).stream().anyMatch(v -> (v.color & 0xFFFFFF) == 0x17120F), "the stained hand");

        BlockPos pos = new BlockPos(40, 65, 43);
        // Red brush paint fills entries 0 to 63 of the marked face, beside the charcoal marks.
        Arrays.fill(face, 0, 64, 0xFFFF0000);
        data.setFace(pos, Direction.NORTH, face);
        game.level.setRainLevel(1.0F);
        game.tick();
        // The stain is cleared after one rainy tick, before the marks are.
        assertEquals(0, ClientPrimitiveStainStore.color(player.getUUID()));
        // Nineteen more ticks make twenty in all.
        for (int i = 1; i < 20; i++) {
            game.tick();
        }
        int[] brushOnly = new int[4096];
        Arrays.fill(brushOnly, 0, 64, 0xFFFF0000);
        assertArrayEquals(brushOnly, data.copyFace(pos, Direction.NORTH));
        // The client's entry for this position must match the server too: red brush pixels only,
        // with the marks gone.
        assertArrayEquals(brushOnly, ClientPaintStore.snapshot().stream().filter(e -> e.getKey().pos().equals(pos)).findFirst().orElseThrow().getValue().copyPixels());
    }

    @Test
    void eachPigmentMarksInItsOwnWayAndOnlyWhereItMay() {
        // This player stands at x 142.5, north of row z 43, so every mark call below hits the
        // north face.
        ServerPlayer player = game.join(142.5, 64, 40.5);
        // Ink drips, so it covers more than the 25 pixels a bone or coal mark writes.
        assertTrue(count(mark(player, Items.INK_SAC, Blocks.OAK_PLANKS, 140), FacePaint.PRIMITIVE_INK) > 25, "ink drips");
        assertEquals(25, count(mark(player, Items.BONE, Blocks.OAK_PLANKS, 141), FacePaint.PRIMITIVE_WHITE));
        // Bone replaces the hand's earlier ink stain with the white stain.
        assertEquals(PrimitivePaint.stainColor(PrimitivePaint.WHITE), ClientPrimitiveStainStore.color(player.getUUID()));
        assertNull(mark(player, Items.INK_SAC, Blocks.GLASS, 142), "glass");
        // Charcoal leaves a chest bare, but ink marks the same chest at the same position.
        assertNull(mark(player, Items.CHARCOAL, Blocks.CHEST, 143), "charcoal shuns block entities");
        assertTrue(count(mark(player, Items.INK_SAC, Blocks.CHEST, 143), FacePaint.PRIMITIVE_INK) > 0);
        // A request naming another pigment than the held one is refused.
        BlockPos bone = new BlockPos(141, 65, 43);
        int[] before = data.copyFace(bone, Direction.NORTH);
        // The player still holds the ink sac from the last mark, yet the request names charcoal.
        PacketDistributor.sendToServer(new RequestPrimitivePaintPayload(bone, Direction.NORTH, 2080, PrimitivePaint.CHARCOAL));
        assertArrayEquals(before, data.copyFace(bone, Direction.NORTH));
    }
}
