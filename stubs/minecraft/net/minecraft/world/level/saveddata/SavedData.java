// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.saveddata.SavedData (plain, written from the mod's calls).
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
    public static class Factory<T extends net.minecraft.world.level.saveddata.SavedData> {
    }
}
