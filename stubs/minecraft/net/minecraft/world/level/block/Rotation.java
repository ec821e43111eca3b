// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.Rotation (plain, written from the mod's calls).
package net.minecraft.world.level.block;

public enum Rotation {
    ;
}
