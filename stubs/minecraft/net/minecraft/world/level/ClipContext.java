// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.ClipContext (plain, written from the mod's calls).
package net.minecraft.world.level;

public class ClipContext {
    public enum Block {
        ;
    }
    public enum Fluid {
        ;
    }
}
