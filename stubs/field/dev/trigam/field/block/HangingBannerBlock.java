// Stand-in for Field (dev.trigam.field): block.HangingBannerBlock, a banner hung free from a bar (plain, written from the mod's calls).
package dev.trigam.field.block;

import dev.trigam.field.block.entity.HangingBannerBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class HangingBannerBlock extends AbstractBannerBlock {
    public HangingBannerBlock(DyeColor color, Properties properties) {
        super(color, properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HangingBannerBlockEntity(pos, state);
    }
}
