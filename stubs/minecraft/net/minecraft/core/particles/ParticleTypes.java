// Stand-in for Minecraft 1.21.1: net.minecraft.core.particles.ParticleTypes (plain, written from the mod's calls).
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType SPLASH = new SimpleParticleType();
    /**
     * A plain type here; the game's BLOCK takes a block state option.
     */
    public static final SimpleParticleType BLOCK = new SimpleParticleType();
}
