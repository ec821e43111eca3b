// Stand-in for Minecraft 1.21.1: net.minecraft.server.players.PlayerList (plain: finds a player among those in the server's levels).
package net.minecraft.server.players;

import java.util.Collection;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final Collection<ServerLevel> levels;

    public PlayerList(Collection<ServerLevel> levels) {
        this.levels = levels;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerLevel level : levels) {
            for (ServerPlayer player : level.players()) {
                if (player.getUUID().equals(id)) return player;
            }
        }
        return null;
    }
}
