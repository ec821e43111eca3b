// Stand-in for Minecraft 1.21.1: net.minecraft.world.phys.BlockHitResult (plain, written from the mod's calls).
package net.minecraft.world.phys;

public class BlockHitResult extends net.minecraft.world.phys.HitResult {
}
