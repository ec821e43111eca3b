/*
 * A cauldron is played through use-key presses while the player looks at its top. The server's
 * CauldronPaintData colour is then compared with what ClientCauldronColorStore holds on the
 * client. The first test walks through filling, dyeing, mixing, dyeing an item and bucketing the
 * bath out and back. The second shows the client colour following how far the player stands from
 * the bath and whether the block still exists.
 */
package com.fenvedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * J11: a water cauldron takes water, dyes and paint buckets, mixes them, dyes items, and its colour reaches the client.
 */
class DyeBathTest {
    @Test
    void bathTakesWaterDyesAndBucketsAndDyesItems() {
        Game game = new Game();
        BlockPos pos = new BlockPos(50, 64, 0);
        ServerPlayer player = bath(game, pos, Blocks.CAULDRON);
        // The water bucket fills the cauldron to level 3 and leaves an empty bucket; the client
        // store has an entry even before any dye.
        use(game, player, new ItemStack(Items.WATER_BUCKET));
        assertEquals(3, game.level.getBlockState(pos).getValue(LayeredCauldronBlock.LEVEL));
        assertTrue(player.getMainHandItem().is(Items.BUCKET));
        assertNotNull(ClientCauldronColorStore.get(pos));

        // The first dye sets the bath to the named colour nearest blue dye; later dyes mix into
        // it.
        use(game, player, new ItemStack(Items.BLUE_DYE));
        NamedPaintColor blue = NamedPaintColor.nearest(DyeColor.BLUE.getTextureDiffuseColor());
        assertEquals(blue, CauldronPaintData.get(game.level).get(pos));
        use(game, player, new ItemStack(Items.YELLOW_DYE));
        NamedPaintColor mixed = NamedPaintColor.mix(blue, DyeColor.YELLOW.getTextureDiffuseColor());
        assertEquals(mixed, CauldronPaintData.get(game.level).get(pos));
        assertEquals(mixed.argb(), ClientCauldronColorStore.get(pos));
        // The dye is used up.
        assertTrue(player.getMainHandItem().isEmpty());

        // The white wool comes back as whatever CompatVariantBlocks.recolor gives for the bath
        // colour.
        use(game, player, new ItemStack(Items.WHITE_WOOL));
        assertEquals(CompatVariantBlocks.recolor(new ItemStack(Items.WHITE_WOOL), mixed).getItem(), player.getMainHandItem().getItem());

        // An empty bucket takes the whole bath as paint; poured into the empty cauldron it brings the colour back.
        use(game, player, new ItemStack(Items.BUCKET));
        // PaintBucketData.color reads the bucket's colour; the cauldron is plain again and neither
        // side keeps a colour.
        assertEquals(mixed, PaintBucketData.color(player.getMainHandItem()));
        assertTrue(game.level.getBlockState(pos).is(Blocks.CAULDRON));
        assertNull(CauldronPaintData.get(game.level).get(pos));
        assertNull(ClientCauldronColorStore.get(pos));
        // Pouring the bucket now in hand refills to level 3 with the same colour and leaves an
        // empty bucket.
        use(game, player, player.getMainHandItem());
        assertEquals(3, game.level.getBlockState(pos).getValue(LayeredCauldronBlock.LEVEL));
        assertEquals(mixed, CauldronPaintData.get(game.level).get(pos));
        assertEquals(mixed.argb(), ClientCauldronColorStore.get(pos));
        assertTrue(player.getMainHandItem().is(Items.BUCKET));
    }

    @Test
    void bathColourFollowsChunkWatchingAndBreaking() {
        Game game = new Game();
        BlockPos pos = new BlockPos(60, 64, 20);
        ServerPlayer player = bath(game, pos, Blocks.WATER_CAULDRON);
        use(game, player, new ItemStack(Items.RED_DYE));
        int red = CauldronPaintData.get(game.level).get(pos).argb();
        // At x 260.5, 200 blocks east, the client no longer holds the colour; back two blocks
        // south of the bath, it has it again.
        game.move(player, 260.5, 64, 20.5);
        assertNull(ClientCauldronColorStore.get(pos));
        game.move(player, 60.5, 64, 22.5);
        assertEquals(red, ClientCauldronColorStore.get(pos));
        // Breaking the cauldron removes the colour on both sides.
        game.breakBlock(player, pos);
        assertNull(CauldronPaintData.get(game.level).get(pos));
        assertNull(ClientCauldronColorStore.get(pos));
    }

    // The cauldron at pos and the client's player two blocks south, looking at its top.
    private static ServerPlayer bath(Game game, BlockPos pos, Block cauldron) {
        game.level.setBlock(pos, cauldron.defaultBlockState(), 3);
        ServerPlayer player = game.join(pos.getX() + 0.5, 64, pos.getZ() + 2.5);
        // y 64.9 aims inside the top of the cauldron block at y 64.
        game.lookAt(player, new Vec3(pos.getX() + 0.5, 64.9, pos.getZ() + 0.5));
        return player;
    }

    private static void use(Game game, ServerPlayer player, ItemStack stack) {
        // Replaces the main-hand item each time, so passing the held item just presses use again.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        game.useKey();
    }
}
