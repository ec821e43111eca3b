// Stand-in for NeoForge 21.1: net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent (plain: collects the mappings into the given list).
package net.neoforged.neoforge.client.event;

import java.util.List;
import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> keyMappings;

    public RegisterKeyMappingsEvent(List<KeyMapping> keyMappings) {
        this.keyMappings = keyMappings;
    }

    /**
     * Only appends to the list; NeoForge adds the key to the game options' key mappings.
     */
    public void register(KeyMapping key) {
        keyMappings.add(key);
    }
}
