// Stand-in for Minecraft 1.21.1: net.minecraft.server.level.ServerPlayer (plain, written from the mod's calls).
package net.minecraft.server.level;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /**
     * Created along with the player, unlike Minecraft, where the server sets this field when a
     * connection is made for the player.
     */
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }
}
