/*
 * Runs the easel end to end inside a Game. A use on its face mounts the held art, a use with a
 * brush in the main hand and dye in the off hand paints a tile, and the art comes back to the
 * player. The first test mounts a canvas, paints one pixel and collects it by breaking the easel.
 * The second mounts a banner and then a two-tile canvas bundle, removing each with a sneaking,
 * empty-handed use. The static helpers easel and hold are package-visible, while takeBack stays
 * private.
 */
package com.fenvedor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * J9: an easel takes a canvas, banner or bundle, its tiles are painted through the use key, and it gives the art back.
 */
class EaselTest {
    /**
     * Opaque ARGB colour expected from red dye. The canvas checks compare only its low 24 bits,
     * while the banner checks compare all 32.
     */
    static final int RED_DYE = 0xFFB02E26;

    @Test
    void canvasIsMountedPaintedAndCollectedOnBreak() {
        Game game = new Game();
        BlockPos pos = easel(game, 20);
        ServerPlayer player = game.join(20.5, 64, 3.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FenveDor.CANVAS_ITEM.get(), 2));
        // The aim point sits just south of the block at z 0, one block up, on the south-facing
        // front. It lands on tile column 1, row 0.
        game.lookAt(player, new Vec3(20.5, 65.0, 1.0025));
        game.useKey();
        EaselBlockEntity easel = (EaselBlockEntity) game.level.getBlockEntity(pos);
        assertTrue(easel.hasTile(1, 0));
        // Mounting uses up one of the two held canvases.
        assertEquals(1, player.getMainHandItem().getCount());

        hold(player, new ItemStack(Items.BRUSH), new ItemStack(Items.RED_DYE));
        game.useKey();
        // One use paints exactly one pixel. Only its RGB part is compared with the dye, unlike the
        // banner case where paint is opaque.
        int[] painted = easel.tile(1, 0).paint().copyPixels();
        assertEquals(1, Arrays.stream(painted).filter(p -> p != 0).count());
        assertEquals(RED_DYE & 0xFFFFFF, Arrays.stream(painted).filter(p -> p != 0).findFirst().getAsInt() & 0xFFFFFF);

        hold(player, ItemStack.EMPTY, ItemStack.EMPTY);
        // Breaking with empty hands returns false and the easel stays in place. Its content goes
        // to the first inventory slot as a one-tile bundle that holds the painted pixels.
        assertFalse(game.breakBlock(player, pos));
        assertTrue(game.level.getBlockState(pos).is(FenveDor.EASEL.get()));
        assertTrue(((EaselBlockEntity) game.level.getBlockEntity(pos)).isEmpty());
        CanvasBundleItem.BundleData bundle = CanvasBundleItem.read(player.getInventory().items.get(0));
        assertEquals(1, bundle.width() * bundle.height());
        assertArrayEquals(painted, bundle.tile(0, 0).copyPixels());
    }

    @Test
    void bannerAndBundleAreMountedAndTakenBack() {
        Game game = new Game();
        BlockPos pos = easel(game, 30);
        ServerPlayer player = game.join(30.5, 64, 3.5);
        EaselBlockEntity easel = (EaselBlockEntity) game.level.getBlockEntity(pos);
        // Vanilla banners are looked up by id in the default namespace.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("blue_banner"))));
        game.lookAt(player, new Vec3(30.5, 65.0, 1.0025));
        game.useKey();
        assertTrue(easel.hasBanner());
        assertTrue(player.getMainHandItem().isEmpty());
        // Paint on a banner is forced opaque and written back into the banner taken off.
        hold(player, new ItemStack(Items.BRUSH), new ItemStack(Items.RED_DYE));
        game.useKey();
        // Here the match includes alpha, because banner paint is stored fully opaque.
        assertTrue(Arrays.stream(easel.tile(1, 0).paint().copyPixels()).anyMatch(p -> p == RED_DYE));
        takeBack(game, player);
        ItemStack banner = player.getInventory().items.get(0);
        assertTrue(easel.isEmpty());
        assertTrue(banner.is(BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("blue_banner"))));
        // The paint is also written into the returned banner's design data.
        assertTrue(Arrays.stream(BannerDesignData.readItemDesign(banner)).anyMatch(p -> p == RED_DYE));

        // A one-wide bundle is centred, and taken back whole.
        int[] pixels = new int[4096];
        // A full tile array with every pixel set to one opaque colour.
        Arrays.fill(pixels, 0xFF0000FF);
        // Slot 0 is cleared so that the next takeBack lands there and can be read back.
        player.getInventory().items.set(0, ItemStack.EMPTY);
        // The bundle is one wide and two high. Row 0 is blank and row 1 holds the filled pixels.
        player.setItemInHand(InteractionHand.MAIN_HAND, CanvasBundleItem.createStack(new CanvasBundleItem.BundleData(1, 2, Direction.SOUTH,
                new CanvasBundleItem.TileData[] {CanvasBundleItem.TileData.blank(), new CanvasBundleItem.TileData(null, pixels)})));
        game.useKey();
        assertTrue(player.getMainHandItem().isEmpty());
        // Centring puts the single column at easel column 1 and leaves column 0 empty. Row 1 of
        // the bundle becomes tile (1, 1).
        assertTrue(easel.hasTile(1, 0) && !easel.hasTile(0, 0));
        assertArrayEquals(pixels, easel.tile(1, 1).paint().copyPixels());
        takeBack(game, player);
        CanvasBundleItem.BundleData bundle = CanvasBundleItem.read(player.getInventory().items.get(0));
        assertTrue(easel.isEmpty());
        // The take-back returns the whole two-high bundle, including the blank tile, not just the
        // painted one.
        assertEquals(2, bundle.height());
        assertArrayEquals(pixels, bundle.tile(0, 1).copyPixels());
    }

    // A south-facing easel on a plank floor at x, 64, 0.
    static BlockPos easel(Game game, int x) {
        BlockPos pos = new BlockPos(x, 64, 0);
        // Flag 3 sends block updates and syncs to clients. The plank floor gives the easel
        // something to stand on.
        game.level.setBlock(pos.below(), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        game.level.setBlock(pos, FenveDor.EASEL.get().defaultBlockState().setValue(EaselBlock.FACING, Direction.SOUTH), 3);
        return pos;
    }

    static void hold(ServerPlayer player, ItemStack main, ItemStack off) {
        player.setItemInHand(InteractionHand.MAIN_HAND, main);
        // Both hands are always set, so earlier items never linger in the off hand.
        player.setItemInHand(InteractionHand.OFF_HAND, off);
    }

    private static void takeBack(Game game, ServerPlayer player) {
        hold(player, ItemStack.EMPTY, ItemStack.EMPTY);
        // Shift is released after the use, so later steps in the same test act without sneaking.
        player.setShiftKeyDown(true);
        game.useKey();
        player.setShiftKeyDown(false);
    }
}
