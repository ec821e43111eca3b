// Stand-in for Jade (snownee.jade.api): BlockAccessor, the looked-at block with the data its server providers wrote (plain, written from the mod's calls).
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BlockAccessor {
    private final Level level;
    private final BlockPos position;
    private final CompoundTag serverData;

    public BlockAccessor(Level level, BlockPos position, CompoundTag serverData) {
        this.level = level;
        this.position = position;
        this.serverData = serverData;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPosition() {
        return position;
    }

    public BlockState getBlockState() {
        return level.getBlockState(position);
    }

    public BlockEntity getBlockEntity() {
        return level.getBlockEntity(position);
    }

    public CompoundTag getServerData() {
        return serverData;
    }
}
