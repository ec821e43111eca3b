// Stand-in for Minecraft 1.21.1: net.minecraft.nbt.CompoundTag (plain, written from the mod's calls).
package net.minecraft.nbt;

public class CompoundTag implements net.minecraft.nbt.Tag {
}
