// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.entity.SignBlockEntity (plain, written from the mod's calls).
package net.minecraft.world.level.block.entity;

public class SignBlockEntity extends net.minecraft.world.level.block.entity.BlockEntity {
}
