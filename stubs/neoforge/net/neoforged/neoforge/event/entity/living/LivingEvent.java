// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.entity.living.LivingEvent (plain, written from the mod's calls).
package net.neoforged.neoforge.event.entity.living;

public abstract class LivingEvent extends net.neoforged.neoforge.event.entity.EntityEvent {
}
