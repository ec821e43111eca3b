// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.level.ChunkEvent (plain, written from the mod's calls).
package net.neoforged.neoforge.event.level;

public abstract class ChunkEvent extends net.neoforged.bus.api.Event {
    public static class Load extends net.neoforged.neoforge.event.level.ChunkEvent {
    }
}
