// Stand-in for Minecraft 1.21.1: net.minecraft.core.registries.Registries (plain, written from the mod's calls).
package net.minecraft.core.registries;

public class Registries {
}
