// Stand-in for Minecraft 1.21.1: net.minecraft.server.level.ServerChunkCache (plain: every chunk of the level is loaded; clients share the level, so nothing is sent).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public LevelChunk getChunkNow(int x, int z) {
        return level.getChunk(x, z);
    }

    /**
     * Does nothing; Minecraft queues the change for nearby clients.
     */
    public void blockChanged(BlockPos pos) {
    }
}
