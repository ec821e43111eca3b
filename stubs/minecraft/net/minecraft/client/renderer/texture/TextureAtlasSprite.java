// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.texture.TextureAtlasSprite (plain, written from the mod's calls).
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
