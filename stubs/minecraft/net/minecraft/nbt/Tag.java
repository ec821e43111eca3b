// Stand-in for Minecraft 1.21.1: net.minecraft.nbt.Tag (plain, written from the mod's calls).
package net.minecraft.nbt;

public interface Tag {
}
