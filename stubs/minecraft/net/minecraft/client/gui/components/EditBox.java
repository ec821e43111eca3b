// Stand-in for Minecraft 1.21.1: net.minecraft.client.gui.components.EditBox (plain, written from the mod's calls).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox {
    private final Font font;
    private int x, y;
    private final int width, height;
    private int maxLength = 32;
    private int textColor = 0xE0E0E0;
    private int textColorUneditable = 0x707070;
    private String value = "";
    private Component hint;
    private Consumer<String> responder;
    private boolean focused;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value);
        }
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextColorUneditable(int color) {
        textColorUneditable = color;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) {
            responder.accept(value);
        }
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return button == 0 && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /**
     * Appends at the end with no cursor, editable check or character filter; Minecraft inserts at
     * the cursor and drops characters not allowed in chat.
     */
    public boolean charTyped(char codePoint, int modifiers) {
        if (focused) {
            setValue(value + codePoint);
        }
        return focused;
    }

    /**
     * Draws only a black fill and the text, without Minecraft's border, cursor, selection or
     * scrolling.
     */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        if (value.isEmpty() && hint != null && !focused) {
            graphics.drawString(font, hint, x + 4, y + (height - 8) / 2, textColorUneditable, false);
        } else {
            graphics.drawString(font, value, x + 4, y + (height - 8) / 2, textColor, false);
        }
    }
}
