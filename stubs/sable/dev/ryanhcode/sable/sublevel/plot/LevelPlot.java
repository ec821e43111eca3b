// Stand-in for Sable (dev.ryanhcode.sable): sublevel.plot.LevelPlot (plain: the square of chunks around a centre block where a sub-level's blocks stand).
package dev.ryanhcode.sable.sublevel.plot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelPlot {
    private final BlockPos centerBlock;
    private final List<PlotChunkHolder> chunks = new ArrayList<>();

    public LevelPlot(Level level, BlockPos centerBlock, int chunkRadius) {
        this.centerBlock = centerBlock.immutable();
        ChunkPos center = new ChunkPos(centerBlock);
        for (int x = -chunkRadius; x <= chunkRadius; x++) {
            for (int z = -chunkRadius; z <= chunkRadius; z++) {
                chunks.add(new PlotChunkHolder(level, new ChunkPos(center.x + x, center.z + z)));
            }
        }
    }

    public List<PlotChunkHolder> getLoadedChunks() {
        return chunks;
    }

    public BlockPos getCenterBlock() {
        return centerBlock;
    }
}
