// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.StainedGlassPaneBlock (plain, written from the mod's calls).
package net.minecraft.world.level.block;

import net.minecraft.world.item.DyeColor;

public class StainedGlassPaneBlock extends IronBarsBlock {
    /**
     * The color is ignored here; Minecraft keeps it for beacon beams.
     */
    public StainedGlassPaneBlock(DyeColor color, Properties properties) {
        super(properties);
    }
}
