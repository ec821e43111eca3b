// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.ShulkerBoxBlock (plain, written from the mod's calls).
package net.minecraft.world.level.block;

public class ShulkerBoxBlock extends net.minecraft.world.level.block.BaseEntityBlock {
}
