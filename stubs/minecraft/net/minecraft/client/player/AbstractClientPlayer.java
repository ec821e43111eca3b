// Stand-in for Minecraft 1.21.1: net.minecraft.client.player.AbstractClientPlayer (plain, written from the mod's calls).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    private final PlayerSkin skin;

    protected AbstractClientPlayer(ClientLevel level, PlayerSkin skin) {
        super(level);
        this.skin = skin;
    }

    /**
     * The skin is fixed at construction here; Minecraft looks it up from player info.
     */
    public PlayerSkin getSkin() {
        return skin;
    }
}
