/*
 * Drives a game instance tick by tick through scenes where a sneaking player holding an ink sac
 * throws ink at a painted wall, a wolf or open sky. Each test builds its scene with wall and
 * thrower, then throws with throwAt, which ticks until a supplied landing check holds and reports
 * how many ticks that took. After that, tick advances time past the 3600-tick limit. Block paint
 * is read from PaintedWorldData, the client's copy from ClientPaintStore, and a mob's paint from
 * EntityPaintData.
 */
package com.fenvedor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * J16: sneaking with an ink sac throws ink; splats on blocks and mobs wear off after 3600 ticks and give back what was under them.
 */
class ThrownInkTest {
    private final Game game = new Game();
    /**
     * Field initializers run in textual order, so this lookup must stay below game, whose level it
     * reads.
     */
    private final PaintedWorldData data = PaintedWorldData.get(game.level);

    /**
     * A fresh 64 × 64 = 4096-pixel face of opaque red on each call, so callers may change the
     * array they get without touching other copies.
     */
    private static int[] red() {
        int[] pixels = new int[4096];
        Arrays.fill(pixels, 0xFFFF0000);
        return pixels;
    }

    /**
     * A null face counts as not inked, and a single pixel equal to PRIMITIVE_INK is enough.
     */
    private static boolean inked(int[] face) {
        return face != null && Arrays.stream(face).anyMatch(c -> c == FacePaint.PRIMITIVE_INK);
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            game.tick();
        }
    }

    // Throws at the point and ticks until the ink has landed; returns the ticks that took.
    private int throwAt(ServerPlayer player, Vec3 target, BooleanSupplier landed) {
        game.lookAt(player, target);
        game.useKey();
        int ticks = 0;
        // The 20-tick cap stops a throw that never lands from looping forever; the assertion after
        // the loop turns such a miss into a failure.
        for (; !landed.getAsBoolean() && ticks < 20; ticks++) {
            game.tick();
        }
        assertTrue(landed.getAsBoolean());
        return ticks;
    }

    // A red wall block at (x, 65, 68) and a sneaking ink thrower at (x, 64, 60.5).
    private BlockPos wall(int x) {
        // The thrower stands at z 60.5, so the wall's north face, at z 68, is the face turned
        // toward them; it is painted red first so the tests can check that red comes back when the
        // ink wears off.
        BlockPos pos = new BlockPos(x, 65, 68);
        game.level.setBlock(pos, Blocks.OAK_PLANKS.defaultBlockState(), 3);
        data.setFace(pos, Direction.NORTH, red());
        return pos;
    }

    private ServerPlayer thrower(double x) {
        ServerPlayer player = game.join(x, 64, 60.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.INK_SAC));
        // Sneaking is what turns using the ink sac into a throw, so every thrower is left with
        // shift held.
        player.setShiftKeyDown(true);
        return player;
    }

    @Test
    void thrownInkSplatsAWallAndAMobAndWearsOffAfter3600Ticks() {
        BlockPos wall = wall(60);
        ServerPlayer player = thrower(60.5);
        Wolf wolf = game.spawn(new Wolf(EntityType.WOLF, game.level));
        wolf.moveTo(64.5, 64, 66.5, 0.0F, 0.0F);
        // The target lies on the wall's north face (z 68.0), in the upper part of the block.
        throwAt(player, new Vec3(60.5, 65.8, 68.0), () -> inked(data.copyFace(wall, Direction.NORTH)));
        assertTrue(ClientPaintStore.snapshot().stream().anyMatch(e -> e.getKey().pos().equals(wall) && inked(e.getValue().copyPixels())));
        tick(10);
        // since counts the ticks from the wall splat landing to the wolf splat landing: the 10
        // idle ticks plus the second flight, so a 4-tick flight gives 14.
        int since = 10 + throwAt(player, new Vec3(64.5, 64.5, 66.5), () -> !EntityPaintData.copyFaces(wolf).isEmpty());
        assertTrue(inked(EntityPaintData.copyFaces(wolf).values().iterator().next()));
        assertTrue(wolf.hasEffect(MobEffects.BLINDNESS));
        // This brings the wall splat to an age of 3599 ticks, one short of the limit; with since =
        // 14 that is 3585 more ticks.
        tick(3599 - since);
        assertTrue(inked(data.copyFace(wall, Direction.NORTH)));
        // The wall splat is now 3619 ticks old, past the limit, and the face must be the exact red
        // it had before.
        tick(20);
        assertArrayEquals(red(), data.copyFace(wall, Direction.NORTH));
        // The wolf splat was since ticks younger, so it now reaches the same age of 3619 ticks.
        tick(since);
        assertTrue(EntityPaintData.copyFaces(wolf).isEmpty());
    }

    @Test
    void aSecondThrowWhileTheFirstInkFliesTakesTheFirstInkAway() {
        ServerPlayer player = thrower(80.5);
        // Aiming high up keeps the first ink in the air for the 10 ticks before the second throw.
        game.lookAt(player, new Vec3(80.5, 90, 70.5));
        game.useKey();
        tick(10);
        game.useKey();
        game.tick();
        // The box covers x and z from 0 to 160 and y from 0 to 320, around the thrower at x 80.5.
        // Exactly one item entity may be left, so the ink already in flight must be gone.
        assertEquals(1, game.level.getEntities(null, new AABB(0, 0, 0, 160, 320, 160), entity -> entity instanceof ItemEntity).size());
    }

    @Test
    void waterWashesASplatEarlyAndPaintLaidOverTheInkOutlastsIt() {
        BlockPos washed = wall(70);
        BlockPos kept = wall(74);
        // The thrower stands between the two walls, at x 70 and x 74.
        ServerPlayer player = thrower(72.5);
        throwAt(player, new Vec3(70.5, 65.8, 68.0), () -> inked(data.copyFace(washed, Direction.NORTH)));
        tick(10);
        throwAt(player, new Vec3(74.5, 65.8, 68.0), () -> inked(data.copyFace(kept, Direction.NORTH)));
        // A brush stroke over the upper half of the splat.
        int[] over = data.copyFace(kept, Direction.NORTH);
        int[] expected = red();
        // The first 2048 indices are 32 of the face's 64 rows. Only the inked ones turn blue, in
        // both the face and the expected result, so expected ends as red with blue wherever ink
        // lay in those rows.
        for (int i = 0; i < 2048; i++) {
            if (over[i] == FacePaint.PRIMITIVE_INK) {
                over[i] = expected[i] = 0xFF0000FF;
            }
        }
        data.setFace(kept, Direction.NORTH, over);
        // The water goes into the block just north of the washed wall, against its inked face; the
        // kept wall gets none.
        game.level.setBlock(washed.relative(Direction.NORTH), Blocks.WATER.defaultBlockState(), 3);
        tick(20);
        assertArrayEquals(red(), data.copyFace(washed, Direction.NORTH));
        assertTrue(inked(data.copyFace(kept, Direction.NORTH)));
        // Well past the kept splat's 3600 ticks, the ink left in the lower rows has turned back to
        // red, while the blue laid over the ink stays.
        tick(3600);
        assertArrayEquals(expected, data.copyFace(kept, Direction.NORTH));
    }
}
