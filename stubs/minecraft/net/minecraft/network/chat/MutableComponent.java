// Stand-in for Minecraft 1.21.1: net.minecraft.network.chat.MutableComponent (plain: literal text, or a translation key shown with its arguments).
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    @Nullable
    private final Object[] args;
    @Nullable
    private Integer color;

    MutableComponent(String text, @Nullable Object[] args) {
        this.text = text;
        this.args = args;
    }

    // A translatable text is its key, followed by its arguments (no language file is read).
    public String getString() {
        if (args == null || args.length == 0) {
            return text;
        }
        return text + " " + Arrays.stream(args)
                .map(arg -> arg instanceof Component component ? component.getString() : String.valueOf(arg))
                .collect(Collectors.joining(" "));
    }

    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, args);
        copy.color = color;
        return copy;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        color = format.getColor();
        return this;
    }

    public MutableComponent withColor(int rgb) {
        color = rgb;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && text.equals(c.text) && Arrays.deepEquals(args, c.args) && Objects.equals(color, c.color);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }
}
