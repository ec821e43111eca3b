// Stand-in for Minecraft 1.21.1: net.minecraft.client.multiplayer.ClientLevel (plain: the client's view over the same storage as a server level).
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(Level sharedWith) {
        super(sharedWith, true);
    }
}
