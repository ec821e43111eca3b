// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.state.properties.Property (plain, written from the mod's calls).
package net.minecraft.world.level.block.state.properties;

public abstract class Property<T extends Comparable<T>> {
}
