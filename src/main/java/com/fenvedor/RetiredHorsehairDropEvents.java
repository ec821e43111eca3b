/*
 * Removes every horsehair stack from each living entity's drops at lowest priority, so drops added
 * by earlier handlers are filtered too.
 */
package com.fenvedor;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

@EventBusSubscriber(modid = "fenvedor")
public final class RetiredHorsehairDropEvents {
    private RetiredHorsehairDropEvents() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void removeHorsehairDrops(LivingDropsEvent event) {
        Item horsehair = FenveDor.HORSEHAIR.get();
        // Matching is by item alone, so stacks of any count or data are removed.
        event.getDrops().removeIf(drop -> drop.getItem().is(horsehair));
    }
}
