// Stand-in for Minecraft 1.21.1: com.mojang.serialization.MapCodec (plain, written from the mod's calls).
package com.mojang.serialization;

public abstract class MapCodec<A> {
}
