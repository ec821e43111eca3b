/*
 * Provides a 1x1 GPU texture filled with one colour for each distinct rendered colour. Textures
 * are created on demand and cached in a map keyed by the final ARGB after alpha adjustment. clear
 * releases every registered texture and empties the cache.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.fenvedor.FacePaint;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

public final class UniformPaintTextures {
    private static final Map<Integer, Texture> TEXTURES = new HashMap<>();

    private UniformPaintTextures() {}

    /**
     * The cache key is the adjusted colour. For example, with maxAlpha 0x80, inputs with alpha
     * 0xC0 and 0xFF and the same RGB share one texture.
     */
    public static ResourceLocation textureFor(int argb, int maxAlpha, boolean fullBrightSurface) {
        int renderedArgb = renderedArgb(argb, maxAlpha, fullBrightSurface);
        return TEXTURES.computeIfAbsent(renderedArgb, UniformPaintTextures::create).location();
    }

    public static void clear() {
        TEXTURES.values().forEach(Texture::release);
        TEXTURES.clear();
    }

    private static Texture create(int argb) {
        DynamicTexture texture = new DynamicTexture(1, 1, false);
        texture.setFilter(false, false);
        NativeImage image = texture.getPixels();
        if (image != null) {
            image.setPixelRGBA(0, 0, argbToAbgr(argb));
        }
        texture.upload();
        // Each registration under this prefix returns its own location, which is stored with the
        // texture so it can be released.
        ResourceLocation location = Minecraft.getInstance()
                .getTextureManager()
                .register("fenvedor_uniform_paint", texture);
        return new Texture(texture, location);
    }

    private static int renderedArgb(int argb, int maxAlpha, boolean fullBrightSurface) {
        // A zero colour maps to key 0, a fully transparent texture, without going through
        // visibleArgb.
        if (argb == 0) return 0;
        argb = FacePaint.visibleArgb(argb);
        int alpha = argb >>> 24;
        // Alpha 0 after visibleArgb is treated as fully opaque.
        if (alpha == 0) alpha = 0xFF;
        // Example: alpha 0xFF with maxAlpha 0x80 gives 0x80. On a full-bright surface, alpha is
        // always 0xFF.
        int renderedAlpha = fullBrightSurface ? 0xFF : Math.min(alpha, maxAlpha);
        return (renderedAlpha << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * NativeImage stores pixels as ABGR, so red and blue are swapped while alpha and green stay.
     * For example, 0xFF112233 becomes 0xFF332211.
     */
    private static int argbToAbgr(int argb) {
        return (argb & 0xFF00FF00)
                | ((argb & 0x00FF0000) >> 16)
                | ((argb & 0x000000FF) << 16);
    }

    private record Texture(DynamicTexture texture, ResourceLocation location) {
        private void release() {
            // Releasing through the texture manager frees the dynamic texture registered at this
            // location.
            Minecraft.getInstance().getTextureManager().release(location);
        }
    }
}
