/*
 * Builds Create contraptions out of oak planks and follows their paint. Paint leaves
 * PaintedWorldData when the blocks are assembled, is kept in ContraptionPaintData under the entity
 * id, local position and face, can be painted, filled, copied and washed through the use key while
 * assembled, and goes back into the world turned on disassembly. ClientContraptionPaintStore
 * mirrors it for the client, and clientPixel reads that mirror. All tests share one game and a
 * player at (1.0, 64, -3), and hold sets both hands at once.
 */
package com.fenvedor.compat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvedor.ClientContraptionPaintStore;
import com.fenvedor.ContraptionPaintData;
import com.fenvedor.ContraptionPaintFaceKey;
import com.fenvedor.PaintedWorldData;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.simibubi.create.Create;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.OrientedContraptionEntity;
import host.Game;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import dev.simulated_team.simulated.Simulated;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * J32: paint on Create contraptions, through the use key, and paint moving with assembly and disassembly; glue
 * selections outlined without covering the faces.
 */
class ContraptionPaintTest {
    private static final int RED = 0xFFFF0000;
    private final Game game = new Game();
    private final ServerPlayer player = game.join(1.0, 64, -3);

    @Test
    void paintRidesTheContraptionIsDrawnAndComesBackTurned() {
        BlockPos a = new BlockPos(0, 64, 0);
        PaintedWorldData.get(game.level).setFace(a, Direction.NORTH, filled(RED));
        // Two blocks along x, the first being the anchor, so they sit at local (0,0,0) and
        // (1,0,0).
        OrientedContraptionEntity entity = assemble(a, new BlockPos(1, 64, 0));
        assertNull(PaintedWorldData.get(game.level).copyFace(a, Direction.NORTH));
        // Assembly moves the paint: gone from the world, present under local x 0 in the
        // contraption data, and in the client store.
        assertArrayEquals(filled(RED), ContraptionPaintData.copyFaces(entity).get(key(entity, 0, Direction.NORTH)));
        assertEquals(RED, clientPixel(entity, 0, Direction.NORTH, 0));

        hold(Items.BRUSH, Items.BLUE_DYE);
        game.lookAt(player, new Vec3(1.5, 64.5, 0));
        game.useKey();
        // 32 * 64 + 32 = 2080 is row 32, column 32: the middle of the 64-pixel-wide face the
        // player aims at.
        int painted = clientPixel(entity, 1, Direction.NORTH, 32 * 64 + 32);
        // The new pixel must be neither empty nor the red already there, so the brush really
        // reached local block 1.
        assertTrue(painted != 0 && painted != RED, Integer.toHexString(painted));
        assertTrue(game.frame().entrySet().stream().anyMatch(e -> e.getKey().toString().contains("fenvedor_paint") && !e.getValue().isEmpty()));

        // The yaw is set before disassembly so the blocks go back turned by a quarter.
        entity.setYRot(90.0F);
        entity.disassemble();
        game.tick();
        // A quarter turn: local (1,0,0) lands at (0,64,1) and its north face looks east.
        assertEquals(painted, PaintedWorldData.get(game.level).copyFace(new BlockPos(0, 64, 1), Direction.EAST)[32 * 64 + 32]);
        // The anchor stays at a, with its red north face now facing east.
        assertArrayEquals(filled(RED), PaintedWorldData.get(game.level).copyFace(a, Direction.EAST));
        assertTrue(ContraptionPaintData.copyFaces(entity).isEmpty());
    }

