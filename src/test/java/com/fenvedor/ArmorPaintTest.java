/*
 * Plays brush painting of armour worn by an armour stand through a simulated game. The player
 * holds a brush with dye in the off hand, aims at the stand and presses use. The test then checks
 * whether the paint went to the item or to the entity. The second test checks that the hit is
 * found on the helmet turned with the wearer's head.
 */
package com.fenvedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * J20: the brush paints armour worn by an armour stand; wool used on the stand clears it.
 */
class ArmorPaintTest {
    @Test
    void brushPaintsWornArmourAndWoolOnTheStandClearsIt() {
        Game game = new Game();
        ServerPlayer player = game.join(0.5, 64, 0.5);
        // The stand is two blocks in front of the player and faces the player.
        ArmorStand stand = stand(game, EquipmentSlot.CHEST, Items.LEATHER_CHESTPLATE, 0.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BRUSH));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.RED_DYE));
        // At chest height, 0.2 in front of the stand's centre on the player's side, so the ray
        // meets the chestplate's front.
        game.lookAt(player, new Vec3(0.5, 65.1, 2.3));
        game.useKey();
        Map<EntityPaintKey, int[]> faces = ArmorPaintData.copyFaces(stand.getItemBySlot(EquipmentSlot.CHEST));
        assertEquals(1, faces.size());
        // The stand faces north, so the side facing the player is the NORTH face.
        assertEquals(Direction.NORTH, faces.keySet().iterator().next().face());
        assertTrue(EntityPaintData.copyFaces(stand).isEmpty(), "the armour is painted, not the stand");

        // Dye is still in the off hand, so this checks that wool clears the paint rather than the
        // brush painting again.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WHITE_WOOL));
        game.useKey();
        assertTrue(ArmorPaintData.copyFaces(stand.getItemBySlot(EquipmentSlot.CHEST)).isEmpty());
    }

    @Test
    void theHitFollowsTheWearersPoseNotTheArmourModelsLastOne() {
        Game game = new Game();
        // In line with a corner of the helmet turned 60 degrees: 0.38 off the middle, outside the helmet's unturned width (0.31).
        ServerPlayer player = game.join(0.88, 64, 0.5);
        ArmorStand stand = stand(game, EquipmentSlot.HEAD, Items.LEATHER_HELMET, 60.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BRUSH));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.RED_DYE));
        // Straight ahead along z at head height, keeping x at 0.88, so the ray passes only the
        // turned helmet's corner.
        game.lookAt(player, new Vec3(0.88, 65.75, 2.5));
        game.useKey();
        // One painted face shows the hit was tested against the helmet as turned with the head.
        assertEquals(1, ArmorPaintData.copyFaces(stand.getItemBySlot(EquipmentSlot.HEAD)).size());
    }

    // A stand at (0.5, 64, 2.5) facing the player at the origin (north), wearing the item, its head turned by headTurn degrees.
    private static ArmorStand stand(Game game, EquipmentSlot slot, Item item, float headTurn) {
        ArmorStand stand = new ArmorStand(EntityType.ARMOR_STAND, game.level);
        // A yaw of 180 turns the stand to face north, toward the player.
        stand.moveTo(0.5, 64, 2.5, 180.0F, 0.0F);
        stand.yBodyRot = stand.yBodyRotO = 180.0F;
        // The previous-tick values are set as well, so anything that interpolates between the two
        // rotations sees the same angle.
        stand.yHeadRot = stand.yHeadRotO = 180.0F + headTurn;
        stand.setItemSlot(slot, new ItemStack(item));
        return game.spawn(stand);
    }
}
