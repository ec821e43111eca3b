// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.level.BlockEvent (plain, written from the mod's calls).
package net.neoforged.neoforge.event.level;

public abstract class BlockEvent extends net.neoforged.bus.api.Event {
    public static class BreakEvent extends net.neoforged.neoforge.event.level.BlockEvent implements net.neoforged.bus.api.ICancellableEvent {
    }
    public static class EntityPlaceEvent extends net.neoforged.neoforge.event.level.BlockEvent implements net.neoforged.bus.api.ICancellableEvent {
    }
    public static class FluidPlaceBlockEvent extends net.neoforged.neoforge.event.level.BlockEvent implements net.neoforged.bus.api.ICancellableEvent {
    }
}
