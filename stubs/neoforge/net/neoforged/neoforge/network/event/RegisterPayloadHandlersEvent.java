// Stand-in for NeoForge 21.1: net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent (plain, written from the mod's calls).
package net.neoforged.neoforge.network.event;

public class RegisterPayloadHandlersEvent extends net.neoforged.bus.api.Event {
}
