/*
 * Covers two scenes in one shared world: a painted chest picked up with a sneaking right-click and
 * set down elsewhere, and a block from the gabes_tweaks namespace acting as the dye bath in place
 * of a vanilla water cauldron. Both tests use one player joined at (0.5, 64, -3), facing blocks
 * along z 0. The use helper puts a fresh item stack in the main hand and right-clicks the top face
 * of a block without ticking, so callers tick themselves where they need to.
 */
package com.fenvedor.compat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fenvedor.CauldronPaintData;
import com.fenvedor.ClientCauldronColorStore;
import com.fenvedor.CustomDyeObjectData;
import com.fenvedor.NamedPaintColor;
import com.fenvedor.PaintedWorldData;
import host.Game;
import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import org.junit.jupiter.api.Test;

/**
 * J38: Carry On carries a painted block's paint along; Gabe's Tweaks' cistern is the dye bath and dyes its wool, which its
 * wool block recipe keeps.
 */
class CarryOnGabesTest {
    private final Game game = new Game();
    /**
     * Relies on game being initialised first, since field initializers run in order.
     */
    private final ServerPlayer player = game.join(0.5, 64, -3);

    @Test
    void carriedChestKeepsItsPaint() {
        BlockPos from = new BlockPos(0, 64, 0);
        BlockPos to = new BlockPos(2, 64, 0);
        // 4096 pixels, one full 64 × 64 face.
        int[] red = new int[4096];
        Arrays.fill(red, 0xFFFF0000);
        game.level.setBlock(from, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        PaintedWorldData.get(game.level).setFace(from, Direction.NORTH, red);

        // The sneaking right-click on the chest picks it up.
        player.setShiftKeyDown(true);
        game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(from, Direction.NORTH));
        game.tick();
        // The paint must leave the old position entirely (null, not merely blank) once the chest
        // is gone.
        assertNull(PaintedWorldData.get(game.level).copyFace(from, Direction.NORTH));

        player.setShiftKeyDown(false);
        // Clicking the top of the block below to places the chest at to, where its north face must
        // carry the same pixels.
        game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(to.below(), Direction.UP));
        game.tick();
        assertArrayEquals(red, PaintedWorldData.get(game.level).copyFace(to, Direction.NORTH));
    }

    @Test
    void cisternDyesGabesWoolAndItsWoolBlockKeepsTheColour() {
        BlockPos cistern = new BlockPos(0, 64, 0);
        BlockPos cauldron = new BlockPos(2, 64, 0);
        BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("gabes_tweaks", "cistern")).defaultBlockState();
        // The cast assumes the cistern's first declared property is an IntegerProperty; any other
        // first property would throw ClassCastException here.
        game.level.setBlock(cistern, state.setValue((IntegerProperty) state.getProperties().iterator().next(), 3), Block.UPDATE_ALL);
        // A vanilla water cauldron placed beside it, dyed in the same way, serves as the
        // comparison.
        game.level.setBlock(cauldron, Blocks.WATER_CAULDRON.defaultBlockState(), Block.UPDATE_ALL);
        NamedPaintColor blue = NamedPaintColor.byId("blue");

        use(Items.BLUE_DYE, cistern);
        use(Items.BLUE_DYE, cauldron);
        // The server keeps the exact named colour for the cistern, and the client store holds the
        // matching ARGB.
        assertEquals(blue, CauldronPaintData.get(game.level).get(cistern));
        assertEquals(blue.argb(), ClientCauldronColorStore.get(cistern));
        // With the cistern present, a vanilla water cauldron is no dye bath.
        assertNull(CauldronPaintData.get(game.level).get(cauldron));

        use(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("gabes_tweaks", "wool")), cistern);
        // Using the wool on the cistern leaves the dyed stack in the player's main hand, which is
        // read back here.
        ItemStack wool = player.getMainHandItem();
        assertEquals(blue, CustomDyeObjectData.read(wool));

        // Four of that wool around a wicker block make the blue wool block, not the recipe's white one.
        ItemStack wicker = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("gabes_tweaks", "block_of_wicker")));
        // The nine arguments fill a 3 × 3 grid row by row: wool at the four edge slots, wicker in
        // the centre, corners empty.
        ItemStack block = game.craft(ItemStack.EMPTY, wool, ItemStack.EMPTY, wool, wicker, wool, ItemStack.EMPTY, wool, ItemStack.EMPTY);
        // The item is checked by registry id, and the exact colour is checked separately from the
        // stack's dye data.
        assertEquals("fenvedor:dark_blue_wool", BuiltInRegistries.ITEM.getKey(block.getItem()).toString());
        assertEquals(blue, CustomDyeObjectData.read(block));
    }

    private void use(Item item, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(pos, Direction.UP));
    }
}
