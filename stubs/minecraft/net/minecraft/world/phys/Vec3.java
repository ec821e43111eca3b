// Stand-in for Minecraft 1.21.1: net.minecraft.world.phys.Vec3 (plain, written from the mod's calls).
package net.minecraft.world.phys;

public class Vec3 implements net.minecraft.core.Position {
}
