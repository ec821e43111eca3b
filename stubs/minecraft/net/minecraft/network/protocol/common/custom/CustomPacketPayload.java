// Stand-in for Minecraft 1.21.1: net.minecraft.network.protocol.common.custom.CustomPacketPayload (plain, written from the mod's calls).
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
    public static class Type<T extends net.minecraft.network.protocol.common.custom.CustomPacketPayload> {
    }
}
