// Stand-in for Minecraft 1.21.1: com.mojang.blaze3d.platform.InputConstants (plain; HELD is the set of keys the host holds down).
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class InputConstants {
    public static final Set<Integer> HELD = new HashSet<>();

    public static boolean isKeyDown(long window, int key) {
        // The window is ignored; Minecraft asks GLFW about that window.
        return HELD.contains(key);
    }

    public enum Type {
        KEYSYM,
        MOUSE;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    public record Key(Type type, int value) {
    }
}
