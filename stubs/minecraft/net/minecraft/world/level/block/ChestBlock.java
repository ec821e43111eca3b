// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.ChestBlock (plain, written from the mod's calls).
package net.minecraft.world.level.block;

public class ChestBlock extends net.minecraft.world.level.block.AbstractChestBlock<net.minecraft.world.level.block.entity.ChestBlockEntity> {
}
