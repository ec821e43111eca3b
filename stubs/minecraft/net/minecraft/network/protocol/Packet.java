// Stand-in for Minecraft 1.21.1: net.minecraft.network.protocol.Packet (plain, written from the mod's calls).
package net.minecraft.network.protocol;

public interface Packet<T extends net.minecraft.network.PacketListener> {
}
