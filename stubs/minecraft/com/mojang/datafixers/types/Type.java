// Stand-in for Minecraft 1.21.1: com.mojang.datafixers.types.Type (plain, written from the mod's calls).
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
