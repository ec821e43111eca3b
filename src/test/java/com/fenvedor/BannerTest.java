/*
 * Drives banner features through a simulated game: paper used on a 1x2 canvas artwork gives a
 * Banner Design item. A banner carries that design into server and client stores, onto a picked
 * item, and through breaking and placing. Banners and dyes or mixed pigment craft into recoloured
 * banners, and the loom takes pigment. The helpers build one-pixel canvas tiles, place a canvas
 * with a plank behind it, and stand a banner on a plank floor.
 */
package com.fenvedor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.inventory.LoomMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * J21: paper on a 1x2 canvas artwork gives a Banner Design; a banner takes it, the client gets it,
 * and it survives break and place. J22: a banner and a dye or pigment craft into a recoloured banner; the loom takes
 * mixed pigment.
 */
class BannerTest {
    /**
     * Two distinct opaque colours, so each pixel in the design shows which tile it came from.
     */
    private static final int RED = 0xFFB02E26;
    private static final int BLUE = 0xFF3C44AA;

    @Test
    void paperOnACanvasPairGivesADesignThatABannerKeepsThroughBreakAndPlace() {
        Game game = new Game();
        ServerPlayer player = game.join(0.5, 64, 0.5);
        // A two-high plank wall for the 1x2 canvas bundle to hang on.
        BlockPos wall = new BlockPos(0, 64, 3);
        game.level.setBlock(wall, Blocks.OAK_PLANKS.defaultBlockState(), 3);
        game.level.setBlock(wall.above(), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        CanvasBundleItem.TileData lower = tile(1, 2, RED);
        CanvasBundleItem.TileData upper = tile(3, 4, BLUE);
        // One wide, two tall, facing north; the tiles are given lower first, then upper.
        hold(player, CanvasBundleItem.createStack(new CanvasBundleItem.BundleData(1, 2, Direction.NORTH, new CanvasBundleItem.TileData[]{lower, upper})));
        game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(wall, Direction.NORTH));
        hold(player, new ItemStack(Items.PAPER));
        // Uses the paper on the upper canvas, which hangs one block north of the wall and one up.
        game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(wall.relative(Direction.NORTH).above(), Direction.NORTH));
        ItemStack design = player.getMainHandItem();
        assertSame(BannerDesignRegistry.bannerDesignItem(), design.getItem());
        int[] pixels = BannerDesignData.read(design);
        // The upper tile's pixel keeps its own coordinates, while the lower tile's pixel at (1, 2)
        // lands in row 66: the lower tile begins at row 64.
        assertEquals(BLUE, pixels[BannerDesignData.index(3, 4)]);
        assertEquals(RED, pixels[BannerDesignData.index(1, 64 + 2)]);

