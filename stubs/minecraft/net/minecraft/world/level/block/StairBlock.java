// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.StairBlock (plain, written from the mod's calls).
package net.minecraft.world.level.block;

public class StairBlock extends net.minecraft.world.level.block.Block {
}
