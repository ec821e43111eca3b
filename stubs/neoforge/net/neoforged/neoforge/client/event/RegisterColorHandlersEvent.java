// Stand-in for NeoForge 21.1: net.neoforged.neoforge.client.event.RegisterColorHandlersEvent (plain, written from the mod's calls).
package net.neoforged.neoforge.client.event;

public abstract class RegisterColorHandlersEvent extends net.neoforged.bus.api.Event {
    public static class Item extends net.neoforged.neoforge.client.event.RegisterColorHandlersEvent {
    }
    public static class Block extends net.neoforged.neoforge.client.event.RegisterColorHandlersEvent {
    }
}
