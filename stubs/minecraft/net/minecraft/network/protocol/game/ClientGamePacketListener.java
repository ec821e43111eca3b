// Stand-in for Minecraft 1.21.1: net.minecraft.network.protocol.game.ClientGamePacketListener (plain, written from the mod's calls).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener extends net.minecraft.network.PacketListener {
}
