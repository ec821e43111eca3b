package com.fenvedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/**
 * J23, J24, J26: mixed pigment dyes blocks in the world and items in the other hand; dyed blocks keep their
 * colour through break and place. Then the nearest-shade rule and the shade tables they rest on.
 */
class ObjectDyeTest {
    /**
     * The exact colour every test here dyes with, 0x0014A8 as the chestplate check shows. Its
     * nearest decor shade is dark blue, so variants are named dark_blue_* while hover names keep
     * "Zaffre".
     */
    static final NamedPaintColor ZAFFRE = NamedPaintColor.byId("extra_zaffre");

    /**
     * Each block kind gets its own spot and is dyed from a fresh pigment. It must come out as the
     * dark blue variant with the expected top-left pixel. A sign then takes the colour on one side
     * only.
     */
    @Test
    void pigmentTurnsBlocksIntoTheirNearestVariantAndPaintsThem() {
        Game game = new Game();
        ServerPlayer player = game.join(0.5, 1, 0.5);
        // The top-left pixel of the top face: alpha 160 for wool, carpet and shulker box, 128 for glass (not swapped),
        // 190 for the rest; terracotta and powder are shaded by their tables (first cell -1).
        Object[][] kinds = {
            {Blocks.WHITE_WOOL, "fenvedor:dark_blue_wool", 0xA00014A8},
            {Blocks.GLASS, "minecraft:glass", 0x800014A8},
            {Blocks.TERRACOTTA, "fenvedor:dark_blue_terracotta", 0xBE0013A7},
            {Blocks.WHITE_CONCRETE, "fenvedor:dark_blue_concrete", 0xBE0014A8},
            {Blocks.WHITE_CONCRETE_POWDER, "fenvedor:dark_blue_concrete_powder", 0xBE0013A7},
            {Blocks.WHITE_CARPET, "fenvedor:dark_blue_carpet", 0xA00014A8},
            {Blocks.CANDLE, "fenvedor:dark_blue_candle", 0xBE0014A8},
            {Blocks.SHULKER_BOX, "fenvedor:dark_blue_shulker_box", 0xA00014A8},
            {Blocks.RED_BED, "fenvedor:dark_blue_bed", 0x600014A8}};
        // x += 2 spaces the kinds two apart: 2, 4, ... 18. The candle, seventh, sits at x 14 and
        // the bed foot at 18, as the checks after the loop assume.
        int x = 0;
        for (Object[] kind : kinds) {
            BlockPos pos = new BlockPos(x += 2, 1, 4);
            BlockState state = ((Block) kind[0]).defaultBlockState();
            // Three lit candles, so the checks after the loop show the swap keeps the count and
            // the lit state.
            if (kind[0] == Blocks.CANDLE) {
                state = state.setValue(CandleBlock.CANDLES, 3).setValue(CandleBlock.LIT, true);
            }
            // The head goes one block south of the foot, at (18, 1, 5), and is set first.
            if (kind[0] == Blocks.RED_BED) {
                state = state.setValue(BedBlock.FACING, Direction.SOUTH);
                // Flags 18 are 2 | 16: clients hear of the change, but neighbour shape updates are
                // skipped, so setting one half does not reshape the other.
                game.level.setBlock(pos.relative(Direction.SOUTH), state.setValue(BedBlock.PART, BedPart.HEAD), 18);
            }
            game.level.setBlock(pos, state, 18);
            // dye() puts a fresh single pigment in the main hand, so the empty hand afterwards
            // shows each use spends it.
            assertEquals(InteractionResult.SUCCESS, dye(game, player, pos));
            assertEquals(kind[1], id(game.level.getBlockState(pos).getBlock()));
            // Index 0 is the top-left pixel of the top face, and the block id is the failure
            // message. Terracotta and powder read 0x0013A7: their cell takes 1 off each channel,
            // and red, already 0, stays 0.
            assertEquals(kind[2], face(game, pos)[0], (String) kind[1]);
            assertTrue(player.getMainHandItem().isEmpty());
        }
        assertEquals(3, game.level.getBlockState(new BlockPos(14, 1, 4)).getValue(CandleBlock.CANDLES));
        assertTrue(game.level.getBlockState(new BlockPos(14, 1, 4)).getValue(CandleBlock.LIT));
        // Both bed halves turn; the head's pillow end stays bare.
        BlockPos head = new BlockPos(18, 1, 5);
        assertEquals("fenvedor:dark_blue_bed", id(game.level.getBlockState(head).getBlock()));
        assertEquals(0x600014A8, face(game, head)[0]);
        // The pillow end of the head stays 0, bare, while pixel 0 of the same face is painted.
        assertEquals(0, face(game, head)[FacePaint.index(0, 63)]);
        // A sign takes the colour on the side facing the player: the nearest dye and the exact shade per line.
        BlockPos signPos = new BlockPos(0, 1, 3);
        // The sign stands at (0, 1, 3), south of the player at (0.5, 1, 0.5).
        game.level.setBlock(signPos, Blocks.OAK_SIGN.defaultBlockState(), 3);
        dye(game, player, signPos);
        SignBlockEntity sign = (SignBlockEntity) game.level.getBlockEntity(signPos);
        // The side facing the player decides where the colour goes, so the sign is asked rather
        // than front being assumed.
        boolean front = sign.isFacingFrontText(player);
        assertEquals(DyeColor.BLUE, sign.getText(front).getColor());
        // Line index 3, the last of a sign's four, carries the exact shade as an empty literal
        // coloured 0x0014A8; the DyeColor can only be the nearest vanilla one.
        assertEquals(Component.literal("").withColor(0x0014A8), sign.getText(front).getMessage(3, false));
        // The far side keeps the default black text.
        assertEquals(DyeColor.BLACK, sign.getText(!front).getColor());
    }

