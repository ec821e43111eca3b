// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.vehicle.AbstractMinecart (plain, written from the mod's calls).
package net.minecraft.world.entity.vehicle;

public abstract class AbstractMinecart extends net.minecraft.world.entity.Entity {
}
