// Stand-in for Minecraft 1.21.1: com.mojang.datafixers.util.Pair (plain, written from the mod's calls).
package com.mojang.datafixers.util;

public class Pair<F, S> {
}
