// Stand-in for NeoForge 21.1: net.neoforged.neoforge.client.event.RenderArmEvent (plain, written from the mod's calls).
package net.neoforged.neoforge.client.event;

public class RenderArmEvent extends net.neoforged.bus.api.Event implements net.neoforged.bus.api.ICancellableEvent {
}
