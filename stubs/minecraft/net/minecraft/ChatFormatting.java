// Stand-in for Minecraft 1.21.1: net.minecraft.ChatFormatting (plain, written from the mod's calls).
package net.minecraft;

public enum ChatFormatting {
    ;
}
