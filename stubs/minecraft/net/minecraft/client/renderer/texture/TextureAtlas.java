// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.texture.TextureAtlas (plain, written from the mod's calls).
package net.minecraft.client.renderer.texture;

public class TextureAtlas extends net.minecraft.client.renderer.texture.AbstractTexture {
}
