// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.material.PushReaction (plain, written from the mod's calls).
package net.minecraft.world.level.material;

public enum PushReaction {
    DESTROY
}
