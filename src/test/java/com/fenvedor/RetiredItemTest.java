/*
 * Checks that two retired items no longer do anything: a horse killed in a test world drops no
 * horsehair item, and neither paintbrush, held in the main hand with red dye in the off hand by a
 * sneaking player, acts on a boat. The boat ends the test with no painted faces.
 */
package com.fenvedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/**
 * J28: retired items. A dead horse drops no horsehair and the mod's paintbrushes do nothing to entities (the
 * creative tabs are checked in LoadingTest).
 */
class RetiredItemTest {
    @Test
    void horsesDropNoHorsehairAndPaintbrushesLeaveEntitiesAlone() {
        Game game = new Game();
        Horse horse = game.spawn(new Horse(EntityType.HORSE, game.level));
        horse.moveTo(4.5, 1, 4.5, 0.0F, 0.0F);
        game.kill(horse);
        // The search box is the horse's block grown by 2 on every side: block (4, 1, 4) becomes a
        // 5-block cube from 2 to 7 on each axis. So a dropped item that lands near the horse is
        // still caught.
        assertTrue(game.level.getEntities(null, new AABB(horse.blockPosition()).inflate(2),
                entity -> entity instanceof ItemEntity item && item.getItem().is(FenveDor.HORSEHAIR.get())).isEmpty());
        ServerPlayer player = game.join(0.5, 1, 0.5);
        player.setShiftKeyDown(true);
        Boat boat = game.spawn(new Boat(EntityType.BOAT, game.level));
        boat.moveTo(2.5, 1, 0.5, 0.0F, 0.0F);
        // Both brushes get the same setup so that neither one can pass just because the other did.
        // The dye stack is replaced on each pass so the second brush is not left without dye.
        for (Item brush : List.of(FenveDor.PAINTBRUSH.get(), FenveDor.LARGE_PAINTBRUSH.get())) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(brush));
            player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.RED_DYE));
            // The aimed point is 0.3 up from the boat's position and 0.5 toward negative z, on its
            // near side. PASS means the mod left the interaction unhandled.
            assertEquals(InteractionResult.PASS, game.interactEntity(player, InteractionHand.MAIN_HAND, boat, boat.position().add(0, 0.3, -0.5)));
        }
        // Checked after both brushes, so a face painted by either one fails the test.
        assertTrue(EntityPaintData.copyFaces(boat).isEmpty());
    }
}
