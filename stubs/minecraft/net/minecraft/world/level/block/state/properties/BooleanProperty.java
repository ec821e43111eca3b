// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.state.properties.BooleanProperty (plain, written from the mod's calls).
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty extends net.minecraft.world.level.block.state.properties.Property<Boolean> {
}
