// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.SignBlock (plain, written from the mod's calls).
package net.minecraft.world.level.block;

public abstract class SignBlock extends net.minecraft.world.level.block.BaseEntityBlock {
}
