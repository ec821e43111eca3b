// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.entity.EntityJoinLevelEvent (plain, written from the mod's calls).
package net.neoforged.neoforge.event.entity;

public class EntityJoinLevelEvent extends net.neoforged.neoforge.event.entity.EntityEvent implements net.neoforged.bus.api.ICancellableEvent {
}
