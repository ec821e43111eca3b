// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.texture.DynamicTexture (plain, written from the mod's calls).
package net.minecraft.client.renderer.texture;

public class DynamicTexture extends net.minecraft.client.renderer.texture.AbstractTexture {
}
