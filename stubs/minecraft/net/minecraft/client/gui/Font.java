// Stand-in for Minecraft 1.21.1: net.minecraft.client.gui.Font (plain, written from the mod's calls).
package net.minecraft.client.gui;

public class Font {
}
