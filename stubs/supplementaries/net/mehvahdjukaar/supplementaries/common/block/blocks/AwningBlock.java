// Stand-in for Supplementaries (net.mehvahdjukaar.supplementaries): common.block.blocks.AwningBlock (plain, written from the mod's calls).
package net.mehvahdjukaar.supplementaries.common.block.blocks;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;

public class AwningBlock extends Block {
    private final DyeColor color;

    public AwningBlock(DyeColor color, Properties properties) {
        super(properties);
        this.color = color;
    }

    public DyeColor getColor() {
        return color;
    }
}
