// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.LivingEntity (plain, written from the mod's calls).
package net.minecraft.world.entity;

public abstract class LivingEntity extends net.minecraft.world.entity.Entity {
}
