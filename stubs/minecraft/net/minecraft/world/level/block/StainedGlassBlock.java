// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.StainedGlassBlock (plain, written from the mod's calls).
package net.minecraft.world.level.block;

public class StainedGlassBlock extends net.minecraft.world.level.block.Block {
}
