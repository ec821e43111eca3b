// Stand-in for Minecraft 1.21.1: net.minecraft.stats.StatType (plain, written from the mod's calls).
package net.minecraft.stats;

public class StatType<T> {
    /**
     * A new Stat on each call in this stub, unlike Minecraft, which caches one per value.
     */
    public Stat<T> get(T value) {
        return new Stat<>(this, value);
    }
}
