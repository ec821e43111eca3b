// Stand-in for Minecraft 1.21.1: net.minecraft.core.Holder (plain, written from the mod's calls).
package net.minecraft.core;

public interface Holder<T> {
}
