// Stand-in for Supplementaries (net.mehvahdjukaar.supplementaries): common.items.FlagItem, the item of a flag block (matched by class name in the mod).
package net.mehvahdjukaar.supplementaries.common.items;

import net.mehvahdjukaar.supplementaries.common.block.blocks.FlagBlock;
import net.minecraft.world.item.BlockItem;

public class FlagItem extends BlockItem {
    public FlagItem(FlagBlock block, Properties properties) {
        super(block, properties);
    }

    public FlagBlock getFlag() {
        return (FlagBlock) getBlock();
    }
}
