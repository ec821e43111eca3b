// Stand-in for Minecraft 1.21.1: net.minecraft.server.packs.resources.PreparableReloadListener (plain, written from the mod's calls).
package net.minecraft.server.packs.resources;

/**
 * No methods in this stub; Minecraft's declares reload.
 */
public interface PreparableReloadListener {
}
