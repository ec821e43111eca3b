// Stand-in for Minecraft 1.21.1: com.mojang.datafixers.util.Pair (plain, written from the mod's calls).
package com.mojang.datafixers.util;

public record Pair<F, S>(F getFirst, S getSecond) {
    public static <F, S> Pair<F, S> of(F first, S second) {
        return new Pair<>(first, second);
    }
}
