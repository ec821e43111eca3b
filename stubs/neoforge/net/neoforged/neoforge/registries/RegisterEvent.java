// Stand-in for NeoForge 21.1: net.neoforged.neoforge.registries.RegisterEvent (plain, written from the mod's calls).
package net.neoforged.neoforge.registries;

public class RegisterEvent extends net.neoforged.bus.api.Event {
}