    @Test
    void pigmentInOneHandDyesTheItemInTheOther() {
        Game game = new Game();
        ServerPlayer player = game.join(0.5, 1, 0.5);
        // From a stack, one dyed piece is split off into the inventory.
        assertEquals(InteractionResult.SUCCESS, useOn(game, player, new ItemStack(Items.WHITE_WOOL, 3)));
        // From a stack of three, the offhand keeps two and the one dyed piece lands in inventory
        // slot 1.
        assertEquals(2, player.getOffhandItem().getCount());
        ItemStack wool = player.getInventory().getItem(1);
        assertEquals("fenvedor:dark_blue_wool", id(wool.getItem()));
        assertEquals("Zaffre Wool", wool.getHoverName().getString());
        assertEquals(ZAFFRE, CustomDyeObjectData.read(wool));
        assertTrue(player.getMainHandItem().isEmpty());
        // A single vanilla-dyeable item is dyed in place with the exact colour.
        useOn(game, player, new ItemStack(Items.LEATHER_CHESTPLATE));
        // A single chestplate is dyed in place: its vanilla DYED_COLOR takes the exact rgb, and
        // custom data keeps the named colour.
        assertEquals(0x0014A8, player.getOffhandItem().get(DataComponents.DYED_COLOR).rgb());
        assertEquals(ZAFFRE, CustomDyeObjectData.read(player.getOffhandItem()));
        // A bed becomes the bed variant named after the exact colour.
        useOn(game, player, new ItemStack(Items.RED_BED));
        // The bed item becomes the dark blue variant yet is named after Zaffre.
        assertEquals("fenvedor:dark_blue_bed", id(player.getOffhandItem().getItem()));
        assertEquals("Zaffre Bed", player.getOffhandItem().getHoverName().getString());
    }

