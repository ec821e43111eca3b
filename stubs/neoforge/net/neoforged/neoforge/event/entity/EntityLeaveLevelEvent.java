// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent (plain, written from the mod's calls).
package net.neoforged.neoforge.event.entity;

public class EntityLeaveLevelEvent extends net.neoforged.neoforge.event.entity.EntityEvent {
}
