// Stand-in for Minecraft 1.21.1: net.minecraft.core.NonNullList (plain, written from the mod's calls).
package net.minecraft.core;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;

    private NonNullList(List<E> list) {
        this.list = list;
    }

    public static <E> NonNullList<E> withSize(int size, E defaultValue) {
        Object[] values = new Object[size];
        Arrays.fill(values, Objects.requireNonNull(defaultValue));
        return new NonNullList<>(Arrays.asList((E[]) values));
    }

    @SafeVarargs
    public static <E> NonNullList<E> of(E defaultValue, E... values) {
        // defaultValue is dropped here; the game's clear refills the list with it, while clear on
        // a non-empty list throws here.
        return new NonNullList<>(Arrays.asList(values));
    }

    public E get(int index) {
        return list.get(index);
    }

    public E set(int index, E value) {
        return list.set(index, Objects.requireNonNull(value));
    }

    public int size() {
        return list.size();
    }
}
