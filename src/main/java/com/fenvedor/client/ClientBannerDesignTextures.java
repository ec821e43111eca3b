/*
 * Keeps one 64x128 dynamic texture per caller-supplied key, filled from a banner design's pixel
 * array, and returns its registered texture location. textureFor creates the texture on first use
 * and re-uploads it only when the pixel array's hash changes. retain releases each unwrapped entry
 * whose key is not in the active collection, and clear releases every entry. Keys wrapped by
 * persistentTextureFor survive retain until clear is called.
 */
package com.fenvedor.client;

import com.fenvedor.BannerDesignData;
import com.fenvedor.FacePaint;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

public final class ClientBannerDesignTextures {
    /**
     * The map is static and unsynchronized, and keys are matched by equals and hashCode.
     */
    private static final Map<Object, BannerTexture> TEXTURES = new HashMap<>();

    public static ResourceLocation textureFor(Object key, int[] pixels) {
        // pixels must cover every index that BannerDesignData.index produces for a 64 by 128 grid.
        BannerTexture texture = TEXTURES.computeIfAbsent(key, ignored -> new BannerTexture());
        texture.updateIfNeeded(pixels);
        return texture.location;
    }

    /**
     * Binds the texture under a wrapped key that {@link #retain(Collection)} never releases.
     */
    public static ResourceLocation persistentTextureFor(Object key, int[] pixels) {
        return textureFor(new PersistentKey(key), pixels);
    }

    public static void retain(Collection<?> activeKeys) {
        Iterator<Map.Entry<Object, BannerTexture>> iterator = TEXTURES.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            if (!(entry.getKey() instanceof PersistentKey) && !activeKeys.contains(entry.getKey())) {
                entry.getValue().release();
                iterator.remove();
            }
        }
    }

    public static void clear() {
        TEXTURES.values().forEach(BannerTexture::release);
        TEXTURES.clear();
    }

    private static final class BannerTexture {
        private final DynamicTexture texture;
        private final ResourceLocation location;
        /**
         * This holds the hash of the last uploaded pixels and starts at a sentinel before any
         * upload.
         */
        private int hash = Integer.MIN_VALUE;

        private BannerTexture() {
            this.texture = new DynamicTexture(64, 128, false);
            this.texture.setFilter(false, false);
            // Each call to register with this prefix yields its own dynamic location, so every key
            // gets a separate texture.
            this.location = Minecraft.getInstance().getTextureManager()
                .register("fenvedor_banner_design", texture);
        }

        private void updateIfNeeded(int[] pixels) {
            int nextHash = Arrays.hashCode(pixels);
            // When the content hash is unchanged, the 8192-pixel rewrite and the upload are both
            // skipped.
            if (hash == nextHash) {
                return;
            }
            var image = texture.getPixels();
            // With no backing image, nothing is uploaded and the hash is left as it was, so the
            // next call tries again.
            if (image == null) {
                return;
            }
            for (int y = 0; y < 128; y++) {
                for (int x = 0; x < 64; x++) {
                    int argb = pixels[BannerDesignData.index(x, y)];
                    // A zero pixel stays fully transparent. Any other pixel takes its visible
                    // color at full alpha and is then packed as ABGR for NativeImage.
                    image.setPixelRGBA(x, y, argbToAbgr(argb == 0 ? 0 : opaquePatternArgb(FacePaint.visibleArgb(argb))));
                }
            }
            texture.upload();
            // The hash is recorded only after a successful upload.
            hash = nextHash;
        }

        private void release() {
            Minecraft.getInstance().getTextureManager().release(location);
        }
    }

    private record PersistentKey(Object key) {
    }

    /**
     * Swaps the red and blue bytes while keeping alpha and green, so 0xFF112233 becomes
     * 0xFF332211.
     */
    private static int argbToAbgr(int argb) {
        return (argb & 0xFF00FF00) | ((argb & 0x00FF0000) >> 16) | ((argb & 0x000000FF) << 16);
    }

    private static int opaquePatternArgb(int argb) {
        // Forces full alpha on any nonzero color, so 0x80AABBCC becomes 0xFFAABBCC.
        return argb == 0 ? 0 : (argb & 0x00FFFFFF) | 0xFF000000;
    }

    private ClientBannerDesignTextures() {
    }
}
