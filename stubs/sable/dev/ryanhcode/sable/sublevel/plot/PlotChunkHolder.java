// Stand-in for Sable (dev.ryanhcode.sable): sublevel.plot.PlotChunkHolder (plain: a plot chunk and the box of its non-air blocks, X and Z within the chunk, Y absolute).
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class PlotChunkHolder {
    private final Level level;
    private final ChunkPos pos;

    public PlotChunkHolder(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public BoundingBox3i getBoundingBox() {
        int[] box = {16, Integer.MAX_VALUE, 16, -1, Integer.MIN_VALUE, -1};
        int minY = level.getMinBuildHeight();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = minY; y < minY + level.getHeight(); y++) {
                    if (level.getBlockState(new BlockPos(pos.getMinBlockX() + x, y, pos.getMinBlockZ() + z)).isAir()) continue;
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.min(box[2], z);
                    box[3] = Math.max(box[3], x);
                    box[4] = Math.max(box[4], y);
                    box[5] = Math.max(box[5], z);
                }
            }
        }
        return box[3] < 0 ? BoundingBox3i.EMPTY : new BoundingBox3i(box[0], box[1], box[2], box[3], box[4], box[5]);
    }
}
