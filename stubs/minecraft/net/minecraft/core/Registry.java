// Stand-in for Minecraft 1.21.1: net.minecraft.core.Registry (plain, written from the mod's calls).
package net.minecraft.core;

public interface Registry<T> extends Iterable<T> {
}
