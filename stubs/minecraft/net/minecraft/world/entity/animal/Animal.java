// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.animal.Animal (plain, written from the mod's calls).
package net.minecraft.world.entity.animal;

public abstract class Animal extends net.minecraft.world.entity.Mob {
}
