// Stand-in for Minecraft 1.21.1: net.minecraft.client.player.LocalPlayer (plain, written from the mod's calls).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, PlayerSkin skin) {
        super(level, skin);
    }
}
