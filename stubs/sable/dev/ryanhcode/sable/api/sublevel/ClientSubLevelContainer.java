// Stand-in for Sable (dev.ryanhcode.sable): api.sublevel.ClientSubLevelContainer (a client level's sub-level container).
package dev.ryanhcode.sable.api.sublevel;

import net.minecraft.client.multiplayer.ClientLevel;

public class ClientSubLevelContainer extends SubLevelContainer {
    public ClientSubLevelContainer(ClientLevel level) {
        super(level);
    }
}
