// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.entity.EntityEvent (plain, written from the mod's calls).
package net.neoforged.neoforge.event.entity;

public abstract class EntityEvent extends net.neoforged.bus.api.Event {
}
