// Stand-in for Minecraft 1.21.1: net.minecraft.network.chat.Component (plain: literal text, or a translation key shown with its arguments).
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args);
    }

    String getString();

    MutableComponent copy();
}
