// Stand-in for Minecraft 1.21.1: net.minecraft.core.component.DataComponentMap (plain, written from the mod's calls).
package net.minecraft.core.component;

public interface DataComponentMap {
    public static class Builder {
    }
}
