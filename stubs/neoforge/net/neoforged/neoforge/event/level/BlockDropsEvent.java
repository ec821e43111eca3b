// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.level.BlockDropsEvent (plain, written from the mod's calls).
package net.neoforged.neoforge.event.level;

public class BlockDropsEvent extends net.neoforged.neoforge.event.level.BlockEvent implements net.neoforged.bus.api.ICancellableEvent {
}
