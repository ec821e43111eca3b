// Stand-in for NeoForge 21.1: net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent (plain, written from the mod's calls).
package net.neoforged.neoforge.client.event;

public class RegisterKeyMappingsEvent extends net.neoforged.bus.api.Event {
}
