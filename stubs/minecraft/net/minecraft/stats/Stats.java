// Stand-in for Minecraft 1.21.1: net.minecraft.stats.Stats (plain, written from the mod's calls).
package net.minecraft.stats;

public class Stats {
}
