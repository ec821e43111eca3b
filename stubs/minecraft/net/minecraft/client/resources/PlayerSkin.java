// Stand-in for Minecraft 1.21.1: net.minecraft.client.resources.PlayerSkin (plain, written from the mod's calls).
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture, Model model) {
    public enum Model {
        SLIM,
        WIDE
    }
}
