/*
 * Checks the name that Jade's tooltip gives to a looked-at block of the mod's wool as it is
 * painted. Unpainted, the name is the wool's own. One red brush stroke gives a red name, and a
 * second stroke of blue elsewhere on the face leaves two colours, which brings back the wool's
 * name.
 */
package com.fenvedor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import snownee.jade.Jade;
import snownee.jade.api.JadeIds;

/**
 * J29: Jade's tooltip of a looked-at painted block names its exact paint colour; unpainted or mixed paint keeps the block's name.
 */
class JadePluginTest {
    @Test
    void lookedAtPaintedBlockShowsItsPaintColourName() {
        Game game = new Game();
        BlockPos pos = new BlockPos(2900, 64, 2900);
        Block wool = BuiltInRegistries.BLOCK.get(FenveDor.id("dark_blue_wool"));
        game.level.setBlock(pos, wool.defaultBlockState(), Block.UPDATE_ALL);
        ServerPlayer player = game.join(2900.5, 64, 2903.5);
        // Aims at the centre of the block's south face, which the player stands in front of.
        game.lookAt(player, Vec3.atCenterOf(pos).add(0, 0, 0.5));
        // The tooltip is read only after a tick.
        game.tick();
        assertEquals(new ItemStack(wool).getHoverName(), Jade.tooltip(game.level).get(JadeIds.CORE_OBJECT_NAME));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BRUSH));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.RED_DYE));
        game.useKey();
        assertEquals("Red Wool", Jade.tooltip(game.level).get(JadeIds.CORE_OBJECT_NAME).getString());
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.BLUE_DYE));
        // Shifting 0.4 in x paints a second spot on the same face with the blue dye.
        game.lookAt(player, Vec3.atCenterOf(pos).add(0.4, 0, 0.5));
        game.useKey();
        assertEquals(new ItemStack(wool).getHoverName(), Jade.tooltip(game.level).get(JadeIds.CORE_OBJECT_NAME), "two colours have no one name");
    }
}
