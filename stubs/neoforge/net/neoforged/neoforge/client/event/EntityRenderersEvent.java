// Stand-in for NeoForge 21.1: net.neoforged.neoforge.client.event.EntityRenderersEvent (plain, written from the mod's calls).
package net.neoforged.neoforge.client.event;

public abstract class EntityRenderersEvent extends net.neoforged.bus.api.Event {
    public static class RegisterRenderers extends net.neoforged.neoforge.client.event.EntityRenderersEvent {
    }
    public static class AddLayers extends net.neoforged.neoforge.client.event.EntityRenderersEvent {
    }
}
