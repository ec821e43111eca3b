// Stand-in for Minecraft 1.21.1: net.minecraft.server.network.ServerGamePacketListenerImpl (plain; keeps the packets sent to the player).
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    public final List<Packet<?>> sent = new ArrayList<>();

    /**
     * Only records the packet; Minecraft sends it to the client.
     */
    public void send(Packet<?> packet) {
        sent.add(packet);
    }
}