    @Test
    void fillPaneAndSpongeReachTheContraption() {
        OrientedContraptionEntity first = assemble(new BlockPos(0, 64, 0));
        // Two separate single-block contraptions, two blocks apart along x.
        OrientedContraptionEntity second = assemble(new BlockPos(2, 64, 0));
        hold(Items.BLUE_DYE, Items.BUCKET);
        game.lookAt(player, new Vec3(0.5, 64.5, 0));
        game.useKey();
        int blue = clientPixel(first, 0, Direction.NORTH, 0);
        assertTrue(blue != 0);
        // The first and last pixels (0 and 4095) match, consistent with the bucket filling the
        // whole face in one colour.
        assertEquals(blue, clientPixel(first, 0, Direction.NORTH, 4095));

        // The pane copies while sneaking and pastes at the same place of the face on another contraption.
        hold(Items.AIR, Items.GLASS_PANE);
        player.setShiftKeyDown(true);
        // Sneaking with the pane copies the first contraption's face; the unsneaked use on the
        // second contraption pastes it.
        game.useKey();
        player.setShiftKeyDown(false);
        game.lookAt(player, new Vec3(2.5, 64.5, 0));
        game.useKey();
        assertArrayEquals(filled(blue), ContraptionPaintData.copyFaces(second).get(key(second, 0, Direction.NORTH)));

        hold(Items.AIR, Items.WATER_BUCKET);
        player.setShiftKeyDown(true);
        // A sneaking use of the water bucket clears all the second contraption's paint.
        game.useKey();
        assertTrue(ContraptionPaintData.copyFaces(second).isEmpty());
        // clientPixel returns 0 when the client store has no entry, so this also covers the face
        // having left the client store.
        assertEquals(0, clientPixel(second, 0, Direction.NORTH, 0));
    }

    @Test
    void glueOutlinesLeaveThePaintedFacesUncovered() {
        game.level.setBlock(new BlockPos(0, 64, 0), Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_ALL);
        game.level.setBlock(new BlockPos(1, 64, 0), Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_ALL);
        hold(Create.SUPER_GLUE, Items.AIR);
        game.lookAt(player, new Vec3(0.5, 64.5, 0));
        // The first click on the plank starts a glue selection; the tick after looking at the
        // second block renders the selection still in progress.
        game.useKey();
        game.lookAt(player, new Vec3(1.5, 64.5, 0));
        game.tick();
        assertOutlinedWithoutFaces(game.frame());
        game.useKey();
        // Checked once more after the second click finishes the selection, and again below with
        // honey glue held.
        assertOutlinedWithoutFaces(game.frame());
        hold(Simulated.HONEY_GLUE, Items.AIR);
        game.tick();
        assertOutlinedWithoutFaces(game.frame());
    }

    // Create's and Simulated's selections are drawn as lines alone, with none of their face textures over the blocks.
    private static void assertOutlinedWithoutFaces(Map<RenderType, List<BufferBuilder.Vertex>> frame) {
        // The message supplier is a method reference, so the key set is turned into text only if
        // an assertion fails.
        assertTrue(frame.entrySet().stream().anyMatch(e -> e.getKey().toString().startsWith("lines") && !e.getValue().isEmpty()), frame.keySet()::toString);
        assertTrue(frame.keySet().stream().noneMatch(type -> type.toString().contains("textures/special/")), frame.keySet()::toString);
    }

    /**
     * The first position is the anchor handed to assemble; every position is set to planks first
     * so there is a block to take.
     */
    private OrientedContraptionEntity assemble(BlockPos... blocks) {
        for (BlockPos pos : blocks) {
            game.level.setBlock(pos, Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_ALL);
        }
        Contraption contraption = new Contraption();
        contraption.assemble(game.level, blocks[0], List.of(blocks));
        // Spawned with yaw 0, so local axes match world axes until a test turns it.
        return game.spawn(OrientedContraptionEntity.create(game.level, contraption, 0.0F));
    }

    private void hold(Item main, Item off) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(main));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(off));
    }

    private static ContraptionPaintFaceKey key(OrientedContraptionEntity entity, int x, Direction face) {
        // Only x is taken because these tests lay their blocks along the x axis from the anchor,
        // so local y and z are always 0.
        return new ContraptionPaintFaceKey(entity.getId(), new BlockPos(x, 0, 0), face);
    }

    private static int clientPixel(OrientedContraptionEntity entity, int x, Direction face, int pixel) {
        return ClientContraptionPaintStore.snapshot().stream().filter(e -> e.getKey().equals(key(entity, x, face)))
                .map(Map.Entry::getValue).findFirst().map(paint -> paint.copyPixels()[pixel]).orElse(0);
    }

    private static int[] filled(int argb) {
        int[] pixels = new int[4096];
        Arrays.fill(pixels, argb);
        return pixels;
    }
}
