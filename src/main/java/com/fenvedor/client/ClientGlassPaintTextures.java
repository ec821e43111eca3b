/*
 * Builds and caches tinted glass textures for face paint that CompatDyeTextureRenderer reports as
 * a single solid tint. The alpha channel of the vanilla red stained glass texture is loaded once
 * and serves as a mask. Each distinct pair of rgb and alpha gets its own dynamic texture, and each
 * pixel's alpha is the mask alpha rescaled so the mask's strongest pixel reaches the requested
 * alpha. clear releases every texture and drops the mask, so the mask is read again on the next
 * request.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.fenvedor.FacePaint;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

final class ClientGlassPaintTextures {
    /** Vanilla texture whose alpha channel serves as the pane mask. */
    private static final ResourceLocation GLASS_MASK_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "minecraft",
        "textures/block/red_stained_glass.png"
    );

    private static final Map<Key, GlassPaintTexture> TEXTURES = new HashMap<>();
    private static Mask mask;

    static ResourceLocation textureFor(FacePaint paint, int mirroredSurfaceAlpha) {
        Integer tintRgb = CompatDyeTextureRenderer.solidFullTint(paint);
        // Paint without one solid full tint gets no glass texture, and the caller receives null.
        if (tintRgb == null) {
            return null;
        }
        // The key stores rgb without alpha bits and the alpha clamped to 0..255, so requests for
        // the same color and alpha share one texture.
        Key key = new Key(tintRgb & 0x00FFFFFF, Math.max(0, Math.min(255, mirroredSurfaceAlpha)));
        // When createTexture returns null, HashMap stores nothing, so a failed creation is
        // attempted again on the next call.
        GlassPaintTexture texture = TEXTURES.computeIfAbsent(
            key,
            ClientGlassPaintTextures::createTexture
        );
        return texture == null ? null : texture.location();
    }

    static void clear() {
        TEXTURES.values().forEach(GlassPaintTexture::release);
        TEXTURES.clear();
        mask = null;
    }

    private static GlassPaintTexture createTexture(Key key) {
        Mask loadedMask = mask();
        if (loadedMask == null) {
            return null;
        }
        DynamicTexture texture = new DynamicTexture(loadedMask.width, loadedMask.height, false);
        texture.setFilter(false, false);
        NativeImage pixels = texture.getPixels();
        if (pixels == null) {
            return null;
        }
        int rgb = key.rgb & 0x00FFFFFF;
        for (int y = 0; y < loadedMask.height; y++) {
            for (int x = 0; x < loadedMask.width; x++) {
                int maskAlpha = loadedMask.alpha[x + y * loadedMask.width];
                // For example, a mask alpha of 100 with maxAlpha 200 and a key alpha of 128 gives
                // 100 * 128 / 200 = 64, with the integer division truncating. The maxAlpha guard
                // avoids dividing by zero and leaves the texture fully transparent.
                int alpha = loadedMask.maxAlpha <= 0
                    ? 0
                    : maskAlpha * key.alpha / loadedMask.maxAlpha;
                // The alpha stays within 0..255 because maskAlpha never exceeds maxAlpha.
                pixels.setPixelRGBA(x, y, argbToAbgr(alpha << 24 | rgb));
            }
        }
        texture.upload();
        ResourceLocation location = Minecraft.getInstance().getTextureManager()
            .register("fenvedor_glass_paint", texture);
        return new GlassPaintTexture(texture, location);
    }

    private static Mask mask() {
        if (mask != null) {
            return mask;
        }
        try (
            var stream = Minecraft.getInstance().getResourceManager().open(GLASS_MASK_TEXTURE);
            NativeImage image = NativeImage.read(stream)
        ) {
            int[] alpha = new int[image.getWidth() * image.getHeight()];
            int maxAlpha = 0;
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    // NativeImage packs alpha in the top byte, and the unsigned shift yields
                    // 0..255.
                    int value = image.getPixelRGBA(x, y) >>> 24;
                    alpha[x + y * image.getWidth()] = value;
                    maxAlpha = Math.max(maxAlpha, value);
                }
            }
            mask = new Mask(image.getWidth(), image.getHeight(), alpha, maxAlpha);
            return mask;
        } catch (IOException ignored) {
            return null;
        }
    }

    private static int argbToAbgr(int argb) {
        return (argb & 0xFF00FF00) | ((argb & 0x00FF0000) >> 16) | ((argb & 0x000000FF) << 16);
    }

    private ClientGlassPaintTextures() {
    }

    /**
     * Record equality on rgb and alpha is what lets the cache reuse textures.
     */
    private record Key(int rgb, int alpha) {
    }

    private record Mask(int width, int height, int[] alpha, int maxAlpha) {
    }

    private record GlassPaintTexture(DynamicTexture texture, ResourceLocation location) {
        private void release() {
            Minecraft.getInstance().getTextureManager().release(location);
        }
    }
}
