// Stand-in for Amendments (net.mehvahdjukaar.amendments): common.block.CeilingBannerBlock (a banner hung under a ceiling; matched by its class name).
package net.mehvahdjukaar.amendments.common.block;

import net.mehvahdjukaar.amendments.common.tile.CeilingBannerBlockTile;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class CeilingBannerBlock extends AbstractBannerBlock {
    public CeilingBannerBlock(DyeColor color, Properties properties) {
        super(color, properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CeilingBannerBlockTile(pos, state);
    }
}
