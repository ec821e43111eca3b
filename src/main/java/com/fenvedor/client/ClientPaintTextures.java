/*
 * Caches one 64 by 64 dynamic texture per caller-supplied key and redraws it from a FacePaint only
 * when the paint object, its version, the alpha cap or the opaque flag changes. Callers fetch a
 * texture location through textureFor or opaqueTextureFor. They later call retain with the keys
 * still in use, or clear, which releases the GPU textures of dropped entries. All state sits in
 * one static map, so both lookup methods share entries per key.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.fenvedor.FacePaint;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

public final class ClientPaintTextures {
    /**
     * Shared by both lookup methods, so one key used with both alternates the opaque flag and
     * forces a re-upload on each switch.
     */
    private static final Map<Object, PaintTexture> TEXTURES = new HashMap<>();

    public static ResourceLocation textureFor(Object key, FacePaint paint, int alpha) {
        PaintTexture texture = TEXTURES.computeIfAbsent(key, k -> new PaintTexture());
        texture.updateIfNeeded(paint, alpha, false);
        return texture.location;
    }

    public static ResourceLocation opaqueTextureFor(Object key, FacePaint paint) {
        PaintTexture texture = TEXTURES.computeIfAbsent(key, k -> new PaintTexture());
        texture.updateIfNeeded(paint, 255, true);
        return texture.location;
    }

    /**
     * Drops and releases every entry whose key is absent from the collection; an empty collection
     * empties the whole cache.
     */
    public static void retain(Collection<?> collection) {
        Iterator<Map.Entry<Object, PaintTexture>> iterator = TEXTURES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Object, PaintTexture> entry = iterator.next();
            if (!collection.contains(entry.getKey())) {
                entry.getValue().release();
                iterator.remove();
            }
        }
    }

    /**
     * Like retain above, but only keys that are instances of the given type are candidates, so
     * entries owned by other key types survive.
     */
    public static void retain(Collection<?> collection, Class<?> type) {
        Iterator<Map.Entry<Object, PaintTexture>> iterator = TEXTURES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Object, PaintTexture> entry = iterator.next();
            if (type.isInstance(entry.getKey()) && !collection.contains(entry.getKey())) {
                entry.getValue().release();
                iterator.remove();
            }
        }
    }

    public static void clear() {
        TEXTURES.values().forEach(PaintTexture::release);
        TEXTURES.clear();
    }

    /**
     * A stored alpha of zero counts as fully opaque before capping; for example 0x00112233 with
     * cap 128 becomes 0x80112233, and with opaque set becomes 0xFF112233.
     */
    private static int withAlpha(int argb, int alphaCap, boolean opaque) {
        int a = argb >>> 24;
        if (a == 0) {
            a = 255;
        }
        return (argb & 0x00ffffff) | ((opaque ? 255 : Math.min(a, alphaCap)) << 24);
    }

    // NativeImage stores pixels as ABGR, so red and blue are swapped.
    private static int argbToAbgr(int argb) {
        // For example 0xFF112233 becomes 0xFF332211: alpha and green stay, red and blue trade
        // places.
        return (argb & 0xff00ff00) | ((argb & 0x00ff0000) >> 16) | ((argb & 0x000000ff) << 16);
    }

    private ClientPaintTextures() {
    }

    private static final class PaintTexture {
        private final DynamicTexture texture;
        private final ResourceLocation location;
        private FacePaint paint;
        /**
         * Sentinel values; since paint starts null, the first call with any paint never matches
         * and always draws.
         */
        private int version = Integer.MIN_VALUE;
        private int alpha = Integer.MIN_VALUE;
        private boolean forceOpaque;

        private PaintTexture() {
            this.texture = new DynamicTexture(64, 64, false);
            this.texture.setFilter(false, false);
            // The texture manager generates a location from the prefix, so each PaintTexture gets
            // its own location.
            this.location = Minecraft.getInstance().getTextureManager().register("fenvedor_paint", texture);
        }

        private void updateIfNeeded(FacePaint paint, int alpha, boolean forceOpaque) {
            if (this.paint == paint && this.version == paint.version() && this.alpha == alpha
                    && this.forceOpaque == forceOpaque) {
                return;
            }
            NativeImage pixels = texture.getPixels();
            // Returns before the cached fields are updated, so the next call tries the redraw
            // again.
            if (pixels == null) {
                return;
            }

            int[] pixelArgb = paint.pixels();
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    int argb = pixelArgb[FacePaint.index(x, y)];
                    // A pixel value of exactly zero stays fully transparent; any other pixel goes
                    // through visibleArgb, then alpha capping, then the channel swap.
                    pixels.setPixelRGBA(x, y, argbToAbgr(argb == 0 ? 0 : withAlpha(FacePaint.visibleArgb(argb), alpha, forceOpaque)));
                }
            }
            // Pixels are edited in the CPU-side image, and upload pushes them to the GPU texture.
            texture.upload();

            this.paint = paint;
            this.version = paint.version();
            this.alpha = alpha;
            this.forceOpaque = forceOpaque;
        }

        private void release() {
            // Frees the GPU texture behind this location; callers remove the map entry themselves.
            Minecraft.getInstance().getTextureManager().release(location);
        }
    }
}
