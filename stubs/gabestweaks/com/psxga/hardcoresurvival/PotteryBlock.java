// Stand-in for Gabe's Tweaks (com.psxga.hardcoresurvival): PotteryBlock (matched by its class name along the superclass chain).
package com.psxga.hardcoresurvival;

import net.minecraft.world.level.block.Block;

public class PotteryBlock extends Block {
    public PotteryBlock(Properties properties) {
        super(properties);
    }
}
