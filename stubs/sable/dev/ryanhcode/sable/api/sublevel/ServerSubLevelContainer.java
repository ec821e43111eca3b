// Stand-in for Sable (dev.ryanhcode.sable): api.sublevel.ServerSubLevelContainer (a server level's sub-level container).
package dev.ryanhcode.sable.api.sublevel;

import net.minecraft.server.level.ServerLevel;

public class ServerSubLevelContainer extends SubLevelContainer {
    public ServerSubLevelContainer(ServerLevel level) {
        super(level);
    }
}
