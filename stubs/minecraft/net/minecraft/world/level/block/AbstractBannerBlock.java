// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.AbstractBannerBlock (plain, written from the mod's calls).
package net.minecraft.world.level.block;

public abstract class AbstractBannerBlock extends net.minecraft.world.level.block.BaseEntityBlock {
}
