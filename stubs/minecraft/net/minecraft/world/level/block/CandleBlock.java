// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.CandleBlock (plain, written from the mod's calls).
package net.minecraft.world.level.block;

public class CandleBlock extends net.minecraft.world.level.block.Block {
}