    @Test
    void dyedBlocksKeepPaintAndColourThroughBreakAndPlace() {
        Game game = new Game();
        ServerPlayer player = game.join(0.5, 1, 0.5);
        // Planks at y 0 from x 20 to 39 hold up every block this test sets or places at y 1.
        for (int x = 20; x < 40; x++) {
            game.level.setBlock(new BlockPos(x, 0, 2), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        }
        // Wool: the drop carries the colour and the paint, and placing it paints the new block.
        ItemStack wool = breakDyed(game, player, new BlockPos(20, 1, 2), Blocks.WHITE_WOOL);
        // The drop carries the named colour in its custom data.
        assertEquals(ZAFFRE, CustomDyeObjectData.read(wool));
        place(game, player, wool, new BlockPos(23, 1, 2));
        assertEquals("fenvedor:dark_blue_wool", id(game.level.getBlockState(new BlockPos(23, 1, 2)).getBlock()));
        assertEquals(0xA00014A8, face(game, new BlockPos(23, 1, 2))[0]);
        // Bed: broken at the head, placed again, both halves are dyed from the item.
        BlockState bed = Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.SOUTH);
        // Foot at z 2, head at z 3, facing south; flags 18 as in the first test.
        game.level.setBlock(new BlockPos(26, 1, 2), bed, 18);
        game.level.setBlock(new BlockPos(26, 1, 3), bed.setValue(BedBlock.PART, BedPart.HEAD), 18);
        // Dyeing the foot turns both halves.
        dye(game, player, new BlockPos(26, 1, 2));
        // null: the bed already stands, so it is broken as it is, at the head.
        ItemStack bedItem = breakDyed(game, player, new BlockPos(26, 1, 3), null);
        place(game, player, bedItem, new BlockPos(29, 1, 2));
        // The placed bed's halves are (29, 1, 2) and (29, 1, 3), and both read the bed alpha 0x60.
        assertEquals(0x600014A8, face(game, new BlockPos(29, 1, 2))[0]);
        assertEquals(0x600014A8, face(game, new BlockPos(29, 1, 3))[0]);
        // Candle: placed back it keeps the exact colour, and a plain right-click repaints the remembered colour,
        // not its variant's Dark Blue.
        ItemStack candle = breakDyed(game, player, new BlockPos(32, 1, 2), Blocks.CANDLE);
        place(game, player, candle, new BlockPos(35, 1, 2));
        // Placing used up the candle item, so this is an empty-hand right-click.
        game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(new BlockPos(35, 1, 2), Direction.UP));
        assertEquals(0xBE0014A8, face(game, new BlockPos(35, 1, 2))[0]);
    }

    @Test
    void paintedPowderFallsAndSetsIntoTheNearestConcrete() {
        Game game = new Game();
        ServerPlayer player = game.join(0.5, 1, 0.5);
        for (int x = 8; x <= 12; x++) {
            game.level.setBlock(new BlockPos(x, 0, 9), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        }
        // Water at (11, 1, 9) sits beside (10, 1, 9), where the powder lands, so it sets into
        // concrete there.
        game.level.setBlock(new BlockPos(11, 1, 9), Blocks.WATER.defaultBlockState(), 3);
        game.level.setBlock(new BlockPos(10, 3, 8), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        // The powder variant item for ZAFFRE. It is placed against the south face of the plank at
        // (10, 3, 8), so it appears at (10, 3, 9) with nothing below it.
        player.setItemInHand(InteractionHand.MAIN_HAND, CompatVariantBlocks.recolor(CompatVariantBlocks.Family.CONCRETE_POWDER, ZAFFRE));
        game.placeBlock(player, new BlockPos(10, 3, 8), Direction.SOUTH);
        assertEquals("fenvedor:dark_blue_concrete_powder", id(game.level.getBlockState(new BlockPos(10, 3, 9)).getBlock()));
        // Twenty ticks give the powder time to fall two blocks and set.
        for (int tick = 0; tick < 20; tick++) {
            game.tick();
        }
        assertTrue(game.level.getBlockState(new BlockPos(10, 3, 9)).isAir());
        // No paint stays at the old spot once the block has fallen.
        assertNull(PaintedWorldData.get(game.level).copyFace(new BlockPos(10, 3, 9), Direction.UP));
        assertEquals("fenvedor:dark_blue_concrete", id(game.level.getBlockState(new BlockPos(10, 1, 9)).getBlock()));
        // The concrete keeps the powder's table-shaded 0x0013A7, not the 0x0014A8 of freshly dyed
        // concrete, so the paint moved with the block.
        assertEquals(0xBE0013A7, face(game, new BlockPos(10, 1, 9))[0]);
    }

    @Test
    void nearestShadeWeighsHueAroundTheCircleAndGreysByLightness() {
        for (DecorDyeColor shade : DecorDyeColor.values()) {
            assertEquals(shade, DecorDyeColor.nearest(shade.paintColor()));
        }
        // Hue 0.97 is next to red (0.0), not far from it.
        assertEquals(DecorDyeColor.DARK_RED, DecorDyeColor.nearest(new NamedPaintColor("t", "t", 0xFF8B1E2E)));
        // Greys skip the hue term: a hue-0 grey would otherwise pull towards brown.
        assertEquals(DecorDyeColor.DARK_GRAY, DecorDyeColor.nearest(new NamedPaintColor("t", "t", 0xFF808080)));
        assertEquals(DecorDyeColor.OFF_WHITE, DecorDyeColor.nearest(new NamedPaintColor("t", "t", 0xFFFFFFFF)));
        // Items find their family: a vanilla pane stays a pane, and the name keeps the exact colour.
        ItemStack pane = CompatVariantBlocks.recolor(new ItemStack(Items.GLASS_PANE, 5), ZAFFRE);
        assertEquals("fenvedor:dark_blue_stained_glass_pane", id(pane.getItem()));
        // Five panes in, one out: recolor dyes a single piece.
        assertEquals(1, pane.getCount());
        assertEquals("Zaffre Stained Glass Pane", pane.getHoverName().getString());
        // decorDyeColor answers only for the family the item belongs to; asked as plain glass, the
        // pane gives null.
        assertEquals(DecorDyeColor.DARK_BLUE, CompatVariantBlocks.decorDyeColor(pane, CompatVariantBlocks.Family.GLASS_PANE));
        assertNull(CompatVariantBlocks.decorDyeColor(pane, CompatVariantBlocks.Family.GLASS));
        // Glazed terracotta has "terracotta" in its path but is not taken as terracotta.
        assertFalse(TerracottaDyeSupport.isTerracottaPath("white_glazed_terracotta"));
        // Paper belongs to no variant family, so it is no dye target.
        assertFalse(CompatVariantBlocks.supportsTarget(new ItemStack(Items.PAPER)));
    }

    @Test
    void shadeTablesShiftEachFourByFourCellAndClamp() {
        NamedPaintColor grey = new NamedPaintColor("t", "t", 0xFF808080);
        // Opacity 300 is 0x12C. Only its low byte, 0x2C (44), becomes the alpha.
        int[] terracotta = TerracottaDyeSupport.texturedFace(grey, 300);
        int[] powder = ConcreteDyeSupport.powderTexturedFace(grey, 190);
        // Pixel (13, 9) reads cell 35, its 4x4 neighbours share it, and (9, 13) reads cell 50; alpha is opacity & 0xFF.
        assertEquals(0x2C7E7E7E, terracotta[FacePaint.index(13, 9)]);
        // Cells are 4x4 pixels, 16 to a row: (13, 9) is cell 9/4*16 + 13/4 = 35, and (9, 13) is
        // 13/4*16 + 9/4 = 50. (12, 10) falls in cell 35 too.
        assertEquals(terracotta[FacePaint.index(13, 9)], terracotta[FacePaint.index(12, 10)]);
        // On grey 0x80, terracotta cell 35 shifts -2 (0x7E) and cell 50 shifts +1 (0x81).
        assertEquals(0x2C818181, terracotta[FacePaint.index(9, 13)]);
        // Powder has its own table: cell 35 shifts -1 (0x7F), cell 50 shifts -5 (0x7B). Opacity
        // 190 is 0xBE.
        assertEquals(0xBE7F7F7F, powder[FacePaint.index(13, 9)]);
        assertEquals(0xBE7B7B7B, powder[FacePaint.index(9, 13)]);
        // Channels clamp instead of carrying into the next one.
        int[] white = TerracottaDyeSupport.texturedFace(new NamedPaintColor("t", "t", 0xFFFFFFFF), 255);
        // White 0xFF + 1 stays 0xFF rather than carrying into the next channel.
        assertEquals(0xFFFFFFFF, white[FacePaint.index(9, 13)]);
        // 0xFF - 2 gives 0xFD in every channel.
        assertEquals(0xFFFDFDFD, white[FacePaint.index(13, 9)]);
    }

    static String id(Object entry) {
        // The registry key as "namespace:path", the form the expected ids are written in.
        return String.valueOf(entry instanceof Item item ? BuiltInRegistries.ITEM.getKey(item) : BuiltInRegistries.BLOCK.getKey((Block) entry));
    }

    static int[] face(Game game, BlockPos pos) {
        // The top face's 4096 pixels, or null when the face is bare; the powder test relies on the
        // null.
        return PaintedWorldData.get(game.level).copyFace(pos, Direction.UP);
    }

    static InteractionResult dye(Game game, ServerPlayer player, BlockPos pos) {
        // A fresh pigment each call, since a successful dye use spends it.
        player.setItemInHand(InteractionHand.MAIN_HAND, MixedPigmentItem.createStack(ZAFFRE));
        return game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(pos, Direction.UP));
    }

    private static InteractionResult useOn(Game game, ServerPlayer player, ItemStack target) {
        // Pigment in the main hand, target in the offhand; useItem uses the pigment in the air,
        // not on a block.
        player.setItemInHand(InteractionHand.MAIN_HAND, MixedPigmentItem.createStack(ZAFFRE));
        player.setItemInHand(InteractionHand.OFF_HAND, target);
        return game.useItem(player, InteractionHand.MAIN_HAND);
    }

    // Dyes the block (when given) placed at pos, breaks it out of creative and returns what dropped.
    private static ItemStack breakDyed(Game game, ServerPlayer player, BlockPos pos, Block block) {
        // With a block given, it is set and dyed first. With null, whatever stands at pos is
        // broken.
        if (block != null) {
            game.level.setBlock(pos, block.defaultBlockState(), 3);
            dye(game, player, pos);
        }
        game.breakBlock(player, pos);
        // The first item entity within a block of pos; get(0) throws when nothing dropped.
        ItemEntity drop = (ItemEntity) game.level.getEntities(null, new AABB(pos).inflate(1), e -> e instanceof ItemEntity).get(0);
        // Discarding keeps the drop out of later searches, and its stack stays readable.
        drop.discard();
        return drop.getItem();
    }

    private static void place(Game game, ServerPlayer player, ItemStack stack, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Placed against the top of the block below, so the block lands at pos.
        game.placeBlock(player, pos.below(), Direction.UP);
    }
}
