// Stand-in for Minecraft 1.21.1: net.minecraft.world.phys.EntityHitResult (plain, written from the mod's calls).
package net.minecraft.world.phys;

public class EntityHitResult extends net.minecraft.world.phys.HitResult {
}
