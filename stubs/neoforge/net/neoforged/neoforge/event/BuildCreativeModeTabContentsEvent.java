// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent (plain, written from the mod's calls).
package net.neoforged.neoforge.event;

public class BuildCreativeModeTabContentsEvent extends net.neoforged.bus.api.Event {
}
