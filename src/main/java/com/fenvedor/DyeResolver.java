/*
 * Maps an item stack to a packed ARGB paint color, or to null when the item should not paint.
 * resolve tries its sources in a fixed order and returns the first hit: a mixed pigment's stored
 * color, a fixed value for gold materials, a per-item table keyed by full id, the vanilla dye
 * color, common dye tags, and finally a color word in the path or a hue derived from the id's hash
 * for dye-like items. Both static tables are immutable and shared. Lookups in them go through
 * normalizeColorName, so case, hyphens and dye affixes do not matter.
 */
package com.fenvedor;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.Tags;

public final class DyeResolver {
    /**
     * Colors keyed by bare normalized names, used for tag suffixes and item paths. Several
     * spellings share one value, e.g. gray and grey. colorFromName also scans this map by
     * substring, so adding a short name here can change which color longer names resolve to.
     */
    private static final Map<String, Integer> NAMED_COLORS = Map.ofEntries(
            Map.entry("white", 0xFFF9FFFE),
            Map.entry("orange", 0xFFF9801D),
            Map.entry("magenta", 0xFFC74EBD),
            Map.entry("light_blue", 0xFF3AB3DA),
            Map.entry("icy_blue", 0xFF9AE7FF),
            Map.entry("sky_blue", 0xFF74B9FF),
            Map.entry("yellow", 0xFFFED83D),
            Map.entry("gold", 0xFFFFC627),
            Map.entry("amber", 0xFFBE530D),
            Map.entry("honey", 0xFFFFB34B),
            Map.entry("lime", 0xFF80C71F),
            Map.entry("pink", 0xFFF38BAA),
            Map.entry("bubblegum", 0xFFE25B9C),
            Map.entry("coral", 0xFFC35E47),
            Map.entry("peach", 0xFFFFB897),
            Map.entry("rose", 0xFFFF6F91),
            Map.entry("gray", 0xFF474F52),
            Map.entry("grey", 0xFF474F52),
            Map.entry("light_gray", 0xFF9D9D97),
            Map.entry("light_grey", 0xFF9D9D97),
            Map.entry("silver", 0xFFC0C0C0),
            Map.entry("cyan", 0xFF169C9C),
            Map.entry("teal", 0xFF008080),
            Map.entry("aqua", 0xFF00FFFF),
            Map.entry("aquamarine", 0xFF3E8B84),
            Map.entry("turquoise", 0xFF30D5C8),
            Map.entry("purple", 0xFF8932B8),
            Map.entry("violet", 0xFF8F00FF),
            Map.entry("lavender", 0xFFB57EDC),
            Map.entry("indigo", 0xFF4B0082),
            Map.entry("blue", 0xFF3C44AA),
            Map.entry("navy", 0xFF000080),
            Map.entry("ultramarine", 0xFF4E48FF),
            Map.entry("cherenkov", 0xFF0B91C0),
            Map.entry("brown", 0xFF835432),
            Map.entry("beige", 0xFFB29D76),
            Map.entry("tan", 0xFFD2B48C),
            Map.entry("green", 0xFF5E7C16),
            Map.entry("forest", 0xFF489827),
            Map.entry("verdant", 0xFF225E1A),
            Map.entry("conifer", 0xFFB5D94D),
            Map.entry("mint", 0xFF40C090),
            Map.entry("spring_green", 0xFFC0FF97),
            Map.entry("olive", 0xFF808000),
            Map.entry("red", 0xFFB02E26),
            Map.entry("crimson", 0xFFDC143C),
            Map.entry("maroon", 0xFF800000),
            Map.entry("persimmon", 0xFFBB4419),
            Map.entry("ginger", 0xFFC65519),
            Map.entry("wine", 0xFF791F62),
            Map.entry("slate", 0xFF4D6285),
            Map.entry("fluorescent", 0xFFE5D7B9),
            Map.entry("black", 0xFF1D1D21));
    /**
     * Per-item overrides keyed by namespace:normalized_path. They are checked before name
     * matching, so two items with the same color word in different namespaces can get different
     * shades, e.g. a maroon entry here versus maroon in NAMED_COLORS.
     */
    private static final Map<String, Integer> ITEM_COLORS = Map.ofEntries(
            Map.entry("dyenamics:amber", 0xFFBE530D),
            Map.entry("dyenamics:aquamarine", 0xFF3E8B84),
            Map.entry("dyenamics:bubblegum", 0xFFE25B9C),
            Map.entry("dyenamics:cherenkov", 0xFF0B91C0),
            Map.entry("dyenamics:conifer", 0xFFB5D94D),
            Map.entry("dyenamics:fluorescent", 0xFFE5D7B9),
            Map.entry("dyenamics:honey", 0xFFFFB34B),
            Map.entry("dyenamics:icy_blue", 0xFF9AE7FF),
            Map.entry("dyenamics:lavender", 0xFFA268CC),
            Map.entry("dyenamics:maroon", 0xFF7B0B0D),
            Map.entry("dyenamics:mint", 0xFF40C090),
            Map.entry("dyenamics:navy", 0xFF1B2877),
            Map.entry("dyenamics:peach", 0xFF997962),
            Map.entry("dyenamics:persimmon", 0xFFBB4419),
            Map.entry("dyenamics:rose", 0xFFEA2C69),
            Map.entry("dyenamics:spring_green", 0xFFC0FF97),
            Map.entry("dyenamics:ultramarine", 0xFF4E48FF),
            Map.entry("dyenamics:wine", 0xFF791F62),
            Map.entry("dye_depot:amber", 0xFF8C6B00),
            Map.entry("dye_depot:aqua", 0xFF40AAA4),
            Map.entry("dye_depot:beige", 0xFFB29D76),
            Map.entry("dye_depot:coral", 0xFFC35E47),
            Map.entry("dye_depot:forest", 0xFF489827),
            Map.entry("dye_depot:ginger", 0xFFC65519),
            Map.entry("dye_depot:indigo", 0xFF463975),
            Map.entry("dye_depot:maroon", 0xFF922B1A),
            Map.entry("dye_depot:mint", 0xFF29905C),
            Map.entry("dye_depot:navy", 0xFF293B5D),
            Map.entry("dye_depot:olive", 0xFF817A1C),
            Map.entry("dye_depot:rose", 0xFFB1395E),
            Map.entry("dye_depot:slate", 0xFF4D6285),
            Map.entry("dye_depot:tan", 0xFFA97744),
            Map.entry("dye_depot:teal", 0xFF306956),
            Map.entry("dye_depot:verdant", 0xFF225E1A),
            Map.entry("dye_depot:cyan", 0xFF19707A),
            Map.entry("dye_depot:gray", 0xFF6D6C6C),
            Map.entry("dye_depot:light_gray", 0xFF898995),
            Map.entry("dye_depot:lime", 0xFF5A9709),
            Map.entry("dye_depot:magenta", 0xFF9B489F),
            Map.entry("dye_depot:orange", 0xFFC9751A),
            Map.entry("dye_depot:pink", 0xFFCE81B0),
            Map.entry("dye_depot:purple", 0xFF6B2E93),
            Map.entry("dye_depot:yellow", 0xFFB89B20));

