// Stand-in for NeoForge 21.1: net.neoforged.neoforge.client.event.ClientTickEvent (plain, written from the mod's calls).
package net.neoforged.neoforge.client.event;

public abstract class ClientTickEvent extends net.neoforged.bus.api.Event {
    public static class Post extends net.neoforged.neoforge.client.event.ClientTickEvent {
    }
}
