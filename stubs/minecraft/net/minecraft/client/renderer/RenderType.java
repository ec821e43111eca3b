// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.RenderType (plain, written from the mod's calls).
package net.minecraft.client.renderer;

public abstract class RenderType extends net.minecraft.client.renderer.RenderStateShard {
    public static class CompositeState {
    }
}
