// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.animal.horse.AbstractHorse (plain, written from the mod's calls).
package net.minecraft.world.entity.animal.horse;

public abstract class AbstractHorse extends net.minecraft.world.entity.animal.Animal {
}
