// Stand-in for Minecraft 1.21.1: net.minecraft.client.KeyMapping (plain, written from the mod's calls).
package net.minecraft.client;

public class KeyMapping implements Comparable<net.minecraft.client.KeyMapping> {
    public int compareTo(net.minecraft.client.KeyMapping other) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
