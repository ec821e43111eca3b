// Stand-in for Minecraft 1.21.1: net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket (plain, written from the mod's calls).
package net.minecraft.network.protocol.game;

public class ClientboundBlockEntityDataPacket implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> {
}
