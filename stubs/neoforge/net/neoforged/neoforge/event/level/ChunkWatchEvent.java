// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.level.ChunkWatchEvent (plain, written from the mod's calls).
package net.neoforged.neoforge.event.level;

public abstract class ChunkWatchEvent extends net.neoforged.bus.api.Event {
    public static class Sent extends net.neoforged.neoforge.event.level.ChunkWatchEvent {
    }
    public static class UnWatch extends net.neoforged.neoforge.event.level.ChunkWatchEvent {
    }
}
