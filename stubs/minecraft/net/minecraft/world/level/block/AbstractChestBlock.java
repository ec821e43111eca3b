// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.AbstractChestBlock (plain, written from the mod's calls).
package net.minecraft.world.level.block;

public abstract class AbstractChestBlock<E extends net.minecraft.world.level.block.entity.BlockEntity> extends net.minecraft.world.level.block.BaseEntityBlock {
}
