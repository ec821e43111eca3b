// Stand-in for Minecraft 1.21.1: net.minecraft.resources.ResourceLocation (plain, written from the mod's calls).
package net.minecraft.resources;

public class ResourceLocation implements Comparable<net.minecraft.resources.ResourceLocation> {
    public int compareTo(net.minecraft.resources.ResourceLocation other) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
