// Stand-in for Minecraft 1.21.1: net.minecraft.world.effect.MobEffect (plain, written from the mod's calls).
package net.minecraft.world.effect;

public class MobEffect {
}
