// Stand-in for NeoForge 21.1: net.neoforged.bus.api.Event (plain, written from the mod's calls).
package net.neoforged.bus.api;

public abstract class Event {
    boolean canceled;
}
