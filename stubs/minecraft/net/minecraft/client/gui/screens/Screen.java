// Stand-in for Minecraft 1.21.1: net.minecraft.client.gui.screens.Screen (plain, written from the mod's calls).
package net.minecraft.client.gui.screens;

public abstract class Screen {
}
