/*
 * Reads two settings from a TOML-style text file under config, writing a default file first when
 * none exists, and caches each value in a static field after its first read. Each public getter
 * checks its cache and otherwise calls a private reader. The reader ensures the directory and file
 * exist, reads the whole file as UTF-8 and passes the text to a regex parser. Parsing is
 * line-based rather than a full TOML parse. Any failure yields the default (false or 10), which is
 * then cached exactly like a parsed value.
 */
package com.fenvedor;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FenveDorConfig {
    /**
     * Boxed so that null means not loaded yet; nothing in this class resets either field, so the
     * file is read at most once per setting unless threads race.
     */
    private static Boolean forceVanilla16GridOnly;
    private static Integer entityWashCheckIntervalTicks;

    private FenveDorConfig() {
    }

    public static boolean forceVanilla16GridOnly() {
        // Unsynchronized: two threads arriving before the field is set may each read the file, and
        // each stores the value it parsed.
        Boolean cached = forceVanilla16GridOnly;
        if (cached != null) {
            return cached;
        }

        boolean loaded = readForceVanilla16GridOnly();
        forceVanilla16GridOnly = loaded;
        return loaded;
    }

    public static int entityWashCheckIntervalTicks() {
        Integer cached = entityWashCheckIntervalTicks;
        if (cached != null) {
            return cached;
        }

        int loaded = readEntityWashCheckIntervalTicks();
        entityWashCheckIntervalTicks = loaded;
        return loaded;
    }

    private static boolean readForceVanilla16GridOnly() {
        // A relative path, so it resolves against the process working directory.
        Path configPath = Path.of("config", "fenvedor-common.toml");
        try {
            Path parent = configPath.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }

            // The default file is written only when absent; an existing file that lacks a key is
            // left as is, and that key falls back to its default when parsed.
            if (Files.notExists(configPath)) {
                Files.writeString(configPath, """
                        # Pixel Painter config
                        # When true, every brush stroke uses the vanilla-style 16x16 grid cell only.
                        # This is the 4x4 Pixel Painter pixel brush size, locked to the 16x16 Minecraft texture grid.
                        force_16x16_paint_only = false

                        # How often server-side entity paint washing checks each entity.
                        # Set to 0 or 1 for the old every-tick behavior.
                        entity_wash_check_interval_ticks = 10
                        """, StandardCharsets.UTF_8);
            }

            String contents = Files.readString(configPath, StandardCharsets.UTF_8);
            return parseForceVanilla16GridOnly(contents);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static int readEntityWashCheckIntervalTicks() {
        Path configPath = Path.of("config", "fenvedor-common.toml");
        try {
            Path parent = configPath.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }

            if (Files.notExists(configPath)) {
                Files.writeString(configPath, """
                        # Pixel Painter config
                        # When true, every brush stroke uses the vanilla-style 16x16 grid cell only.
                        # This is the 4x4 Pixel Painter pixel brush size, locked to the 16x16 Minecraft texture grid.
                        force_16x16_paint_only = false

                        # How often server-side entity paint washing checks each entity.
                        # Set to 0 or 1 for the old every-tick behavior.
                        entity_wash_check_interval_ticks = 10
                        """, StandardCharsets.UTF_8);
            }

            return parseEntityWashCheckIntervalTicks(Files.readString(configPath, StandardCharsets.UTF_8));
        } catch (Throwable ignored) {
            // Same default as the parser uses, so a failed read and a missing key behave alike.
            return 10;
        }
    }

    private static int parseEntityWashCheckIntervalTicks(String contents) {
        if (contents == null) {
            return 10;
        }

        // (?m) lets ^ match at each line start, and only the first matching line counts. Group 1
        // takes an optional minus sign and digits. Example: "= 25" gives 25; "= -3" is clamped to
        // 0; "= 5000000000" overflows parseInt and gives 10.
        Matcher matcher = Pattern.compile(
                "(?m)^\\s*entity_wash_check_interval_ticks\\s*=\\s*(-?\\d+)\\b",
                Pattern.CASE_INSENSITIVE
        ).matcher(contents);
        if (matcher.find()) {
            try {
                int value = Integer.parseInt(matcher.group(1));
                // Negatives clamp to 0; what 0 or 1 means is left to the caller.
                return value < 0 ? 0 : value;
            } catch (NumberFormatException ignored) {
                return 10;
            }
        }

        return 10;
    }

    private static boolean parseForceVanilla16GridOnly(String contents) {
        if (contents == null) {
            return false;
        }

        // Only the word true in any letter case enables this. "= yes", "= 1" and a missing key
        // give false, and \b rejects "= trueish".
        return Pattern.compile(
                "(?m)^\\s*force_16x16_paint_only\\s*=\\s*true\\b",
                Pattern.CASE_INSENSITIVE
        ).matcher(contents).find();
    }
}
