// Stand-in for Minecraft 1.21.1: net.minecraft.client.gui.Font (plain: every glyph is 6 pixels wide).
package net.minecraft.client.gui;

public class Font {
    public int width(String text) {
        // Minecraft's Font adds up each glyph's own width instead of a fixed 6.
        return text.length() * 6;
    }
}
