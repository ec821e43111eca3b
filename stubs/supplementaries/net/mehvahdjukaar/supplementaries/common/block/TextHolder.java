// Stand-in for Supplementaries (net.mehvahdjukaar.supplementaries): common.block.TextHolder (plain: text lines, each with its filtered form).
package net.mehvahdjukaar.supplementaries.common.block;

import java.util.Arrays;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

public class TextHolder {
    private final Component[] messages;
    private final Component[] filteredMessages;

    public TextHolder(int lines) {
        messages = new Component[lines];
        filteredMessages = new Component[lines];
        Arrays.fill(messages, Component.literal(""));
        Arrays.fill(filteredMessages, Component.literal(""));
    }

    public int size() {
        return messages.length;
    }

    public Component getMessage(int line, boolean filtered) {
        return filtered ? filteredMessages[line] : messages[line];
    }

    public void setMessage(int line, Component message, Component filtered) {
        messages[line] = message;
        filteredMessages[line] = filtered;
    }

    /**
     * The colour is ignored in this stub, unlike Supplementaries, where the holder stores it for
     * drawing its text.
     */
    public void setColor(DyeColor color) {
    }
}
