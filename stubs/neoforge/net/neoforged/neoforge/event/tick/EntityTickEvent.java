// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.tick.EntityTickEvent (plain, written from the mod's calls).
package net.neoforged.neoforge.event.tick;

public abstract class EntityTickEvent extends net.neoforged.neoforge.event.entity.EntityEvent {
    public static class Post extends net.neoforged.neoforge.event.tick.EntityTickEvent {
    }
}
