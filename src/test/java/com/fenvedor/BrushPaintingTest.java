/*
 * Paint is driven through the client's own input. Each test aims the joined player at pixels on
 * the south face of one oak plank block, presses keys or mouse buttons and ticks the game. It then
 * reads the server's stored face through face() and the client's copy through clientFace(). send()
 * skips aiming and puts one paint request on the network directly, which lets the footprint, alpha
 * and undo tests pick any face, pixel and size. Every test starts from a fresh Game built in
 * start(), so paint, held items and chat never carry across tests; the grid test's finally block
 * puts the config file back.
 */
package com.fenvedor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvedor.client.FenveDorClient;
import host.Game;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * J2 to J5: painting, erasing, undoing and sizing with the vanilla brush, played from the client's input; then the
 * rules they rest on: brush footprints, alpha and the undo history.
 */
class BrushPaintingTest {
    /**
     * The painted block. The player joins at (0.5, 64, 3.5), south of it, so aim() can turn them
     * onto its south face.
     */
    private static final BlockPos POS = new BlockPos(0, 65, 0);
    /**
     * Only the RGB part; tests OR an alpha byte onto it, as in 0xC4000000 | RED for one coat of
     * dye.
     */
    private static final int RED = 0xB02E26;
    /**
     * Key codes handed to game.press: press(Z) alone must leave the paint alone, while press(Z,
     * CTRL) undoes.
     */
    private static final int CTRL = 341;
    private static final int Z = 90;
    private Game game;
    private ServerPlayer player;

    @BeforeEach
    void start() {
        // A new Game for each test, so no paint, undo history or chat message from another test is
        // present.
        game = new Game();
        game.level.setBlock(POS, Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_ALL);
        player = game.join(0.5, 64, 3.5);
        hold(new ItemStack(Items.BRUSH), new ItemStack(Items.RED_DYE));
        // Mouse button 2 steps the brush size, so pressing until currentBrushSize() reads 1 makes
        // each test start at one pixel. The loop also stops after four presses, so setup cannot
        // hang if 1 never shows.
        for (int press = 0; press < 4 && FenveDorClient.currentBrushSize() != 1; press++) {
            game.mouse(2, 1);
        }
    }

    @Test
    void j2UseAndDragPaintTheAimedPixelsOnServerClientAndFrame() {
        // One press of the use key paints only the aimed pixel, at alpha 0xC4 over RED.
        click(16, 48);
        assertEquals(List.of(FacePaint.index(16, 48)), pixels(face(Direction.SOUTH)));
        assertEquals(0xC4000000 | RED, face(Direction.SOUTH)[FacePaint.index(16, 48)]);
        assertArrayEquals(face(Direction.SOUTH), clientFace(POS, Direction.SOUTH));
        // The rendered frame must hold an entry whose type names fenvedor_paint, so the painted
        // face reached the renderer.
        assertTrue(game.frame().keySet().stream().anyMatch(type -> type.toString().contains("fenvedor_paint")));
        // Blue over the red pixel: only the match between client and server is checked here, not
        // the blended value.
        hold(new ItemStack(Items.BRUSH), new ItemStack(Items.BLUE_DYE));
        click(16, 48);
        assertArrayEquals(face(Direction.SOUTH), clientFace(POS, Direction.SOUTH), "a second coat: client as stored");
        // Button 1 held down across ticks makes a drag; aiming at x 20, 24 and 28 on row 20 with a
        // tick each samples three points.
        game.mouse(1, 1);
        for (int x = 20; x <= 28; x += 4) {
            aim(x, 20);
            game.tick();
        }
        // Releasing the button ends the stroke before the checks.
        game.mouse(1, 0);
        assertTrue(game.mc.level.particles.isEmpty(), "the held paint brush raises no brush dust");
        // The expected stroke is all nine pixels from x 20 to 28, not only the three sampled
        // points, so the points must be joined. pixels() lists indices ascending, and the earlier
        // dot on row 48 sorts after row 20, so it is appended last.
        List<Integer> stroke = new ArrayList<>(square(20, 20, 28, 20));
        stroke.add(FacePaint.index(16, 48));
        assertEquals(stroke, pixels(face(Direction.SOUTH)));
        assertArrayEquals(face(Direction.SOUTH), clientFace(POS, Direction.SOUTH));
    }