    /**
     * Returns a color or null, and the first match wins, so the order of the checks below matters.
     * Placement-tool items are excluded before anything else, even when their names contain a
     * color word.
     */
    public static Integer resolve(ItemStack stack) {
        if (fenveDor$isPlacementToolPaintSource(stack)) {
            return null;
        }
        if (stack.isEmpty()) {
            return null;
        }

        // A mixed pigment carries its own color, so it overrides every guess based on the id or
        // name.
        Integer argb = MixedPigmentItem.argb(stack);
        if (argb != null) {
            return argb;
        }

        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Gold tags and any path containing gold_leaf map to one fixed value. This is checked
        // before the tables, so a gold item never reaches name matching.
        if (isGoldLeafMaterial(stack, key)) {
            return 0x01F6D03E;
        }

        Integer idColor = colorFromId(key);
        if (idColor != null) {
            return idColor;
        }

        // Only reached for dye items that have no ITEM_COLORS entry, so table entries take
        // precedence over the dye's own color.
        if (stack.getItem() instanceof DyeItem dyeItem) {
            return dyeItem.getDyeColor().getTextureDiffuseColor();
        }

        // Keeps the first dye-color tag whose suffix resolves. Example: c:dyes/light_blue has path
        // dyes/light_blue, suffix light_blue, and gives 0xFF3AB3DA. When several tags match, the
        // result follows the stream order of getTags.
        Integer tagColor = stack.getTags()
                .map(TagKey::location)
                .filter(DyeResolver::isDyeColorTag)
                .map(ResourceLocation::getPath)
                .map(path -> path.substring(path.indexOf('/') + 1))
                .map(DyeResolver::colorFromName)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
        if (tagColor != null) {
            return tagColor;
        }

        // Last resort for items that are dye-tagged or named like dyes: a color word in the path,
        // otherwise a stable hue from the id, so every such item still gets some color.
        if (stack.is(Tags.Items.DYES) || looksLikeDye(key.getPath())) {
            Integer nameColor = colorFromName(key.getPath());
            return nameColor != null ? nameColor : hashedColor(key);
        }

        return null;
    }

