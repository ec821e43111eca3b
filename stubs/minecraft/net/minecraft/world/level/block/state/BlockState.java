// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.state.BlockState (plain, written from the mod's calls).
package net.minecraft.world.level.block.state;

public class BlockState {
}
