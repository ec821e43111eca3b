// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.DyeColor (plain, written from the mod's calls).
package net.minecraft.world.item;

public enum DyeColor implements net.minecraft.util.StringRepresentable {
    ;
}
