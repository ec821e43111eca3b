// Stand-in for Supplementaries Squared (net.mehvahdjukaar.suppsquared): common.PlaqueBlockTile (plain: one text holder of lines and a waxed flag).
package net.mehvahdjukaar.suppsquared.common;

import net.mehvahdjukaar.supplementaries.common.block.TextHolder;
import net.mehvahdjukaar.suppsquared.SuppSquared;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class PlaqueBlockTile extends BlockEntity {
    private final TextHolder textHolder = new TextHolder(2);
    private boolean waxed;

    public PlaqueBlockTile(BlockPos pos, BlockState state) {
        super(SuppSquared.PLAQUE_TILE, pos, state);
    }

    public boolean isWaxed() {
        return waxed;
    }

    public void setWaxed(boolean waxed) {
        this.waxed = waxed;
    }

    public TextHolder getTextHolder(int index) {
        return textHolder;
    }
}
