// Stand-in for NeoForge 21.1: net.neoforged.bus.api.SubscribeEvent (plain, written from the mod's calls).
package net.neoforged.bus.api;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface SubscribeEvent {
}
