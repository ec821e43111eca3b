// Stand-in for Minecraft 1.21.1: net.minecraft.world.phys.AABB (plain, written from the mod's calls).
package net.minecraft.world.phys;

public class AABB {
}
