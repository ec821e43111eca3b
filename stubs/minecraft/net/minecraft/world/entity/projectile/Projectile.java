// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.projectile.Projectile (plain, written from the mod's calls).
package net.minecraft.world.entity.projectile;

public abstract class Projectile extends net.minecraft.world.entity.Entity {
}
