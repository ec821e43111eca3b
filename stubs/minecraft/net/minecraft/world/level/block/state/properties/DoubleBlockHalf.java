// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.state.properties.DoubleBlockHalf (plain, written from the mod's calls).
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf implements net.minecraft.util.StringRepresentable {
    ;
}
