// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.texture.DynamicTexture (plain: upload() copies the pixels to `uploaded`).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;
    public int[] uploaded;
    public int uploads;

    public DynamicTexture(int width, int height, boolean calloc) {
        this.pixels = new NativeImage(width, height, calloc);
    }

    public NativeImage getPixels() {
        return pixels;
    }

    /**
     * The game's upload sends the image to the GPU, while here uploads only counts the calls.
     */
    public void upload() {
        int width = pixels.getWidth();
        uploaded = new int[width * pixels.getHeight()];
        for (int i = 0; i < uploaded.length; i++) {
            uploaded[i] = pixels.getPixelRGBA(i % width, i / width);
        }
        uploads++;
    }

    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
        super.close();
    }
}
