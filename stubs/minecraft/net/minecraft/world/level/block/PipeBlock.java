// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.PipeBlock (plain, written from the mod's calls).
package net.minecraft.world.level.block;

public class PipeBlock extends net.minecraft.world.level.block.Block {
}
