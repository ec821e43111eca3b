// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.entity.BannerPatternLayers (plain, written from the mod's calls).
package net.minecraft.world.level.block.entity;

public class BannerPatternLayers {
    public static class Layer {
    }
    public static class Builder {
    }
}
