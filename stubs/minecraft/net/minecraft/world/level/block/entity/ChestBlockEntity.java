// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.entity.ChestBlockEntity (plain: no one opens it here, so the lid stays shut).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BlockEntity implements LidBlockEntity {
    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.CHEST, pos, state);
    }

    public float getOpenNess(float partialTick) {
        // Always shut, unlike the game.
        return 0;
    }
}
