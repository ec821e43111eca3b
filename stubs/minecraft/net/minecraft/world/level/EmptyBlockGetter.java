// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.EmptyBlockGetter (plain, written from the mod's calls).
package net.minecraft.world.level;

public enum EmptyBlockGetter implements net.minecraft.world.level.BlockGetter {
    ;
}
