// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.MultiBufferSource (plain, written from the mod's calls).
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    public static class BufferSource implements net.minecraft.client.renderer.MultiBufferSource {
    }
}
