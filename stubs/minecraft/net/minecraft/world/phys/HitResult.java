// Stand-in for Minecraft 1.21.1: net.minecraft.world.phys.HitResult (plain, written from the mod's calls).
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type {
        ;
    }
}
