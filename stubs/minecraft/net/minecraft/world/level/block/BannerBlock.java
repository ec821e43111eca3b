// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.BannerBlock (plain, written from the mod's calls).
package net.minecraft.world.level.block;

public class BannerBlock extends net.minecraft.world.level.block.AbstractBannerBlock {
}
