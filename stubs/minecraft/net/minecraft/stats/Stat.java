// Stand-in for Minecraft 1.21.1: net.minecraft.stats.Stat (plain: a stat type and the value it counts).
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {
}
