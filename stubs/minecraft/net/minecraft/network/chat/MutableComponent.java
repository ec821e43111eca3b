// Stand-in for Minecraft 1.21.1: net.minecraft.network.chat.MutableComponent (plain: literal text, or a translation key read through the language table).
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?s|%%");
    private final String text;
    @Nullable
    private final Object[] args;
    @Nullable
    private Integer color;

    MutableComponent(String text, @Nullable Object[] args) {
        this.text = text;
        this.args = args;
    }

    // A translatable text reads as its en_us entry with %s / %1$s filled; a key with no entry shows itself and its arguments.
    public String getString() {
        if (args == null) {
            return text;
        }
        String[] values = Arrays.stream(args)
                .map(arg -> arg instanceof Component component ? component.getString() : String.valueOf(arg))
                .toArray(String[]::new);
        if (!Language.has(text)) {
            // The game shows only the key when it has no entry; here the arguments follow it,
            // separated by spaces.
            return values.length == 0 ? text : text + " " + String.join(" ", values);
        }
        Matcher matcher = ARGUMENT.matcher(Language.getOrDefault(text));
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String value = matcher.group().equals("%%") ? "%"
                    : values[matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++];
            matcher.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        return matcher.appendTail(out).toString();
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
