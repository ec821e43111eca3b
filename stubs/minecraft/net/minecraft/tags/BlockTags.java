// Stand-in for Minecraft 1.21.1: net.minecraft.tags.BlockTags (plain, written from the mod's calls).
package net.minecraft.tags;

public class BlockTags {
}
