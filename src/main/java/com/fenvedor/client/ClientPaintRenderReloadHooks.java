/*
 * Registers a client resource reload listener on the mod event bus, so that
 * ClientPaintRenderCache.onResourceReload runs after every client resource reload.
 */
package com.fenvedor.client;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

@EventBusSubscriber(modid = "fenvedor", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ClientPaintRenderReloadHooks {
    private ClientPaintRenderReloadHooks() {
    }

    @SubscribeEvent
    public static void registerReloadListener(RegisterClientReloadListenersEvent event) {
        // The cast selects ResourceManagerReloadListener, whose one method receives the resource
        // manager; the lambda ignores it.
        event.registerReloadListener((ResourceManagerReloadListener) manager -> ClientPaintRenderCache.onResourceReload());
    }
}
