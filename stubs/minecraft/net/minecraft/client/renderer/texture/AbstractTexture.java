// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.texture.AbstractTexture (plain, written from the mod's calls).
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    public boolean blur;
    public boolean mipmap;
    public boolean closed;

    public void setFilter(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    public void close() {
        closed = true;
    }
}
