// Stand-in for Minecraft 1.21.1: net.minecraft.network.RegistryFriendlyByteBuf (plain, written from the mod's calls).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
