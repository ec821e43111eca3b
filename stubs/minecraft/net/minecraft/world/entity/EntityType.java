// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.EntityType (plain, written from the mod's calls).
package net.minecraft.world.entity;

public class EntityType<T extends net.minecraft.world.entity.Entity> {
}
