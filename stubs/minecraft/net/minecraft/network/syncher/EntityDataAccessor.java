// Stand-in for Minecraft 1.21.1: net.minecraft.network.syncher.EntityDataAccessor (plain, written from the mod's calls).
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
