// Stand-in for Minecraft 1.21.1: net.minecraft.core.HolderLookup (plain, written from the mod's calls).
package net.minecraft.core;

public interface HolderLookup<T> {
    public interface Provider {
    }
}
