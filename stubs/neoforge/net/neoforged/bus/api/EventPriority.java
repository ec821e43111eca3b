// Stand-in for NeoForge 21.1: net.neoforged.bus.api.EventPriority (plain, written from the mod's calls).
package net.neoforged.bus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