    @Test
    void j3WaterBucketErasesPixelsSneakingClearsTheBlockAndSoDoesTheBucketAlone() {
        click(16, 48);
        click(20, 48);
        // A water bucket in the off hand beside the brush erases only the aimed pixel: after
        // clicking (16, 48), only the dot at (20, 48) is left.
        hold(new ItemStack(Items.BRUSH), new ItemStack(Items.WATER_BUCKET));
        click(16, 48);
        assertEquals(List.of(FacePaint.index(20, 48)), pixels(clientFace(POS, Direction.SOUTH)));
        // The south face is copied onto the top face, so the next step can show that a sneaking
        // clear reaches every face of the block, not just the aimed one.
        PaintedWorldData.get(game.level).setFace(POS, Direction.UP, face(Direction.SOUTH));
        // Hands swapped: the bucket is in the main hand and the brush in the off hand, with the
        // player sneaking.
        hold(new ItemStack(Items.WATER_BUCKET), new ItemStack(Items.BRUSH));
        player.setShiftKeyDown(true);
        click(40, 40);
        assertEquals(List.of(), pixels(face(Direction.SOUTH)));
        assertEquals(List.of(), pixels(face(Direction.UP)));
        player.setShiftKeyDown(false);
        hold(new ItemStack(Items.BRUSH), new ItemStack(Items.RED_DYE));
        click(16, 48);
        // The bucket alone, not sneaking, aimed at an unpainted pixel: the dot at (16, 48)
        // survives, so this erases only at the aim.
        hold(new ItemStack(Items.WATER_BUCKET), ItemStack.EMPTY);
        click(40, 40);
        assertEquals(1, pixels(face(Direction.SOUTH)).size());
        // Sneaking with the bucket alone also clears the block, and the client store then holds no
        // faces at all.
        player.setShiftKeyDown(true);
        click(40, 40);
        assertEquals(List.of(), pixels(face(Direction.SOUTH)));
        assertTrue(ClientPaintStore.snapshot().isEmpty());
    }

    @Test
    void j4CtrlZUndoesTheLastStrokeAndTellsThePlayer() {
        // Nine ticks between the two clicks keep them as separate strokes, so one undo removes
        // only the second dot.
        click(16, 48);
        IntStream.range(0, 9).forEach(tick -> game.tick());
        click(20, 48);
        // Z without CTRL changes nothing: both dots stay.
        game.press(Z);
        assertEquals(2, pixels(face(Direction.SOUTH)).size());
        // The undo reaches the server store, the client store and the server player's chat.
        game.press(Z, CTRL);
        assertEquals(List.of(FacePaint.index(16, 48)), pixels(face(Direction.SOUTH)));
        assertEquals(List.of(FacePaint.index(16, 48)), pixels(clientFace(POS, Direction.SOUTH)));
        assertEquals("Undid last paint stroke", lastMessage(player));
        // The second undo removes the first stroke; the third finds nothing left and says so.
        game.press(Z, CTRL);
        game.press(Z, CTRL);
        assertEquals(List.of(), pixels(clientFace(POS, Direction.SOUTH)));
        assertEquals("Nothing to undo", lastMessage(player));
    }

    @Test
    void j5CycleKeyStepsTheSizeOncePerPress() {
        // A press, a release and a tick step the size from 1 to 3 exactly once; the release must
        // not step it again.
        game.mouse(2, 1);
        game.mouse(2, 0);
        game.tick();
        assertEquals(3, FenveDorClient.currentBrushSize());
        assertEquals("Paint size: 3x3", lastMessage(game.mc.player));
        // A 3x3 footprint centred on the aim: (16, 48) covers x 15..17 and y 47..49.
        click(16, 48);
        assertEquals(square(15, 47, 17, 49), pixels(face(Direction.SOUTH)));
    }

    @Test
    void j5ForcedGridConfigPaintsOnlyGridCells() throws IOException, ReflectiveOperationException {
        // The config file is under the working directory. Its old text, or null when it was
        // absent, is kept so finally can restore or delete it.
        Path config = Path.of("config", "fenvedor-common.toml");
        String before = Files.exists(config) ? Files.readString(config) : null;
        Files.createDirectories(config.getParent());
        Files.writeString(config, "force_16x16_paint_only = true\n");
        // Drops the cached value so the next read sees the file just written.
        forgetConfig();
        try {
            // With the grid forced, one size step shows the grid label.
            game.mouse(2, 1);
            assertEquals("Paint size: 16x16 grid", lastMessage(game.mc.player));
            // Pixel (13, 5) snaps to its four-pixel cell, which starts at 12 and 4, so x 12..15
            // and y 4..7 are painted.
            click(13, 5);
            assertEquals(square(12, 4, 15, 7), pixels(face(Direction.SOUTH)));
            // A request for size 5 is also turned into a grid cell: (40, 41) paints x 40..43 and y
            // 40..43, so the server applies the forced grid as well.
            send(Direction.UP, FacePaint.index(40, 41), 5);
            assertEquals(square(40, 40, 43, 43), pixels(face(Direction.UP)));
        } finally {
            if (before == null) {
                Files.delete(config);
            } else {
                Files.writeString(config, before);
            }
            forgetConfig();
        }
    }

