// Stand-in for Minecraft 1.21.1: net.minecraft.ChatFormatting (plain, written from the mod's calls).
package net.minecraft;

public enum ChatFormatting {
    GRAY(0xAAAAAA);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }
}
