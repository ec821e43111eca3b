// Stand-in for Field (dev.trigam.field): block.entity.HangingBannerBlockEntity, a banner block entity of Field's own type (plain, written from the mod's calls).
package dev.trigam.field.block.entity;

import dev.trigam.field.Field;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class HangingBannerBlockEntity extends BannerBlockEntity {
    public HangingBannerBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    @Override
    public BlockEntityType<?> getType() {
        return Field.HANGING_BANNER;
    }
}