    @Test
    void brushSizesPaintSquaresCutAtTheEdgeAndTheGridSnapsToFourPixelCells() {
        // Each size case gets its own face. Size 3 at (10, 10) covers 9..11. Size 5 at (0, 63)
        // would reach -2..2 by 61..65 but is cut to 0..2 by 61..63. Size 4 paints the same 3x3 as
        // size 3. Size 9 paints 5x5 around (50, 20), and size 0 paints one pixel.
        send(Direction.SOUTH, FacePaint.index(10, 10), 3);
        send(Direction.NORTH, FacePaint.index(0, 63), 5);
        send(Direction.EAST, FacePaint.index(30, 30), 4);
        send(Direction.WEST, FacePaint.index(50, 20), 9);
        // Size -4 selects the four-pixel grid: (13, 5) snaps to x 12..15 and y 4..7.
        send(Direction.UP, FacePaint.index(13, 5), -4);
        send(Direction.DOWN, FacePaint.index(7, 7), 0);
        assertEquals(square(9, 9, 11, 11), pixels(face(Direction.SOUTH)));
        assertEquals(square(0, 61, 2, 63), pixels(face(Direction.NORTH)));
        assertEquals(square(29, 29, 31, 31), pixels(face(Direction.EAST)));
        assertEquals(square(48, 18, 52, 22), pixels(face(Direction.WEST)));
        assertEquals(square(12, 4, 15, 7), pixels(face(Direction.UP)));
        assertEquals(List.of(FacePaint.index(7, 7)), pixels(face(Direction.DOWN)));
        // The client matches the server on every side, including untouched ones, where both read
        // as all zero.
        for (Direction side : Direction.values()) {
            assertArrayEquals(face(side), clientFace(POS, side), side.toString());
        }
    }

