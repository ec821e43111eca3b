// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.FlowerPotBlock (plain, written from the mod's calls).
package net.minecraft.world.level.block;

public class FlowerPotBlock extends net.minecraft.world.level.block.Block {
}
