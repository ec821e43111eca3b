// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.chunk.ChunkAccess (plain, written from the mod's calls).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;

    protected ChunkAccess(ChunkPos pos) {
        this.chunkPos = pos;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }
}
