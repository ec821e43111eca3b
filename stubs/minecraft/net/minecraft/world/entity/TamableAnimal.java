// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.TamableAnimal (plain, written from the mod's calls).
package net.minecraft.world.entity;

public abstract class TamableAnimal extends net.minecraft.world.entity.animal.Animal {
}
