// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.HorizontalDirectionalBlock (plain, written from the mod's calls).
package net.minecraft.world.level.block;

public abstract class HorizontalDirectionalBlock extends net.minecraft.world.level.block.Block {
}
