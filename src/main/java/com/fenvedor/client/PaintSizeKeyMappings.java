/*
 * Registers the paint-size cycling key mapping, defined in FenveDorClient, during client
 * key-mapping registration on the mod event bus.
 */
package com.fenvedor.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

@EventBusSubscriber(modid = "fenvedor", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class PaintSizeKeyMappings {
    private PaintSizeKeyMappings() {
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(FenveDorClient.CYCLE_PAINT_SIZE_KEY);
    }
}