    /**
     * True for items in any of the common gold tags, or whose lowercased path contains gold_leaf.
     */
    private static boolean isGoldLeafMaterial(ItemStack stack, ResourceLocation key) {
        if (stack.is(Tags.Items.NUGGETS_GOLD)
                || stack.is(Tags.Items.INGOTS_GOLD)
                || stack.is(Tags.Items.RAW_MATERIALS_GOLD)
                || stack.is(Tags.Items.STORAGE_BLOCKS_GOLD)) {
            return true;
        }

        String namespace = key.getNamespace().toLowerCase(Locale.ROOT);
        String path = key.getPath().toLowerCase(Locale.ROOT);
        // Matches any namespace whose path contains gold_leaf, which already covers the
        // fenvedor case.
        return (namespace.equals("fenvedor") && path.equals("gold_leaf")) || path.contains("gold_leaf");
    }

    /**
     * Accepts tags such as c:dyes/red or forge:dye/red. The last clause rejects a bare dyes/ or
     * dye/ with nothing after the slash, because the caller takes the text after the first slash
     * as the color name.
     */
    private static boolean isDyeColorTag(ResourceLocation location) {
        String path = location.getPath();
        return ("c".equals(location.getNamespace())
                || "forge".equals(location.getNamespace())
                || "neoforge".equals(location.getNamespace()))
                && (path.startsWith("dyes/") || path.startsWith("dye/"))
                && path.indexOf('/') < path.length() - 1;
    }

    /**
     * Looks up namespace:normalized_path. Only the path is normalized, so the namespace must match
     * the table exactly. Example: a path of teal_dye becomes teal before the lookup.
     */
    private static Integer colorFromId(ResourceLocation key) {
        String path = normalizeColorName(key.getPath());
        return ITEM_COLORS.get(key.getNamespace() + ":" + path);
    }

    /**
     * Tries an exact match first, then the longest table name contained in the input. Example:
     * light_blue_petal contains both blue and light_blue and resolves to light_blue. Among matches
     * of equal length, the winner depends on the iteration order of a Map.ofEntries map, which is
     * unspecified. Returns null when the input contains no known name.
     */
    private static Integer colorFromName(String name) {
        String normalized = normalizeColorName(name);

        Integer direct = NAMED_COLORS.get(normalized);
        if (direct != null) {
            return direct;
        }

        // Otherwise use the longest known color name contained in the name
        Integer bestMatch = null;
        int bestLength = -1;
        for (Map.Entry<String, Integer> entry : NAMED_COLORS.entrySet()) {
            String colorName = entry.getKey();
            if (colorName.length() > bestLength && normalized.contains(colorName)) {
                bestLength = colorName.length();
                bestMatch = entry.getValue();
            }
        }
        return bestMatch;
    }

    /**
     * Matches dye as an underscore-separated affix, e.g. red_dye, dye_red or red_dye_bottle, but
     * not dyed_wool.
     */
    private static boolean looksLikeDye(String path) {
        return path.endsWith("_dye") || path.startsWith("dye_") || path.contains("_dye_");
    }

    /**
     * Lowercases, turns hyphens into underscores, then strips every _dye and every dye_. Example:
     * Light-Blue_Dye becomes light-blue_dye, then light_blue_dye, then light_blue.
     */
    private static String normalizeColorName(String name) {
        return name.toLowerCase(Locale.ROOT)
                .replace('-', '_')
                .replace("_dye", "")
                .replace("dye_", "");
    }

    /**
     * The hue comes from the hash of the full id taken modulo 360 and scaled to 0..1. Saturation
     * is fixed at 0.65, value at 0.95, and alpha is forced full. String.hashCode depends only on
     * the string's contents, so the same id always gives the same color.
     */
    private static int hashedColor(ResourceLocation key) {
        return 0xFF000000 | Mth.hsvToRgb((Math.abs(key.toString().hashCode()) % 360) / 360.0F, 0.65F, 0.95F);
    }

    private DyeResolver() {
    }


    /**
     * Public so other code can apply the same exclusion. Any item whose id path contains glue or
     * handle counts, in any namespace. Null and empty stacks return false.
     */
    public static boolean fenveDor$isPlacementToolPaintSource(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        return path.contains("glue") || path.contains("handle");
    }
}
