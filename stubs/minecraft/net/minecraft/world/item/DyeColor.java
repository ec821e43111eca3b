// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.DyeColor (plain, written from the mod's calls).
package net.minecraft.world.item;

import net.minecraft.util.StringRepresentable;

public enum DyeColor implements StringRepresentable {
    WHITE("white", 0xF9FFFE, 0xFFFFFF),
    ORANGE("orange", 0xF9801D, 0xFF681F),
    MAGENTA("magenta", 0xC74EBD, 0xFF00FF),
    LIGHT_BLUE("light_blue", 0x3AB3DA, 0x9AC0CD),
    YELLOW("yellow", 0xFED83D, 0xFFFF00),
    LIME("lime", 0x80C71F, 0xBFFF00),
    PINK("pink", 0xF38BAA, 0xFF69B4),
    GRAY("gray", 0x474F52, 0x808080),
    LIGHT_GRAY("light_gray", 0x9D9D97, 0xD3D3D3),
    CYAN("cyan", 0x169C9C, 0x00FFFF),
    PURPLE("purple", 0x8932B8, 0xA020F0),
    BLUE("blue", 0x3C44AA, 0x0000FF),
    BROWN("brown", 0x835432, 0x8B4513),
    GREEN("green", 0x5E7C16, 0x00FF00),
    RED("red", 0xB02E26, 0xFF0000),
    BLACK("black", 0x1D1D21, 0x000000);

    private final String name;
    private final int textureDiffuseColor;
    private final int textColor;

    DyeColor(String name, int textureDiffuseColor, int textColor) {
        this.name = name;
        this.textureDiffuseColor = 0xFF000000 | textureDiffuseColor;
        this.textColor = textColor;
    }

    public int getId() {
        return ordinal();
    }

    public String getName() {
        return name;
    }

    public String getSerializedName() {
        return name;
    }

    public int getTextureDiffuseColor() {
        return textureDiffuseColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public static DyeColor byId(int id) {
        return id >= 0 && id < values().length ? values()[id] : WHITE;
    }

    public static DyeColor byName(String name, DyeColor fallback) {
        for (DyeColor color : values()) {
            if (color.name.equals(name)) {
                return color;
            }
        }
        return fallback;
    }

    @Override
    public String toString() {
        return name;
    }
}
