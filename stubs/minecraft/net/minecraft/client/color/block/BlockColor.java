// Stand-in for Minecraft 1.21.1: net.minecraft.client.color.block.BlockColor (plain, written from the mod's calls).
package net.minecraft.client.color.block;

public interface BlockColor {
}