    @Test
    void dyePaintIsTranslucentCoatsBlendTheGridIsOpaqueALoadedBrushFadesAndGoldStaysGoldLeaf() {
        // Pixel 0 of the south face: the first coat has alpha 0xC4, and a second coat on the same
        // pixel raises it to 0xF1 with the colour unchanged.
        send(Direction.SOUTH, 0, 1);
        assertEquals(0xC4000000 | RED, face(Direction.SOUTH)[0]);
        send(Direction.SOUTH, 0, 1);
        assertEquals(0xF1000000 | RED, face(Direction.SOUTH)[0]);
        // Grid paint at (9, 9) fills the cell 8..11; pixel (8, 11) lies in it and is fully opaque.
        send(Direction.SOUTH, FacePaint.index(9, 9), -4);
        assertEquals(0xFF000000 | RED, face(Direction.SOUTH)[FacePaint.index(8, 11)]);
        ItemStack brush = new ItemStack(Items.BRUSH);
        // A brush loaded with a stored colour and an empty off hand paints that colour.
        NamedPaintColor loaded = NamedPaintColor.nearest(0xFF3366CC);
        PaintbrushItem.setStoredColor(brush, loaded);
        hold(brush, ItemStack.EMPTY);
        // Pixels 0, 1 and 2 are painted by three separate sends. Pixel 0 gets alpha 0xDC and pixel
        // 2 gets 0xDB, so the loaded brush fades as it paints. & binds tighter than |, so each
        // expected value is the alpha byte ORed with the colour's RGB.
        IntStream.range(0, 3).forEach(pixel -> send(Direction.NORTH, pixel, 1));
        assertEquals(0xDC000000 | loaded.argb() & 0xFFFFFF, face(Direction.NORTH)[0]);
        assertEquals(0xDB000000 | loaded.argb() & 0xFFFFFF, face(Direction.NORTH)[2]);
        // gold_nugget is looked up by name in the item registry; on a bare pixel it writes the
        // GOLD_LEAF constant rather than a tinted colour.
        hold(new ItemStack(Items.BRUSH), new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("gold_nugget"))));
        send(Direction.EAST, 0, 1);
        assertEquals(FacePaint.GOLD_LEAF, face(Direction.EAST)[0], "gold on a bare pixel is gold leaf");
    }

    @Test
    void undoKeepsTheCurrentAndTheNewest24StrokesAndGoesBackNewestFirst() {
        // Stroke n paints pixel n after nine ticks, so each is its own stroke: 26 strokes over
        // pixels 0..25.
        for (int stroke = 0; stroke < 26; stroke++) {
            IntStream.range(0, 9).forEach(tick -> game.tick());
            send(Direction.SOUTH, stroke, 1);
        }
        // Sent without waiting, pixel 100 joins the last stroke with pixel 25, so the first undo
        // removes both and leaves 0..24.
        send(Direction.SOUTH, 100, 1);
        game.press(Z, CTRL);
        assertEquals(IntStream.range(0, 25).boxed().toList(), pixels(face(Direction.SOUTH)));
        game.press(Z, CTRL);
        assertEquals(IntStream.range(0, 24).boxed().toList(), pixels(face(Direction.SOUTH)));
        // 23 more undos leave only pixel 0. That makes 25 successful undos in all, the current
        // stroke plus 24 older ones. The oldest stroke has fallen out of the history, so the next
        // undo reports nothing and pixel 0 stays.
        IntStream.range(0, 23).forEach(undo -> game.press(Z, CTRL));
        assertEquals("Undid last paint stroke", lastMessage(player));
        assertEquals(List.of(0), pixels(face(Direction.SOUTH)));
        game.press(Z, CTRL);
        assertEquals("Nothing to undo", lastMessage(player));
        assertEquals(List.of(0), pixels(face(Direction.SOUTH)));
    }

    /**
     * A copy of the client's pixels for the face, or a zeroed 4096-pixel array when the client
     * holds none, so it compares directly with face().
     */
    static int[] clientFace(BlockPos pos, Direction side) {
        return ClientPaintStore.snapshot().stream().filter(entry -> entry.getKey().equals(new PaintedFaceKey(pos, side)))
                .map(entry -> entry.getValue().copyPixels()).findFirst().orElse(new int[4096]);
    }

    /**
     * Indices of every non-zero pixel, in ascending order; an all-zero face gives an empty list.
     */
    static List<Integer> pixels(int[] face) {
        return IntStream.range(0, face.length).filter(pixel -> face[pixel] != 0).boxed().toList();
    }

    /**
     * Text of the newest chat message; with no messages, get(-1) throws and the test fails.
     */
    static String lastMessage(Player player) {
        List<Component> messages = player.messages;
        return messages.get(messages.size() - 1).getString();
    }

    /**
     * The server's copy of the face at POS, or zeros when it has no paint.
     */
    private int[] face(Direction side) {
        int[] face = PaintedWorldData.get(game.level).copyFace(POS, side);
        return face == null ? new int[4096] : face;
    }

    /**
     * Indices of the inclusive rectangle, row by row with y outer and x inner, so it lines up with
     * the ascending order that pixels() returns.
     */
    private static List<Integer> square(int minX, int minY, int maxX, int maxY) {
        return IntStream.rangeClosed(minY, maxY).boxed()
                .flatMap(y -> IntStream.rangeClosed(minX, maxX).mapToObj(x -> FacePaint.index(x, y))).toList();
    }

    private void hold(ItemStack main, ItemStack off) {
        player.setItemInHand(InteractionHand.MAIN_HAND, main);
        player.setItemInHand(InteractionHand.OFF_HAND, off);
    }

    // Turns the player onto pixel (x, y) of the block's south face.
    private void aim(int x, int y) {
        // Pixel (16, 48) aims at x 16.5/64 ≈ 0.258, y 65 + 48.5/64 ≈ 65.758 and z 1, which is the
        // south face plane of a block at z 0; the extra half pixel aims at the pixel's centre.
        game.lookAt(player, new Vec3(POS.getX() + (x + 0.5) / 64, POS.getY() + (y + 0.5) / 64, POS.getZ() + 1));
    }

    // One press of the use key on the pixel, and a tick.
    private void click(int x, int y) {
        aim(x, y);
        // The tick lets the request and the client update be handled before the asserts read both
        // stores.
        game.useKey();
        game.tick();
    }

    // The request the client sends for one paint point, as a stroke does.
    private void send(Direction side, int pixel, int size) {
        // Goes from the client straight to the server without aiming, so any face, pixel or size
        // can be chosen.
        PacketDistributor.sendToServer(new RequestBlockPaintPayload(POS, side, pixel, size));
        game.tick();
    }

    // FenveDorConfig keeps what it read for the JVM; forgetting it makes the next call read the file again.
    private static void forgetConfig() throws ReflectiveOperationException {
        // The field is looked up by name, so renaming it in FenveDorConfig breaks this helper. It
        // is static, so set() is given a null target.
        Field cached = FenveDorConfig.class.getDeclaredField("forceVanilla16GridOnly");
        cached.setAccessible(true);
        cached.set(null, null);
    }
}
