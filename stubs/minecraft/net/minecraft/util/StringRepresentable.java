// Stand-in for Minecraft 1.21.1: net.minecraft.util.StringRepresentable (plain, written from the mod's calls).
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
