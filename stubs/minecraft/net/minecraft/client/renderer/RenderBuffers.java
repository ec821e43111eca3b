// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.RenderBuffers (plain, written from the mod's calls).
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}
