// Stand-in for Minecraft 1.21.1: net.minecraft.stats.Stats (plain, written from the mod's calls).
package net.minecraft.stats;

import net.minecraft.world.level.block.Block;

public class Stats {
    public static final StatType<Block> BLOCK_MINED = new StatType<>();
}
