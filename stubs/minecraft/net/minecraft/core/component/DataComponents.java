// Stand-in for Minecraft 1.21.1: net.minecraft.core.component.DataComponents (plain, written from the mod's calls).
package net.minecraft.core.component;

public class DataComponents {
}
