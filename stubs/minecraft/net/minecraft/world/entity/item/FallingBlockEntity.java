// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.item.FallingBlockEntity (plain, written from the mod's calls).
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Fallable;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.SAND.defaultBlockState();
    private BlockPos startPos = BlockPos.ZERO;
    public CompoundTag blockData;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        entity.blockState = state;
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        entity.startPos = pos;
        // Leaves air behind, whereas Minecraft leaves the block's fluid, so a waterlogged block
        // leaves water.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        level.addFreshEntity(entity);
        return entity;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        if (!isNoGravity()) {
            setDeltaMovement(getDeltaMovement().add(0.0, -0.04, 0.0));
        }
        double y = getY() + getDeltaMovement().y;
        for (BlockPos pos = blockPosition().below(); pos.getY() >= Math.floor(y); pos = pos.below()) {
            BlockState landedOn = level().getBlockState(pos);
            if (!landedOn.canBeReplaced()) {
                land(pos.above(), landedOn);
                return;
            }
        }
        setPos(getX(), y, getZ());
    }

    /**
     * A failed placement just removes the entity here; Minecraft can drop the block as an item
     * instead.
     */
    private void land(BlockPos pos, BlockState landedOn) {
        discard();
        if (level().setBlock(pos, blockState, Block.UPDATE_ALL) && blockState.getBlock() instanceof Fallable fallable) {
            fallable.onLand(level(), pos, blockState, landedOn, this);
        }
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public BlockPos getStartPos() {
        return startPos;
    }
}
