// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.tick.LevelTickEvent (plain, written from the mod's calls).
package net.neoforged.neoforge.event.tick;

public abstract class LevelTickEvent extends net.neoforged.bus.api.Event {
    public static class Post extends net.neoforged.neoforge.event.tick.LevelTickEvent {
    }
}
