// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.state.properties.IntegerProperty (plain, written from the mod's calls).
package net.minecraft.world.level.block.state.properties;

public class IntegerProperty extends net.minecraft.world.level.block.state.properties.Property<Integer> {
}
