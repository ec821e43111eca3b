/*
 * Checks how block-face paint stored in PaintedWorldData follows the world. Painted faces reach a
 * client's ClientPaintStore while the player is near the block and leave when the player moves far
 * away or the block goes. Doors and chests carry their paint in the dropped item and get it back,
 * rotated to the new facing, when placed again. Both tests share one Game, a fixed block position
 * and a brush aim point. The paint helper brushes one red pixel, place re-places a dropped item so
 * its data comes back, and server reads the stored 64x64 face.
 */
package com.fenvedor;

import static com.fenvedor.BrushPaintingTest.clientFace;
import static com.fenvedor.BrushPaintingTest.pixels;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * J6: painted faces reach players whose view takes in the chunk and leave when it goes out; breaking a block takes its
 * paint away, while doors and chests carry it in their dropped item and get it back, turned, when placed again.
 */
class PaintFollowsWorldTest {
    /**
     * JUnit builds a new instance for each test method by default, so each test gets its own Game.
     */
    private final Game game = new Game();
    /**
     * The block under study sits on a floor block at y 64. Every helper here reads or writes this
     * one position.
     */
    private final BlockPos pos = new BlockPos(0, 65, 0);
    /**
     * The aim point lies on the plane z = 1, which is the south face of the block at z 0. It is
     * 16.5/64 across and 48.5/64 up, the middle of one 1/64-block pixel, which the paint helper
     * calls (16, 48).
     */
    private final Vec3 face = new Vec3(16.5 / 64, 65 + 48.5 / 64, 1);

    @Test
    void j6PaintReachesPlayersInRangeGoesWithABreakAndTravelsInADoor() {
        // A floor is needed so the door and chest placed later have something to stand on.
        game.level.setBlock(pos.below(), Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_ALL);
        game.level.setBlock(pos, Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_ALL);
        // The painter stands three blocks south of the block, so it faces the south side.
        ServerPlayer painter = game.join(0.5, 64, 3.5);
        paint(painter);
        // This array is kept as the reference stroke; later strokes on the door are compared with
        // it.
        int[] painted = server(Direction.SOUTH);
        game.logout(painter);
        // The visitor joins 200 blocks away, too far for the painted chunk to be sent, so the
        // client store starts empty.
        ServerPlayer visitor = game.join(200.5, 64, 3.5);
        assertTrue(ClientPaintStore.snapshot().isEmpty());
        game.move(visitor, 0.5, 64, 3.5);
        // Coming near delivers the face, and the client copy must match the server pixel for
        // pixel.
        assertArrayEquals(painted, clientFace(pos, Direction.SOUTH));
        game.move(visitor, 200.5, 64, 3.5);
        // Walking back out of range must drop the face from the client again.
        assertTrue(ClientPaintStore.snapshot().isEmpty());
        game.move(visitor, 0.5, 64, 3.5);
        game.breakBlock(visitor, pos);
        // Breaking removes the paint on the server, and the client is emptied in the same step.
        assertNull(server(Direction.SOUTH));
        assertTrue(ClientPaintStore.snapshot().isEmpty());
        game.level.setBlock(pos, Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_ALL);
        paint(visitor);
        game.fluidPlaces(pos, pos.above(), Blocks.CALCITE.defaultBlockState());
        assertNull(server(Direction.SOUTH), "a block a fluid makes starts bare");
        assertTrue(ClientPaintStore.snapshot().isEmpty());
        // The spot is cleared to air so the door can be placed into it.
        game.level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);

