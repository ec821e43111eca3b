// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.item.FallingBlockEntity (plain, written from the mod's calls).
package net.minecraft.world.entity.item;

public class FallingBlockEntity extends net.minecraft.world.entity.Entity {
}
