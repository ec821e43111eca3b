// Stand-in for Minecraft 1.21.1: net.minecraft.core.particles.SimpleParticleType (plain, written from the mod's calls).
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
}
