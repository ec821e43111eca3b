// Stand-in for Gabe's Tweaks (com.psxga.hardcoresurvival): ChewedLogBlock (matched by its class name along the superclass chain).
package com.psxga.hardcoresurvival;

import net.minecraft.world.level.block.Block;

public class ChewedLogBlock extends Block {
    public ChewedLogBlock(Properties properties) {
        super(properties);
    }
}
