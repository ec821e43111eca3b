// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.state.properties.DirectionProperty (plain, written from the mod's calls).
package net.minecraft.world.level.block.state.properties;

public class DirectionProperty extends net.minecraft.world.level.block.state.properties.EnumProperty<net.minecraft.core.Direction> {
}
