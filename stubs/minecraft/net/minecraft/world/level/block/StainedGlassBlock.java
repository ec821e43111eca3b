// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.StainedGlassBlock (plain, written from the mod's calls).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockState;

public class StainedGlassBlock extends Block {
    public StainedGlassBlock(DyeColor color, Properties properties) {
        // Drops the color, which the game's block keeps for getColor.
        super(properties);
    }

    @Override
    protected boolean skipRendering(BlockState state, BlockState neighbor, Direction side) {
        return neighbor.is(this);
    }
}