        // The banner stands on top of a plank at (2, 63, 1), so it is at (2, 64, 1).
        BlockPos banner = placeBanner(game, player, new ItemStack(Blocks.WHITE_BANNER), new BlockPos(2, 63, 1));
        hold(player, design);
        game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(banner, Direction.NORTH));
        // The design is stored in the server world data and reaches the client store unchanged.
        assertArrayEquals(pixels, BannerDesignWorldData.get(game.level).get(banner));
        assertArrayEquals(pixels, ClientBannerDesignStore.get(banner));
        // picking the banner (middle click, empty hand) gives a banner item with the design
        hold(player, ItemStack.EMPTY);
        game.lookAt(player, Vec3.atCenterOf(banner));
        game.mouse(2, 1);
        game.mouse(2, 0);
        game.tick();
        assertArrayEquals(pixels, BannerDesignData.readItemDesign(player.getMainHandItem()));

        game.breakBlock(player, banner);
        // Breaking the banner clears the client's copy for that position.
        assertNull(ClientBannerDesignStore.get(banner));
        // Exactly one item drops within the banner's block space; it is the item placed again
        // below.
        List<ItemEntity> drops = game.level.getEntities(null, new AABB(banner), e -> e instanceof ItemEntity).stream().map(e -> (ItemEntity) e).toList();
        assertEquals(1, drops.size());
        // Placed at another spot, the dropped item gives the design back to both stores.
        BlockPos placed = placeBanner(game, player, drops.get(0).getItem(), new BlockPos(4, 63, 1));
        assertArrayEquals(pixels, BannerDesignWorldData.get(game.level).get(placed));
        assertArrayEquals(pixels, ClientBannerDesignStore.get(placed));
    }

    @Test
    void designCopyTakesTheLowerOfTwoLooseCanvasesAsTheBottomHalfAndRefusesOtherGroups() {
        Game game = new Game();
        ServerPlayer player = game.join(10.5, 64, 0.5);
        BlockPos lower = new BlockPos(10, 64, 2);
        canvas(game, lower, tile(5, 6, RED));
        canvas(game, lower.above(), tile(7, 8, BLUE));
        hold(player, new ItemStack(Items.PAPER));
        // The lower canvas is clicked, yet the upper tile still fills the top rows and the lower
        // one starts at row 64.
        game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(lower, Direction.NORTH));
        int[] pixels = BannerDesignData.read(player.getMainHandItem());
        assertEquals(BLUE, pixels[BannerDesignData.index(7, 8)]);
        assertEquals(RED, pixels[BannerDesignData.index(5, 64 + 6)]);

        // A third canvas beside the lower one makes a group of three, which the copy refuses.
        canvas(game, lower.relative(Direction.EAST), tile(0, 0, RED));
        hold(player, new ItemStack(Items.PAPER));
        game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(lower, Direction.NORTH));
        assertSame(Items.PAPER, player.getMainHandItem().getItem(), "three canvases are no 1x2 artwork");
    }

    @Test
    void aBannerAndADyeOrPigmentCraftIntoARecolouredBannerWhoseColourReachesTheClient() {
        Game game = new Game();
        ServerPlayer player = game.join(20.5, 64, 0.5);
        ItemStack white = new ItemStack(Blocks.WHITE_BANNER);
        // A plain dye gives the vanilla banner of that colour.
        assertSame(BannerBlock.byColor(DyeColor.RED).asItem(), game.craft(white, new ItemStack(Items.RED_DYE), ItemStack.EMPTY, ItemStack.EMPTY).getItem());
        NamedPaintColor teal = NamedPaintColor.nearest(0xFF3AB09E);
        // The banner is in the second slot here, so its place in the grid does not matter.
        ItemStack dyed = game.craft(ItemStack.EMPTY, white, MixedPigmentItem.createStack(teal), ItemStack.EMPTY);
        // With pigment the item stays a white banner, and the colour is stored as a custom base
        // colour.
        assertSame(white.getItem(), dyed.getItem());
        assertEquals(teal, CustomBannerColorData.readBaseColor(dyed));
        // Crafting the custom-coloured banner with a dye leaves no custom base colour.
        assertNull(CustomBannerColorData.readBaseColor(game.craft(dyed, new ItemStack(Items.RED_DYE), ItemStack.EMPTY, ItemStack.EMPTY)), "a dye replaces the custom colour");
        // The recipe accepts exactly one banner and one colourant.
        assertTrue(game.craft(white, new ItemStack(Items.RED_DYE), new ItemStack(Items.BLUE_DYE), ItemStack.EMPTY).isEmpty(), "two dyes");
        assertTrue(game.craft(white, white.copy(), new ItemStack(Items.RED_DYE), ItemStack.EMPTY).isEmpty(), "two banners");

        BlockPos banner = placeBanner(game, player, dyed, new BlockPos(20, 63, 2));
        // The custom base colour reaches the client once the banner is placed.
        assertEquals(teal.argb(), ClientBannerColorStore.get(banner).baseArgb());
    }

    @Test
    void theLoomTakesMixedPigmentByShiftClickAndItsBannerLayerKeepsThePigmentsColour() {
        Game game = new Game();
        ServerPlayer player = game.join(0.5, 64, 0.5);
        NamedPaintColor teal = NamedPaintColor.nearest(0xFF3AB09E);
        player.getInventory().setItem(0, new ItemStack(Blocks.WHITE_BANNER));
        player.getInventory().setItem(1, MixedPigmentItem.createStack(teal));
        LoomMenu loom = new LoomMenu(player.getInventory());
        // hotbar slots 0 and 1 are the menu's slots 31 and 32, after the loom's four and the 27 of the inventory
        loom.quickMoveStack(player, 31);
        loom.quickMoveStack(player, 32);
        assertEquals(teal, MixedPigmentItem.color(loom.getSlot(1).getItem()), "shift-click puts the pigment in the dye slot");
        // Chooses a bottom stripe pattern directly; the loom's result appears in slot 3.
        loom.setupResultSlot(Holder.direct(new BannerPattern(ResourceLocation.withDefaultNamespace("stripe_bottom"), "stripe_bottom")));
        ItemStack result = loom.getSlot(3).getItem();
        assertEquals(1, result.get(DataComponents.BANNER_PATTERNS).layers().size());
        // Each pattern layer keeps an ARGB colour, here the pigment's exact one.
        assertArrayEquals(new int[] {teal.argb()}, CustomBannerColorData.readPatternColors(result));
    }

    private static void canvas(Game game, BlockPos pos, CanvasBundleItem.TileData tile) {
        // The canvas faces north, so its support plank goes on the south side.
        game.level.setBlock(pos.relative(Direction.SOUTH), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        game.level.setBlock(pos, FenveDor.CANVAS.get().defaultBlockState().setValue(CanvasBlock.FACING, Direction.NORTH), 3);
        ((CanvasBlockEntity) game.level.getBlockEntity(pos)).setPixels(tile.copyPixels());
    }

    private static CanvasBundleItem.TileData tile(int x, int y, int argb) {
        // Every pixel but one stays 0, so a single coloured pixel marks where the tile lands.
        int[] pixels = new int[FacePaint.PIXEL_COUNT];
        pixels[FacePaint.index(x, y)] = argb;
        return new CanvasBundleItem.TileData(CanvasBlockEntity.DEFAULT_FRAME, pixels);
    }

    private static BlockPos placeBanner(Game game, ServerPlayer player, ItemStack banner, BlockPos floor) {
        game.level.setBlock(floor, Blocks.OAK_PLANKS.defaultBlockState(), 3);
        hold(player, banner);
        // Clicking the plank's top face places the banner on the block above.
        game.placeBlock(player, floor, Direction.UP);
        // A pigment-dyed banner also stays a white banner block, which is why this check holds for
        // every banner placed here.
        assertTrue(game.level.getBlockState(floor.above()).is(Blocks.WHITE_BANNER));
        return floor.above();
    }

    private static void hold(ServerPlayer player, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }
}
