// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.entity.BlockEntityType (plain, written from the mod's calls).
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T extends net.minecraft.world.level.block.entity.BlockEntity> {
    public interface BlockEntitySupplier<T extends net.minecraft.world.level.block.entity.BlockEntity> {
    }
}
