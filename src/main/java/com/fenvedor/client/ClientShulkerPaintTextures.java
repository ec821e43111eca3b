/*
 * Builds flat-tinted shulker textures for paints that CompatDyeTextureRenderer reports as one
 * solid color. A mask of the non-transparent pixels is read once from a bundled shulker texture.
 * Each distinct rgb and alpha pair gets its own texture, filled with the tint wherever the mask is
 * solid. Textures are cached until clear releases them and drops the mask.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.fenvedor.FacePaint;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

final class ClientShulkerPaintTextures {
    private static final ResourceLocation MASK_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fenvedor", "textures/entity/shulker/shulker_off_white.png");
    private static final Map<Key, ShulkerPaintTexture> TEXTURES = new HashMap<>();
    private static Mask mask;

    private ClientShulkerPaintTextures() {
    }

    static ResourceLocation textureFor(FacePaint paint, int alpha) {
        // A null tint means no shulker texture is made, and callers get null.
        Integer tint = CompatDyeTextureRenderer.solidFullTint(paint);
        if (tint == null) {
            return null;
        }

        // The tint's own alpha is dropped and the caller's alpha is used instead: tint 0xFF336699
        // with alpha 128 gives Key(0x336699, 128).
        Key key = new Key(tint & 0x00ffffff, alpha);
        // When createTexture returns null, computeIfAbsent stores no mapping, so a failed build is
        // retried on the next call.
        ShulkerPaintTexture texture = TEXTURES.computeIfAbsent(key, ClientShulkerPaintTextures::createTexture);
        return texture == null ? null : texture.location;
    }

    static void clear() {
        TextureManager textureManager = Minecraft.getInstance().getTextureManager();
        for (ShulkerPaintTexture texture : TEXTURES.values()) {
            textureManager.release(texture.location());
        }
        TEXTURES.clear();
        // Dropping the mask makes the next texture build reread the image from the current
        // resources.
        mask = null;
    }

    private static ShulkerPaintTexture createTexture(Key key) {
        Mask mask = mask();
        if (mask == null) {
            return null;
        }

        // The texture size follows the mask image rather than a fixed size.
        DynamicTexture texture = new DynamicTexture(mask.width, mask.height, false);
        texture.setFilter(false, false);
        NativeImage pixels = texture.getPixels();
        if (pixels == null) {
            return null;
        }

        // For Key(0x336699, 128) the ARGB value is 0x80336699, which becomes 0x80996633 in
        // NativeImage order.
        int tintAbgr = argbToAbgr(key.alpha << 24 | key.rgb);
        for (int y = 0; y < mask.height; y++) {
            for (int x = 0; x < mask.width; x++) {
                // Solid pixels take the full tint, so the mask's shading is not kept; other pixels
                // become transparent.
                pixels.setPixelRGBA(x, y, mask.solid[x + y * mask.width] ? tintAbgr : 0);
            }
        }
        texture.upload();

        ResourceLocation location = Minecraft.getInstance().getTextureManager()
                .register("fenvedor_shulker_paint", texture);
        return new ShulkerPaintTexture(texture, location);
    }

    // Loads the shulker texture once and records which pixels are non-transparent.
    private static Mask mask() {
        if (mask != null) {
            return mask;
        }

        try (InputStream stream = Minecraft.getInstance().getResourceManager().open(MASK_TEXTURE);
             NativeImage image = NativeImage.read(stream)) {
            boolean[] solid = new boolean[image.getWidth() * image.getHeight()];
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    // The alpha byte is the top byte in either channel order, so any nonzero
                    // alpha, even a faint one, marks the pixel as solid.
                    solid[x + y * image.getWidth()] = (image.getPixelRGBA(x, y) >>> 24) != 0;
                }
            }
            mask = new Mask(image.getWidth(), image.getHeight(), solid);
            return mask;
        } catch (IOException ignored) {
            return null;
        }
    }

    // NativeImage stores pixels as ABGR, so red and blue are swapped.
    private static int argbToAbgr(int argb) {
        return (argb & 0xff00ff00) | ((argb & 0x00ff0000) >> 16) | ((argb & 0x000000ff) << 16);
    }

    /**
     * A record, so keys with equal rgb and alpha are equal as map keys.
     */
    private record Key(int rgb, int alpha) {
    }

    private record Mask(int width, int height, boolean[] solid) {
    }

    private record ShulkerPaintTexture(DynamicTexture texture, ResourceLocation location) {
    }
}
