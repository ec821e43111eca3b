// Stand-in for Minecraft 1.21.1: net.minecraft.server.packs.resources.ResourceManagerReloadListener (plain, written from the mod's calls).
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager manager);
}
