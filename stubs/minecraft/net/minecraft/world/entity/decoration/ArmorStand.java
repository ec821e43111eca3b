// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.decoration.ArmorStand (plain, written from the mod's calls).
package net.minecraft.world.entity.decoration;

public class ArmorStand extends net.minecraft.world.entity.LivingEntity {
}
