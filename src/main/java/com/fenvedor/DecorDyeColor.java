/*
 * Twenty fixed decor colours, each with an id, a display name, an opaque ARGB value and a
 * NamedPaintColor built once in the constructor with a "decor_" id prefix. nearest maps any paint
 * colour to the closest entry using a weighted RGB-plus-HSV distance that ignores alpha. Hue
 * weighs heavily for coloured sources but is dropped for near-grey ones, so greys match by
 * brightness and saturation.
 */
package com.fenvedor;

public enum DecorDyeColor {
    LIGHT_RED("light_red", "Light Red", 0xFFE57373),
    DARK_RED("dark_red", "Dark Red", 0xFF8B1E1E),
    LIGHT_ORANGE("light_orange", "Light Orange", 0xFFFFB86B),
    DARK_ORANGE("dark_orange", "Dark Orange", 0xFFC85A17),
    LIGHT_YELLOW("light_yellow", "Light Yellow", 0xFFFFE680),
    DARK_YELLOW("dark_yellow", "Dark Yellow", 0xFFB58B17),
    LIGHT_GREEN("light_green", "Light Green", 0xFF8FD17F),
    DARK_GREEN("dark_green", "Dark Green", 0xFF245C2A),
    LIGHT_CYAN("light_cyan", "Light Cyan", 0xFF82D8D8),
    DARK_CYAN("dark_cyan", "Dark Cyan", 0xFF146B70),
    LIGHT_BLUE("light_blue", "Light Blue", 0xFF7FB4E8),
    DARK_BLUE("dark_blue", "Dark Blue", 0xFF1D3F8F),
    LIGHT_PURPLE("light_purple", "Light Purple", 0xFFB58BE0),
    DARK_PURPLE("dark_purple", "Dark Purple", 0xFF4B2673),
    LIGHT_PINK("light_pink", "Light Pink", 0xFFFF9BC8),
    DARK_PINK("dark_pink", "Dark Pink", 0xFFB83273),
    LIGHT_BROWN("light_brown", "Light Brown", 0xFFC49A6C),
    DARK_BROWN("dark_brown", "Dark Brown", 0xFF5A3824),
    OFF_WHITE("off_white", "Off White", 0xFFE8E0CF),
    DARK_GRAY("dark_gray", "Dark Gray", 0xFF30343A);

    private final String id;
    private final String displayName;
    private final int argb;
    /**
     * Built once per constant, so paintColor() returns the same instance on every call, with an id
     * such as "decor_light_red".
     */
    private final NamedPaintColor paintColor;

    DecorDyeColor(String id, String displayName, int argb) {
        this.id = id;
        this.displayName = displayName;
        this.argb = argb;
        this.paintColor = new NamedPaintColor("decor_" + id, displayName, argb);
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public int argb() {
        return argb;
    }

    public NamedPaintColor paintColor() {
        return paintColor;
    }

    /**
     * The first constant always replaces the OFF_WHITE start value; strict comparison keeps the
     * earlier constant on ties. An exact 0x8B1E1E source has distance 0 and returns DARK_RED.
     */
    public static DecorDyeColor nearest(NamedPaintColor color) {
        int source = color.argb() & 0xFFFFFF;
        DecorDyeColor closest = OFF_WHITE;
        double closestDistance = Double.MAX_VALUE;
        for (DecorDyeColor decorColor : values()) {
            double distance = colorDistance(source, decorColor.argb & 0xFFFFFF);
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = decorColor;
            }
        }
        return closest;
    }

    // Blends RGB distance with HSV differences; hue is ignored for near-grey sources.
    private static double colorDistance(int first, int second) {
        int ar = first >> 16 & 0xFF;
        int ag = first >> 8 & 0xFF;
        int ab = first & 0xFF;
        int br = second >> 16 & 0xFF;
        int bg = second >> 8 & 0xFF;
        int bb = second & 0xFF;
        int dr = ar - br;
        int dg = ag - bg;
        int db = ab - bb;
        float[] firstHsv = hsv(ar, ag, ab);
        float[] secondHsv = hsv(br, bg, bb);
        // Dividing by 65025 (255²) puts each channel on a 0–1 scale, so black against white gives
        // 3.0.
        double rgbDistance = (dr * dr + dg * dg + db * db) / 65025.0D;
        // Hues lie in [0, 1), so the circular gap is at most 0.5; for example, 0.95 and 0.05 give
        // 0.1, not 0.9.
        double hueDistance = Math.min(Math.abs(firstHsv[0] - secondHsv[0]), 1.0F - Math.abs(firstHsv[0] - secondHsv[0]));
        double saturationDistance = firstHsv[1] - secondHsv[1];
        double valueDistance = firstHsv[2] - secondHsv[2];
        // Only the source's saturation is tested. A grey such as (128,128,128) has saturation 0,
        // so its arbitrary hue of 0 cannot pull it toward red.
        if (firstHsv[1] < 0.12F) {
            return rgbDistance + saturationDistance * saturationDistance * 1.5D + valueDistance * valueDistance * 2.0D;
        }
        // For coloured sources, hue squared times 20 dominates, adding up to 5.0 for opposite
        // hues.
        return rgbDistance + hueDistance * hueDistance * 20.0D + saturationDistance * saturationDistance
                + valueDistance * valueDistance * 2.0D;
    }

    /**
     * Returns hue in [0, 1), saturation as delta/max, and value as max. Pure red (255,0,0) gives
     * {0, 1, 1}.
     */
    private static float[] hsv(int r, int g, int b) {
        float red = r / 255.0F;
        float green = g / 255.0F;
        float blue = b / 255.0F;
        float max = Math.max(red, Math.max(green, blue));
        float min = Math.min(red, Math.min(green, blue));
        float delta = max - min;
        float hue = 0.0F;
        if (delta > 0.0F) {
            if (max == red) {
                // Float % keeps the sign of the dividend, so blue above green gives a negative hue
                // that is fixed below. For (255,0,128): -0.502/6 ≈ -0.084, plus 1 ≈ 0.916.
                hue = ((green - blue) / delta) % 6.0F;
            } else if (max == green) {
                hue = ((blue - red) / delta) + 2.0F;
            } else {
                hue = ((red - green) / delta) + 4.0F;
            }
            hue /= 6.0F;
            if (hue < 0.0F) {
                hue += 1.0F;
            }
        }
        // Black has max 0, so saturation is set to 0 instead of dividing by zero.
        float saturation = max == 0.0F ? 0.0F : delta / max;
        return new float[]{hue, saturation, max};
    }
}
