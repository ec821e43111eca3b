// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.BedBlock (plain, written from the mod's calls).
package net.minecraft.world.level.block;

public class BedBlock extends net.minecraft.world.level.block.HorizontalDirectionalBlock implements net.minecraft.world.level.block.EntityBlock {
}
