// Stand-in for Minecraft 1.21.1: the game's value tags (ByteTag, IntTag, StringTag, IntArrayTag...) as one plain class.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.Objects;

final class ValueTag implements Tag {
    final byte id;
    final Object value;

    ValueTag(int id, Object value) {
        this.id = (byte) id;
        this.value = value;
    }

    public byte getId() {
        return id;
    }

    public ValueTag copy() {
        return value instanceof int[] array ? new ValueTag(id, array.clone()) : this;
    }

    boolean isNumeric() {
        return value instanceof Number;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueTag t && id == t.id && Objects.deepEquals(value, t.value);
    }

    @Override
    public int hashCode() {
        return value instanceof int[] array ? Arrays.hashCode(array) : Objects.hashCode(value);
    }
}
