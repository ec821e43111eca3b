// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.Block (plain, written from the mod's calls).
package net.minecraft.world.level.block;

public class Block extends net.minecraft.world.level.block.state.BlockBehaviour implements net.minecraft.world.level.ItemLike {
}
