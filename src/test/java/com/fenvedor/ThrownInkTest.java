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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * J16: sneaking with an ink sac throws ink; splats on blocks and mobs wear off after 3600 ticks and give back what was under them.
 */
class ThrownInkTest {
    private final Game game = new Game();
    private final PaintedWorldData data = PaintedWorldData.get(game.level);

    private static int[] red() {
        int[] pixels = new int[4096];
        Arrays.fill(pixels, 0xFFFF0000);
        return pixels;
    }

    private static boolean inked(int[] face) {
        return face != null && Arrays.stream(face).anyMatch(c -> c == FacePaint.PRIMITIVE_INK);
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            game.tick();
        }
    }

    // Throws at the point and ticks until the ink lands; returns the ticks it took.
    private int throwAt(ServerPlayer player, Vec3 target, BooleanSupplier landed) {
        game.lookAt(player, target);
        game.useKey();
        int ticks = 0;
        while (!landed.getAsBoolean() && ticks < 20) {
            game.tick();
            ticks++;
        }
        assertTrue(landed.getAsBoolean());
        return ticks;
    }

    private BlockPos paintedWall(int x, int z) {
        BlockPos wall = new BlockPos(x, 65, z);
        game.level.setBlock(wall, Blocks.OAK_PLANKS.defaultBlockState(), 3);
        data.setFace(wall, Direction.NORTH, red());
        return wall;
    }

    private ServerPlayer inkThrower(double x, double z) {
        ServerPlayer player = game.join(x, 64, z);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.INK_SAC));
        player.setShiftKeyDown(true);
        return player;
    }

    @Test
    void thrownInkSplatsAWallAndAMobAndWearsOffAfter3600Ticks() {
        BlockPos wall = paintedWall(60, 68);
        ServerPlayer player = inkThrower(60.5, 60.5);
        Wolf wolf = game.spawn(new Wolf(EntityType.WOLF, game.level));
        wolf.moveTo(64.5, 64, 66.5, 0.0F, 0.0F);
        throwAt(player, new Vec3(60.5, 65.8, 68.0), () -> inked(data.copyFace(wall, Direction.NORTH)));
        assertTrue(ClientPaintStore.snapshot().stream().anyMatch(e -> e.getKey().pos().equals(wall) && inked(e.getValue().copyPixels())));
        tick(10);
        int since = 10 + throwAt(player, new Vec3(64.5, 64.5, 66.5), () -> !EntityPaintData.copyFaces(wolf).isEmpty());
        assertTrue(inked(EntityPaintData.copyFaces(wolf).values().iterator().next()));
        assertTrue(wolf.hasEffect(MobEffects.BLINDNESS));
        tick(3599 - since);
        assertTrue(inked(data.copyFace(wall, Direction.NORTH)));
        tick(20);
        assertArrayEquals(red(), data.copyFace(wall, Direction.NORTH));
        tick(since);
        assertEquals(0, EntityPaintData.copyFaces(wolf).size());
    }
}
