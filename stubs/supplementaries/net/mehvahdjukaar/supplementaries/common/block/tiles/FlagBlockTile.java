// Stand-in for Supplementaries (net.mehvahdjukaar.supplementaries): common.block.tiles.FlagBlockTile (plain, written from the mod's calls).
package net.mehvahdjukaar.supplementaries.common.block.tiles;

import java.util.Set;

import net.mehvahdjukaar.supplementaries.Supplementaries;
import net.mehvahdjukaar.supplementaries.common.block.blocks.FlagBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class FlagBlockTile extends BlockEntity {
    public static final BlockEntityType<FlagBlockTile> TYPE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath(Supplementaries.MOD_ID, "flag"), new BlockEntityType<>(FlagBlockTile::new, Set.of(), null));

    public FlagBlockTile(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    public DyeColor getColor() {
        return getBlockState().getBlock() instanceof FlagBlock flag ? flag.getColor() : DyeColor.WHITE;
    }

    public BannerPatternLayers getPatterns() {
        return components().getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY);
    }
}
