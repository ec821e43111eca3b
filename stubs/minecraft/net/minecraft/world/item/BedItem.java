// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.BedItem (plain, written from the mod's calls).
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BedItem extends BlockItem {
    public BedItem(Block block, Properties properties) {
        super(block, properties);
    }
}
