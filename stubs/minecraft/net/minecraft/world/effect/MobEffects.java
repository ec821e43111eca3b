// Stand-in for Minecraft 1.21.1: net.minecraft.world.effect.MobEffects (plain, written from the mod's calls).
package net.minecraft.world.effect;

public class MobEffects {
}
