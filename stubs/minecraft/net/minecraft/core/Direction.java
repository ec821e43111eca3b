// Stand-in for Minecraft 1.21.1: net.minecraft.core.Direction (plain, written from the mod's calls).
package net.minecraft.core;

public enum Direction implements net.minecraft.util.StringRepresentable {
    ;
    public enum Axis implements net.minecraft.util.StringRepresentable, java.util.function.Predicate<net.minecraft.core.Direction> {
        ;
        public boolean test(net.minecraft.core.Direction value) {
            throw new UnsupportedOperationException("stand-in: not written yet");
        }
    }
    public enum AxisDirection {
        ;
    }
    public enum Plane implements Iterable<net.minecraft.core.Direction>, java.util.function.Predicate<net.minecraft.core.Direction> {
        ;
        public boolean test(net.minecraft.core.Direction value) {
            throw new UnsupportedOperationException("stand-in: not written yet");
        }
        public java.util.Iterator<net.minecraft.core.Direction> iterator() {
            throw new UnsupportedOperationException("stand-in: not written yet");
        }
    }
}
