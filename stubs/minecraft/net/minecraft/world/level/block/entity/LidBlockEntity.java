// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.entity.LidBlockEntity (plain, written from the mod's calls).
package net.minecraft.world.level.block.entity;

public interface LidBlockEntity {
    float getOpenNess(float partialTick);
}
