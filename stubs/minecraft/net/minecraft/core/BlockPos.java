// Stand-in for Minecraft 1.21.1: net.minecraft.core.BlockPos (plain, written from the mod's calls).
package net.minecraft.core;

public class BlockPos extends net.minecraft.core.Vec3i {
    public static class MutableBlockPos extends net.minecraft.core.BlockPos {
    }
}
