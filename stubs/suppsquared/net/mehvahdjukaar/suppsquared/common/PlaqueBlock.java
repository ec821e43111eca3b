// Stand-in for Supplementaries Squared (net.mehvahdjukaar.suppsquared): common.PlaqueBlock (the block that holds a plaque tile).
package net.mehvahdjukaar.suppsquared.common;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class PlaqueBlock extends Block implements EntityBlock {
    public PlaqueBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PlaqueBlockTile(pos, state);
    }
}
