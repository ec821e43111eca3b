// Stand-in for Minecraft 1.21.1: net.minecraft.network.PacketListener (plain, written from the mod's calls).
package net.minecraft.network;

public interface PacketListener {
}
