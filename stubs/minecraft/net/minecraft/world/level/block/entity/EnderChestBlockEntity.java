// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.entity.EnderChestBlockEntity (plain: no one opens it here, so the lid stays shut).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class EnderChestBlockEntity extends BlockEntity implements LidBlockEntity {
    public EnderChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.ENDER_CHEST, pos, state);
    }

    public float getOpenNess(float partialTick) {
        // Always shut, unlike the game.
        return 0;
    }
}
