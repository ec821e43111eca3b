// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.entity.player.PlayerEvent (plain, written from the mod's calls).
package net.neoforged.neoforge.event.entity.player;

public abstract class PlayerEvent extends net.neoforged.neoforge.event.entity.living.LivingEvent {
    public static class StartTracking extends net.neoforged.neoforge.event.entity.player.PlayerEvent {
    }
    public static class PlayerLoggedInEvent extends net.neoforged.neoforge.event.entity.player.PlayerEvent {
    }
    public static class PlayerLoggedOutEvent extends net.neoforged.neoforge.event.entity.player.PlayerEvent {
    }
}
