// Stand-in for Minecraft 1.21.1: net.minecraft.core.NonNullList (plain, written from the mod's calls).
package net.minecraft.core;

public class NonNullList<E> extends java.util.AbstractList<E> {
    public E get(int index) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
    public int size() {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
