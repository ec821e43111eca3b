// Stand-in for NeoForge 21.1: net.neoforged.neoforge.client.event.InputEvent (plain, written from the mod's calls).
package net.neoforged.neoforge.client.event;

public abstract class InputEvent extends net.neoforged.bus.api.Event {
    public static class Key extends net.neoforged.neoforge.client.event.InputEvent {
    }
    public static abstract class MouseButton extends net.neoforged.neoforge.client.event.InputEvent {
        public static class Pre extends net.neoforged.neoforge.client.event.InputEvent.MouseButton implements net.neoforged.bus.api.ICancellableEvent {
        }
    }
    public static class InteractionKeyMappingTriggered extends net.neoforged.neoforge.client.event.InputEvent implements net.neoforged.bus.api.ICancellableEvent {
    }
}
