/*
 * Short-circuits texture lookups in ClientPaintTextures for any paint whose pixels are all one
 * colour. Instead of the class's own per-paint texture, those paints get a texture shared through
 * UniformPaintTextures and keyed by colour, alpha and an opaque flag. Paints that aren't one
 * colour fall through to the original lookup. clear is hooked so the shared cache is reset
 * whenever ClientPaintTextures is cleared.
 */
package com.fenvedor.mixin.client;

import com.fenvedor.FacePaint;
import com.fenvedor.client.UniformPaintTextures;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.fenvedor.client.ClientPaintTextures", remap = false)
public abstract class ClientPaintTexturesUniformMixin {
    @Inject(method = "textureFor", at = @At("HEAD"), cancellable = true)
    private static void fenveDor$sharedUniformTexture(Object self,
                                                          FacePaint paint,
                                                          int alpha,
                                                          CallbackInfoReturnable<ResourceLocation> info) {
        // A null uniformPixel means the paint has more than one colour, so the method isn't
        // cancelled and the per-paint texture is built as before.
        Integer color = paint.uniformPixel();
        if (color != null) {
            info.setReturnValue(UniformPaintTextures.textureFor(color, alpha, false));
        }
    }

    @Inject(method = "opaqueTextureFor", at = @At("HEAD"), cancellable = true)
    private static void fenveDor$sharedOpaqueUniformTexture(Object self,
                                                                FacePaint paint,
                                                                CallbackInfoReturnable<ResourceLocation> info) {
        Integer color = paint.uniformPixel();
        if (color != null) {
            // The opaque path always asks for alpha 0xFF with the flag set to true. This keeps its
            // cache entries apart from those of a translucent lookup of the same colour.
            info.setReturnValue(UniformPaintTextures.textureFor(color, 0xFF, true));
        }
    }

    @Inject(method = "clear", at = @At("HEAD"))
    private static void fenveDor$clearUniformTextures(CallbackInfo info) {
        // This handler does not cancel, so the original clear still runs after the shared textures
        // are dropped.
        UniformPaintTextures.clear();
    }
}
