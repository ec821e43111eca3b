// Stand-in for Minecraft 1.21.1: net.minecraft.server.packs.resources.ReloadableResourceManager (plain: keeps its reload listeners).
package net.minecraft.server.packs.resources;

import java.util.ArrayList;
import java.util.List;

public class ReloadableResourceManager implements ResourceManager {
    public final List<PreparableReloadListener> listeners = new ArrayList<>();

    public void registerReloadListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }
}
