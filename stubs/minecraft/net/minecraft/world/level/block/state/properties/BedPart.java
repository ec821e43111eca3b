// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.state.properties.BedPart (plain, written from the mod's calls).
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum BedPart implements StringRepresentable {
    HEAD, FOOT;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
