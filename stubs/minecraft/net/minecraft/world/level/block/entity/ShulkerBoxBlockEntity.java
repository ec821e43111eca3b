// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity (plain: no one opens it here, so the lid stays shut).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ShulkerBoxBlockEntity extends BlockEntity implements LidBlockEntity {
    public ShulkerBoxBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.SHULKER_BOX, pos, state);
    }

    public boolean isClosed() {
        return getProgress(1) == 0;
    }

    public float getProgress(float partialTick) {
        // Always 0, unlike the game's animated lid.
        return 0;
    }

    public float getOpenNess(float partialTick) {
        return getProgress(partialTick);
    }
}
