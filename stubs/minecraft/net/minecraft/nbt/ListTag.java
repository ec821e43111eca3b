// Stand-in for Minecraft 1.21.1: net.minecraft.nbt.ListTag (plain, written from the mod's calls).
package net.minecraft.nbt;

public class ListTag extends java.util.AbstractList<net.minecraft.nbt.Tag> implements net.minecraft.nbt.Tag {
    public net.minecraft.nbt.Tag get(int index) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
    public int size() {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
