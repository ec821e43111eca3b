// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.entity.SignText (plain, written from the mod's calls; immutable as in the game).
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

/**
 * Holds no glowing-text flag, unlike the game's SignText.
 */
public class SignText {
    private final Component[] messages;
    private final Component[] filteredMessages;
    private final DyeColor color;

    public SignText() {
        this(lines(), lines(), DyeColor.BLACK);
    }

    private SignText(Component[] messages, Component[] filteredMessages, DyeColor color) {
        this.messages = messages;
        this.filteredMessages = filteredMessages;
        this.color = color;
    }

    private static Component[] lines() {
        return new Component[]{Component.literal(""), Component.literal(""), Component.literal(""), Component.literal("")};
    }

    public Component getMessage(int line, boolean filtered) {
        return (filtered ? filteredMessages : messages)[line];
    }

    public SignText setMessage(int line, Component message, Component filtered) {
        Component[] m = messages.clone(), f = filteredMessages.clone();
        m[line] = message;
        f[line] = filtered;
        return new SignText(m, f, color);
    }

    public DyeColor getColor() {
        return color;
    }

    public SignText setColor(DyeColor color) {
        // Always a new instance; the game returns this when the color is the same.
        return new SignText(messages, filteredMessages, color);
    }
}
