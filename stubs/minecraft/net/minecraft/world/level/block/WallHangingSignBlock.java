// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.WallHangingSignBlock (plain, written from the mod's calls).
package net.minecraft.world.level.block;

public class WallHangingSignBlock extends net.minecraft.world.level.block.SignBlock {
}
