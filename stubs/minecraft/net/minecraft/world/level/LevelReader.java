// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.LevelReader (plain, written from the mod's calls).
package net.minecraft.world.level;

public interface LevelReader extends net.minecraft.world.level.BlockAndTintGetter {
}