        place(visitor, Items.OAK_DOOR, Vec3.atCenterOf(pos));
        paint(visitor);
        // The same aim point on the door's face gives exactly the same pixels as on the planks.
        assertArrayEquals(painted, server(Direction.SOUTH));
        game.breakBlock(visitor, pos);
        // After breaking, the paint lives only in the dropped door item, which place picks up
        // again.
        assertNull(server(Direction.SOUTH));
        // Standing east of the block gives the door another facing. The stored pixel comes back on
        // the east face at column 63 - 16 = 47, row 48.
        game.move(visitor, 3.5, 64, 0.5);
        place(visitor, Items.OAK_DOOR, Vec3.atCenterOf(pos));
        assertEquals(List.of(FacePaint.index(47, 48)), pixels(server(Direction.EAST)));
        // The rotated face reaches the client unchanged.
        assertArrayEquals(server(Direction.EAST), clientFace(pos, Direction.EAST));
    }

    @Test
    void chestPaintTurnsWithItsFacingTopImagesTurnAndSidesMirrorWhenTheirAxisFlips() {
        // No block is set at pos; the chest is placed into the air above the floor.
        game.level.setBlock(pos.below(), Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_ALL);
        ServerPlayer player = game.join(0.5, 64, 3.5);
        place(player, Items.CHEST, Vec3.atCenterOf(pos));
        // 4096 entries are one 64x64 face. Only entry 0, the corner pixel, is set, so any move of
        // it shows the rotation.
        int[] corner = new int[4096];
        corner[0] = 0xFF00FF00;
        // Both faces are written straight into the server store, with no brush involved.
        PaintedWorldData.get(game.level).setFace(pos, Direction.UP, corner);
        PaintedWorldData.get(game.level).setFace(pos, Direction.NORTH, corner);
        // facing south, then west: one clockwise turn
        game.breakBlock(player, pos);
        // Standing west of the block makes the chest face west when placed again.
        game.move(player, -2.5, 64, 0.5);
        place(player, Items.CHEST, Vec3.atCenterOf(pos));
        // After one clockwise turn, pixel (0, 0) of the top lands at (63, 0).
        assertEquals(List.of(FacePaint.index(63, 0)), pixels(server(Direction.UP)));
        // The old north side is now the east side, and its corner pixel stays at entry 0.
        assertEquals(List.of(0), pixels(server(Direction.EAST)));
        // The north face is now a different side of the chest, so it holds nothing.
        assertNull(server(Direction.NORTH));
        // west, then east: two turns; the east face comes out mirrored on the west face
        game.breakBlock(player, pos);
        // Standing east makes the second placement face east, two quarter turns from west.
        game.move(player, 3.5, 64, 0.5);
        place(player, Items.CHEST, Vec3.atCenterOf(pos));
        // Under the half turn the top's (63, 0) goes to (63 - 63, 63 - 0) = (0, 63).
        assertEquals(List.of(FacePaint.index(0, 63)), pixels(server(Direction.UP)));
        // The pixel at entry 0 of the east face shows up at (63, 0) on the west face.
        assertEquals(List.of(FacePaint.index(63, 0)), pixels(server(Direction.WEST)));
    }

    // The player sneaks and uses a brush with red dye on pixel (16, 48) of the south face.
    private void paint(ServerPlayer player) {
        // The brush goes in the main hand and the red dye in the off hand, and the player sneaks
        // while using it.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BRUSH));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.RED_DYE));
        player.setShiftKeyDown(true);
        game.lookAt(player, face);
        game.useKey();
        game.tick();
        // Sneaking and both hands are reset, so the next step starts from a plain, empty-handed
        // player.
        player.setShiftKeyDown(false);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
    }

    // Picks up the dropped item (or takes a new one) and places it on the block below, looking at the target.
    private void place(ServerPlayer player, Item item, Vec3 target) {
        // Drops of this item are searched within two blocks of pos.
        List<Entity> drops = game.level.getEntities(null, new AABB(pos).inflate(2), e -> e instanceof ItemEntity drop && drop.getItem().is(item));
        // Found drops are removed so a later call cannot find the same stale drop again.
        drops.forEach(Entity::discard);
        // A dropped stack carries its paint data, which is what restores the paint when placed.
        // Without a drop a new, bare item is used.
        player.setItemInHand(InteractionHand.MAIN_HAND, drops.isEmpty() ? new ItemStack(item) : ((ItemEntity) drops.get(0)).getItem());
        game.lookAt(player, target);
        // The item is placed on the top of the floor block. The earlier lookAt sets which way it
        // ends up facing.
        game.placeBlock(player, pos.below(), Direction.UP);
    }

    private int[] server(Direction side) {
        // Returns a copy of the stored face, or null when nothing is painted there, as the asserts
        // rely on.
        return PaintedWorldData.get(game.level).copyFace(pos, side);
    }
}
