/*
 * Checks that a sneaking player holding a plain water bucket in the off hand erases paint with the
 * use key. It erases a painted block face from the server store and the client store, an easel
 * tile, a painted entity face, and a canvas's own pixel copy together with its world face. A paint
 * bucket in the same hand must leave paint alone. Each test builds its world with the painted()
 * and sponger() helpers, then aims with lookAt before each useKey.
 */
package com.fenvedor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.Minecart;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * J13: sneaking with a plain water bucket in the off hand erases a painted face, an easel tile or an entity.
 */
class SpongeEraseTest {
    /**
     * Every test gets its own world. The data field reads the store of that same level, so it must
     * be declared after game.
     */
    private final Game game = new Game();
    private final PaintedWorldData data = PaintedWorldData.get(game.level);

    private static int[] red() {
        // A full face holds 4096 pixels, 64 by 64, all set to opaque red.
        int[] pixels = new int[4096];
        Arrays.fill(pixels, 0xFFFF0000);
        return pixels;
    }

    // A block at (x, 65, 3) whose north face is painted red.
    private BlockPos painted(int x, Block block) {
        BlockPos pos = new BlockPos(x, 65, 3);
        // Flag 3 places the block and notifies. The paint is set afterwards, so placing the block
        // cannot replace it.
        game.level.setBlock(pos, block.defaultBlockState(), 3);
        data.setFace(pos, Direction.NORTH, red());
        return pos;
    }

    private ServerPlayer sponger(double x) {
        ServerPlayer player = game.join(x, 64, 0.5);
        // Only the off hand is filled. The main hand stays empty, so the erase has to come from
        // the off-hand bucket and sneaking.
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.WATER_BUCKET));
        player.setShiftKeyDown(true);
        return player;
    }

    @Test
    void sneakingWithAWaterBucketErasesABlockFaceAnEaselTileAndAnEntity() {
        BlockPos wool = painted(0, Blocks.WHITE_WOOL);
        BlockPos easelPos = new BlockPos(4, 64, 3);
        game.level.setBlock(easelPos, FenveDor.EASEL.get().defaultBlockState(), 3);
        EaselBlockEntity easel = (EaselBlockEntity) game.level.getBlockEntity(easelPos);
        // Only tile (1, 0) is painted, and the assertion reads back that same tile.
        easel.setTile(1, 0, new EaselBlockEntity.Tile(null, red()));
        ServerPlayer player = sponger(0.5);
        // From (0.5, 64, 0.5) the player aims at the point where the wool block's north face lies
        // at z = 3.0.
        game.lookAt(player, new Vec3(0.5, 65.5, 3.0));
        game.useKey();
        assertNull(data.copyFace(wool, Direction.NORTH));
        // Erasing must also reach the client-side store; otherwise the player would still see the
        // paint.
        assertFalse(ClientPaintStore.snapshot().stream().anyMatch(e -> e.getKey().pos().equals(wool)));

        game.move(player, 4.5, 64, 0.5);
        game.lookAt(player, new Vec3(4.5, 65.0, 3.0));
        game.useKey();
        assertTrue(easel.tile(1, 0).paint().isEmpty());

        Minecart cart = game.spawn(new Minecart(EntityType.MINECART, game.level));
        cart.moveTo(8.5, 64, 3.5, 0.0F, 0.0F);
        game.move(player, 8.5, 64, 1.0);
        game.lookAt(player, new Vec3(8.5, 64.3, 3.5));
        // Paint is set on whichever face and panel the client player's current aim hits, so the
        // later useKey lands on the same panel that the assertion checks.
        EntityPaintSurface.Hit hit = EntityPaintSurface.findHit(cart, game.mc.player, 3.0, 1.0F);
        EntityPaintData.setFace(cart, hit.face(), hit.panelId(), red());
        game.useKey();
        assertNull(EntityPaintData.copyFace(cart, hit.face(), hit.panelId()));
    }

    @Test
    void aPaintBucketIsNoSpongeAndACanvasLosesItsOwnCopyToo() {
        BlockPos wool = painted(12, Blocks.WHITE_WOOL);
        // painted() writes a world face for the canvas as well. setPixels then gives the canvas
        // its own copy, and both must be cleared.
        BlockPos canvasPos = painted(14, FenveDor.CANVAS.get());
        CanvasBlockEntity canvas = (CanvasBlockEntity) game.level.getBlockEntity(canvasPos);
        canvas.setPixels(red());
        ServerPlayer player = sponger(12.5);
        // A blue paint bucket takes the water bucket's place in the off hand while the player
        // keeps sneaking. The wool's face must stay painted.
        player.setItemInHand(InteractionHand.OFF_HAND, PaintBucketData.createStack(NamedPaintColor.byId("blue")));
        game.lookAt(player, new Vec3(12.5, 65.5, 3.0));
        game.useKey();
        assertNotNull(data.copyFace(wool, Direction.NORTH));

        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.WATER_BUCKET));
        game.move(player, 14.5, 64, 0.5);
        // The aim lies 15/16 of a block into the canvas's block space, not on the z = 3.0 edge
        // used for the wool.
        game.lookAt(player, new Vec3(14.5, 65.5, 3.9375));
        game.useKey();
        assertNull(data.copyFace(canvasPos, Direction.NORTH));
        assertTrue(canvas.isPaintEmpty());
    }
}
