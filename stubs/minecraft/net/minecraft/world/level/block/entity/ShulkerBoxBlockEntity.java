// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity (plain, written from the mod's calls).
package net.minecraft.world.level.block.entity;

public class ShulkerBoxBlockEntity extends net.minecraft.world.level.block.entity.BlockEntity implements net.minecraft.world.level.block.entity.LidBlockEntity {
}
