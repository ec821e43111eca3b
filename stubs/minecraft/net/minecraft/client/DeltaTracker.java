// Stand-in for Minecraft 1.21.1: net.minecraft.client.DeltaTracker (plain, written from the mod's calls).
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
