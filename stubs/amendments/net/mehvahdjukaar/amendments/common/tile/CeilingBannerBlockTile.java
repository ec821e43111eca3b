// Stand-in for Amendments (net.mehvahdjukaar.amendments): common.tile.CeilingBannerBlockTile, a banner block entity of the ceiling banner's own type (plain).
package net.mehvahdjukaar.amendments.common.tile;

import net.mehvahdjukaar.amendments.reg.ModRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class CeilingBannerBlockTile extends BannerBlockEntity {
    public CeilingBannerBlockTile(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    @Override
    public BlockEntityType<?> getType() {
        return ModRegistry.CEILING_BANNER_TILE;
    }
}
