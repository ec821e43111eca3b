// Stand-in for NeoForge 21.1: net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent (plain, written from the mod's calls).
package net.neoforged.neoforge.client.event;

public abstract class ClientPlayerNetworkEvent extends net.neoforged.bus.api.Event {
    public static class LoggingIn extends net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent {
    }
    public static class LoggingOut extends net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent {
    }
}
