// Stand-in for Minecraft 1.21.1: com.mojang.math.Axis (plain, written from the mod's calls).
package com.mojang.math;

public interface Axis {
}
