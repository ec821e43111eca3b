/*
 * Checks that painted block faces follow a block into a Sable sub-level, are drawn there on the
 * client, and return to the world when the sub-level is removed. Each test builds sub-levels by
 * reflection over Sable classes and registers them in both the server and client level containers.
 * A simulated player then uses held items on the world block. The test checks the server data in
 * SablePaintData or PaintedWorldData and the client copy in ClientSablePaintStore. The shared turn
 * quaternion is passed into every new sub-level's pose, so turning it changes how faces map back
 * to the world.
 */
package com.fenvedor.compat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvedor.ClientPaintStore;
import com.fenvedor.ClientSablePaintStore;
import com.fenvedor.PaintFacePayload;
import com.fenvedor.PaintedWorldData;
import com.fenvedor.SablePaintData;
import com.fenvedor.SablePaintFaceKey;
import com.fenvedor.SablePaintHelper;
import host.Game;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

/**
 * J33: paint on Sable sub-levels, whose blocks stand in a plot of the same level and are shown where their pose puts them.
 */
class SablePaintTest {
    /**
     * Prefix joined to every Sable class name handed to Class.forName.
     */
    private static final String SABLE = "dev.ryanhcode.sable.";
    /**
     * Fully opaque red in ARGB, the form the pixel arrays use.
     */
    private static final int RED = 0xFFFF0000;
    /**
     * The player joins three blocks north of WORLD, so looking at its centre hits the north face.
     */
    private static final BlockPos WORLD = new BlockPos(2, 64, 0);
    private static final BlockPos PLOT = new BlockPos(40, 64, 40);
    private static final BlockPos OTHER_PLOT = new BlockPos(40, 64, 24);
    private final Game game = new Game();
    private final ServerPlayer player = game.join(2.5, 64, -3);
    /**
     * Starts as the identity rotation, so new sub-levels are unturned until a test rotates it.
     */
    private final Quaterniond turn = new Quaterniond();

