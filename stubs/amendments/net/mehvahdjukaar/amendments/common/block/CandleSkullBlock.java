// Stand-in for Amendments (net.mehvahdjukaar.amendments): common.block.CandleSkullBlock (a skull with a candle, held by its tile).
package net.mehvahdjukaar.amendments.common.block;

import net.mehvahdjukaar.amendments.common.tile.CandleSkullBlockTile;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class CandleSkullBlock extends Block implements EntityBlock {
    public CandleSkullBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CandleSkullBlockTile(pos, state);
    }
}
