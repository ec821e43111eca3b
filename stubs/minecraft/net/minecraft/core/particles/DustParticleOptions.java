// Stand-in for Minecraft 1.21.1: net.minecraft.core.particles.DustParticleOptions (plain: holds colour and scale).
package net.minecraft.core.particles;

import org.joml.Vector3f;

/**
 * The game clamps scale to 0.01–4; this stub keeps it as given.
 */
public record DustParticleOptions(Vector3f color, float scale) implements ParticleOptions {
}
