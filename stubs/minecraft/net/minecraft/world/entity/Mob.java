// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.Mob (plain, written from the mod's calls).
package net.minecraft.world.entity;

public abstract class Mob extends net.minecraft.world.entity.LivingEntity {
}
