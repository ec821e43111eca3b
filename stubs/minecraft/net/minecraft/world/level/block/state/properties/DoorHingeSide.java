// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.state.properties.DoorHingeSide (plain, written from the mod's calls).
package net.minecraft.world.level.block.state.properties;

public enum DoorHingeSide implements net.minecraft.util.StringRepresentable {
    ;
}
