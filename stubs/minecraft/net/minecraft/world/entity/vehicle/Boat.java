// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.vehicle.Boat (plain, written from the mod's calls).
package net.minecraft.world.entity.vehicle;

public class Boat extends net.minecraft.world.entity.Entity {
}
