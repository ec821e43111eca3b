// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.ChestBlock (plain, written from the mod's calls).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Single chests only, since there is no TYPE property.
 */
public class ChestBlock extends AbstractChestBlock<ChestBlockEntity> {
    public ChestBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }
}
