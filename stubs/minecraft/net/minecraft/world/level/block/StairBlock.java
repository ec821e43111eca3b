// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.StairBlock (plain, written from the mod's calls).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class StairBlock extends Block {
    /**
     * baseState is ignored here; Minecraft keeps it and defers some behaviour to it.
     */
    public StairBlock(BlockState baseState, Properties properties) {
        super(properties);
    }
}