    @Test
    void worldPaintRidesTheSubLevelIsPaintedDrawnAndComesBackTurned() throws Exception {
        PaintedWorldData.get(game.level).setFace(WORLD, Direction.NORTH, filled(RED));
        game.tick();
        Object subLevel = assemble(WORLD, PLOT);
        // After assembly the world face is empty and the same paint sits under the plot position.
        assertNull(PaintedWorldData.get(game.level).copyFace(WORLD, Direction.NORTH));
        assertArrayEquals(filled(RED), face(subLevel, PLOT, Direction.NORTH));
        assertEquals(RED, clientFace(subLevel, PLOT, Direction.NORTH)[0]);

        hold(Items.BRUSH, Items.BLUE_DYE);
        game.lookAt(player, new Vec3(2.5, 64.5, 0));
        game.useKey();
        // The first pixel that is not red is the brush stroke; orElse(RED) makes the next
        // assertion fail when nothing changed.
        int painted = Arrays.stream(clientFace(subLevel, PLOT, Direction.NORTH)).filter(pixel -> pixel != RED).findFirst().orElse(RED);
        assertTrue(painted != 0 && painted != RED);
        // The rendered frame must hold a non-empty buffer whose name contains fenvedor_paint.
        assertTrue(game.frame().entrySet().stream().anyMatch(e -> e.getKey().toString().contains("fenvedor_paint") && !e.getValue().isEmpty()));

        // A quarter turn, then Sable puts the block back and removes the sub-level: its north face now looks west.
        turn.rotateY(Math.PI / 2);
        SablePaintData.setFace(subLevel, PLOT.relative(Direction.EAST), Direction.NORTH, filled(RED)); // its block does not come back
        // Clearing the plot and setting the world block again puts the block back where it stood
        // before the sub-level is removed.
        game.level.setBlock(PLOT, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        game.level.setBlock(WORLD, Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_ALL);
        remove(subLevel);
        game.tick();
        // With a quarter turn about Y, the plot's north face comes back as the world's west face,
        // keeping the red and the brush pixels.
        int[] back = PaintedWorldData.get(game.level).copyFace(WORLD, Direction.WEST);
        assertEquals(RED, back[0]);
        assertTrue(Arrays.stream(back).anyMatch(pixel -> pixel == painted));
        // Removal leaves no sub-level paint on the server or the client.
        assertTrue(SablePaintData.copyFaces(subLevel, id(subLevel)).isEmpty());
        assertTrue(ClientSablePaintStore.snapshot().isEmpty());
    }

    @Test
    void fillPaneEraseAndResyncReachTheSubLevel() throws Exception {
        game.tick();
        Object first = assemble(WORLD, PLOT);
        Object second = assemble(new BlockPos(4, 64, 0), OTHER_PLOT);
        // Dye with a bucket in the off hand fills the whole face with one colour, so its first
        // pixel stands for every pixel.
        hold(Items.BLUE_DYE, Items.BUCKET);
        game.lookAt(player, new Vec3(2.5, 64.5, 0));
        game.useKey();
        int blue = clientFace(first, PLOT, Direction.NORTH)[0];
        assertTrue(blue != 0);
        assertArrayEquals(filled(blue), face(first, PLOT, Direction.NORTH));

        // A sneaking use on the first face, then a plain use on the second, must carry the full
        // fill across to the second sub-level.
        hold(Items.AIR, Items.GLASS_PANE);
        player.setShiftKeyDown(true);
        game.useKey();
        player.setShiftKeyDown(false);
        game.lookAt(player, new Vec3(4.5, 64.5, 0));
        game.useKey();
        assertArrayEquals(filled(blue), clientFace(second, OTHER_PLOT, Direction.NORTH));

        hold(Items.AIR, Items.WATER_BUCKET);
        player.setShiftKeyDown(true);
        game.useKey();
        // The erase removes the server entry, and the client falls back to the all-zero face from
        // clientFace.
        assertNull(face(second, OTHER_PLOT, Direction.NORTH));
        assertEquals(0, clientFace(second, OTHER_PLOT, Direction.NORTH)[0]);

        // A client that comes back gets the sub-level paint again.
        game.logout(player);
        // The player field still holds the ServerPlayer that logged out; only the client store is
        // checked after the rejoin.
        game.join(2.5, 64, -3);
        assertArrayEquals(filled(blue), clientFace(first, PLOT, Direction.NORTH));
    }

    @Test
    void staleSubLevelPaintGivesWayToTheWorldPaintMovingOn() throws Exception {
        game.tick();
        PaintedWorldData.get(game.level).setFace(WORLD, Direction.NORTH, filled(RED));
        // The sub-level gets south-face paint before it is added, while the world holds north-face
        // paint for the same block.
        Object subLevel = subLevel(WORLD, PLOT);
        SablePaintData.setFace(subLevel, PLOT, Direction.SOUTH, filled(RED));
        add(subLevel);
        // After adding, only the moved world face is left, so the stale south face was dropped.
        assertEquals(Set.of(new SablePaintFaceKey(id(subLevel), PLOT, Direction.NORTH)),
                SablePaintData.copyFaces(subLevel, id(subLevel)).keySet());
    }

    @Test
    void worldPaintTheClientHoldsWhereASubLevelStandsIsShownOnIt() throws Exception {
        game.tick();
        Object subLevel = assemble(WORLD, PLOT);
        // Client-side world paint arrives straight through the store, with no server data at all.
        ClientPaintStore.apply(new PaintFacePayload(WORLD, Direction.NORTH, filled(RED)));
        game.tick();
        assertArrayEquals(filled(RED), clientFace(subLevel, PLOT, Direction.NORTH));
    }

    private Object assemble(BlockPos world, BlockPos plot) throws Exception {
        return add(subLevel(world, plot));
    }

    // Sable takes the world block into a plot block, shown where it stood. Its classes are reached by name, as the
    // mod reaches them: they are on the compat tests' class path only.
    private Object subLevel(BlockPos world, BlockPos plot) throws Exception {
        // The plot block must exist for the sub-level to hold a block.
        game.level.setBlock(plot, Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_ALL);
        // The pose is built from the world block centre, the shared turn, the plot block centre
        // and unit scale.
        Object pose = create("companion.math.Pose3d", vector(Vec3.atCenterOf(world)), turn, vector(Vec3.atCenterOf(plot)), new Vector3d(1, 1, 1));
        return create("sublevel.SubLevel", UUID.randomUUID(), create("sublevel.plot.LevelPlot", game.level, plot, 0), pose);
    }

    private Object add(Object subLevel) throws Exception {
        containers("addSubLevel", subLevel);
        // The tick lets the mod react to the new sub-level before a test reads any data.
        game.tick();
        return subLevel;
    }

    private void remove(Object subLevel) throws Exception {
        // The raw Class cast is needed because the enum type is only known by name at runtime.
        containers("removeSubLevel", subLevel, Enum.valueOf((Class) Class.forName(SABLE + "api.sublevel.SubLevelRemovalReason"), "REMOVED"));
    }

    private void containers(String method, Object... args) throws Exception {
        // Both the server level and the client level get the same call, so each side sees the
        // sub-level.
        for (Level level : List.of(game.level, game.mc.level)) {
            // getContainer is found on the class itself and called with no instance.
            call(call(Class.forName(SABLE + "api.sublevel.SubLevelContainer"), "getContainer", level), method, args);
        }
    }

    private static Object create(String type, Object... args) throws Exception {
        // This relies on the first public constructor accepting exactly these arguments.
        return Class.forName(SABLE + type).getConstructors()[0].newInstance(args);
    }

    private static Object call(Object target, String name, Object... args) throws Exception {
        // A Class target means a static call on that class; any other object is called through its
        // own class.
        Class<?> type = target instanceof Class<?> named ? named : target.getClass();
        for (Method method : type.getMethods()) {
            // Only the first parameter is checked, so at least one argument is needed, and the
            // first method with that name that accepts args[0] is used.
            if (method.getName().equals(name) && method.getParameterTypes()[0].isInstance(args[0])) {
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static UUID id(Object subLevel) {
        return SablePaintHelper.subLevelId(subLevel);
    }

    private static Vector3d vector(Vec3 vec) {
        return new Vector3d(vec.x, vec.y, vec.z);
    }

    private void hold(Item main, Item off) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(main));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(off));
    }

    private static int[] face(Object subLevel, BlockPos plot, Direction face) {
        // Gives null when the server has no paint for that face.
        return SablePaintData.copyFaces(subLevel, id(subLevel)).get(new SablePaintFaceKey(id(subLevel), plot, face));
    }

    private static int[] clientFace(Object subLevel, BlockPos plot, Direction face) {
        SablePaintFaceKey key = new SablePaintFaceKey(id(subLevel), plot, face);
        // A face the client lacks reads as 4096 zero pixels, so an erased face reads as 0 instead
        // of failing.
        return ClientSablePaintStore.snapshot().stream().filter(e -> e.getKey().equals(key))
                .map(e -> e.getValue().copyPixels()).findFirst().orElse(new int[4096]);
    }

    private static int[] filled(int argb) {
        int[] pixels = new int[4096];
        Arrays.fill(pixels, argb);
        return pixels;
    }
}
