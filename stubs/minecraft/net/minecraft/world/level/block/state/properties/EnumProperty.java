// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.state.properties.EnumProperty (plain, written from the mod's calls).
package net.minecraft.world.level.block.state.properties;

public class EnumProperty<T extends Enum<T> & net.minecraft.util.StringRepresentable> extends net.minecraft.world.level.block.state.properties.Property<T> {
}
