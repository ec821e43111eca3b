// Stand-in for Amendments (net.mehvahdjukaar.amendments): common.block.CeilingBannerBlock (a banner hung under a ceiling; matched by its class name).
package net.mehvahdjukaar.amendments.common.block;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.AbstractBannerBlock;

public class CeilingBannerBlock extends AbstractBannerBlock {
    public CeilingBannerBlock(DyeColor color, Properties properties) {
        super(color, properties);
    }
}
