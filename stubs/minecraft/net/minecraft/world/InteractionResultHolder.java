// Stand-in for Minecraft 1.21.1: net.minecraft.world.InteractionResultHolder (plain, written from the mod's calls).
package net.minecraft.world;

public class InteractionResultHolder<T> {
}
