// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.LightTexture (plain, written from the mod's calls).
package net.minecraft.client.renderer;

public class LightTexture {
}
