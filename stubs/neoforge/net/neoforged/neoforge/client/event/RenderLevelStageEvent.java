// Stand-in for NeoForge 21.1: net.neoforged.neoforge.client.event.RenderLevelStageEvent (plain, written from the mod's calls).
package net.neoforged.neoforge.client.event;

public class RenderLevelStageEvent extends net.neoforged.bus.api.Event {
    public static class Stage {
    }
}
