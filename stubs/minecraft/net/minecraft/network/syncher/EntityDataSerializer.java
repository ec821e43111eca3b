// Stand-in for Minecraft 1.21.1: net.minecraft.network.syncher.EntityDataSerializer (plain, written from the mod's calls).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
