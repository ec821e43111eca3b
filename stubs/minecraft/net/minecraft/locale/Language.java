// Stand-in for Minecraft 1.21.1: net.minecraft.locale.Language (plain: the en_us table the client loaded from the mods' assets).
package net.minecraft.locale;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Language {
    private static final Map<String, String> TABLE = new ConcurrentHashMap<>();

    private Language() {
    }

    public static void load(Map<String, String> entries) {
        TABLE.putAll(entries);
    }

    public static boolean has(String key) {
        return TABLE.containsKey(key);
    }

    public static String getOrDefault(String key) {
        return TABLE.getOrDefault(key, key);
    }
}
