// Stand-in for Minecraft 1.21.1: net.minecraft.network.codec.StreamCodec (plain, written from the mod's calls).
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
}
