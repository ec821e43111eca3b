// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.animal.Wolf (plain, written from the mod's calls).
package net.minecraft.world.entity.animal;

public class Wolf extends net.minecraft.world.entity.TamableAnimal {
}
