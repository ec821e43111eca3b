// Stand-in for NeoForge 21.1: net.neoforged.neoforge.common.NeoForge (plain, written from the mod's calls).
package net.neoforged.neoforge.common;

import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    public static final IEventBus EVENT_BUS = new EventBus();
}
