// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.tick.PlayerTickEvent (plain, written from the mod's calls).
package net.neoforged.neoforge.event.tick;

public abstract class PlayerTickEvent extends net.neoforged.neoforge.event.entity.player.PlayerEvent {
    public static class Post extends net.neoforged.neoforge.event.tick.PlayerTickEvent {
    }
}
