// Stand-in for NeoForge 21.1: net.neoforged.neoforge.event.entity.living.LivingDropsEvent (plain, written from the mod's calls).
package net.neoforged.neoforge.event.entity.living;

public class LivingDropsEvent extends net.neoforged.neoforge.event.entity.living.LivingEvent implements net.neoforged.bus.api.ICancellableEvent {
}
