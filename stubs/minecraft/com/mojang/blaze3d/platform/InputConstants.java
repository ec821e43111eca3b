// Stand-in for Minecraft 1.21.1: com.mojang.blaze3d.platform.InputConstants (plain, written from the mod's calls).
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
        ;
    }
    public static class Key {
    }
}
