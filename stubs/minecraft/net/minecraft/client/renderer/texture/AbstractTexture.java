// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.texture.AbstractTexture (plain, written from the mod's calls).
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    /**
     * Does nothing here; the game sets the GL filtering.
     */
    public void setFilter(boolean blur, boolean mipmap) {
    }

    public void close() {
    }
}
