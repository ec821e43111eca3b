// Stand-in for Minecraft 1.21.1: net.minecraft.util.FastColor (plain, written from the mod's calls).
package net.minecraft.util;

public class FastColor {
    public static class ARGB32 {
        public static int red(int argb) {
            return argb >> 16 & 0xFF;
        }

        public static int green(int argb) {
            return argb >> 8 & 0xFF;
        }

        public static int blue(int argb) {
            return argb & 0xFF;
        }

        public static int color(int alpha, int red, int green, int blue) {
            return alpha << 24 | red << 16 | green << 8 | blue;
        }
    }
}
