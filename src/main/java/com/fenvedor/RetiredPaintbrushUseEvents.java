/*
 * Cancels a player's specific interaction with an entity when the held item is either paintbrush,
 * setting PASS as the result. Running at highest priority lets the cancel happen before other
 * handlers see the event.
 */
package com.fenvedor;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "fenvedor")
public final class RetiredPaintbrushUseEvents {
    private RetiredPaintbrushUseEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void blockRetiredPaintbrushEntityUse(PlayerInteractEvent.EntityInteractSpecific event) {
        Item item = event.getItemStack().getItem();
        // Any other held item leaves the event untouched.
        if (item != FenveDor.PAINTBRUSH.get() && item != FenveDor.LARGE_PAINTBRUSH.get()) {
            return;
        }

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.PASS);
    }
}
