// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.RenderStateShard (plain, written from the mod's calls).
package net.minecraft.client.renderer;

public class RenderStateShard {
    public static class TextureStateShard extends net.minecraft.client.renderer.RenderStateShard {
    }
}
