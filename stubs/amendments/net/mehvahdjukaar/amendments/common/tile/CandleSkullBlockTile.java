// Stand-in for Amendments (net.mehvahdjukaar.amendments): common.tile.CandleSkullBlockTile (plain: the candle state on the skull, a plain candle at first).
package net.mehvahdjukaar.amendments.common.tile;

import net.mehvahdjukaar.amendments.reg.ModRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class CandleSkullBlockTile extends BlockEntity {
    private BlockState candle = Blocks.CANDLE.defaultBlockState();

    public CandleSkullBlockTile(BlockPos pos, BlockState state) {
        super(ModRegistry.SKULL_CANDLE_TILE, pos, state);
    }

    public BlockState getCandle() {
        return candle;
    }

    public void setCandle(BlockState candle) {
        this.candle = candle;
    }
}
