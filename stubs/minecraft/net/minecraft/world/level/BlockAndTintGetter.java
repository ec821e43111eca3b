// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.BlockAndTintGetter (plain, written from the mod's calls).
package net.minecraft.world.level;

/**
 * Empty here; Minecraft's interface adds light and tint lookups.
 */
public interface BlockAndTintGetter extends BlockGetter {
}
