// Stand-in for Minecraft 1.21.1: net.minecraft.core.Vec3i (plain, written from the mod's calls).
package net.minecraft.core;

public class Vec3i implements Comparable<net.minecraft.core.Vec3i> {
    public int compareTo(net.minecraft.core.Vec3i other) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
