// Stand-in for Minecraft 1.21.1: net.minecraft.client.gui.GuiGraphics (plain: each call is recorded as a line in `drawn`).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();

    private void record(String format, Object... args) {
        drawn.add(String.format(format, args));
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        record("fill %d %d %d %d #%08X", minX, minY, maxX, maxY, color);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        record("outline %d %d %d %d #%08X", x, y, width, height, color);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        record("item %s %d %d", stack, x, y);
    }

    /**
     * Returns x plus the text width regardless of the shadow flag; Minecraft returns one pixel
     * more when the shadow is drawn.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        record("text %s %d %d #%08X", text, x, y, color);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        record("tooltip %s %d %d", stack, x, y);
    }

    public void renderTooltip(Font font, Component text, int x, int y) {
        record("tooltip %s %d %d", text.getString(), x, y);
    }
}
