// Stand-in for NeoForge 21.1: net.neoforged.bus.api.IEventBus (plain, written from the mod's calls).
package net.neoforged.bus.api;

public interface IEventBus {
}
