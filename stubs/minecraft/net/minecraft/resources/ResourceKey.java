// Stand-in for Minecraft 1.21.1: net.minecraft.resources.ResourceKey (plain, written from the mod's calls).
package net.minecraft.resources;

public class ResourceKey<T> {
}
