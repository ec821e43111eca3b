/*
 * Turns OutlineParams.withFaceTextures into a no-op when either texture passed in is Create's glue
 * texture. The params are returned unchanged, so the outline keeps whatever face textures it had
 * before. Any other textures go through to the original method.
 */
package com.fenvedor.mixin.client;

import com.simibubi.create.AllSpecialTextures;

import net.createmod.catnip.render.BindableTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.createmod.catnip.outliner.Outline$OutlineParams", remap = false)
public abstract class CreateGlueOutlineParamsMixin {
    @Inject(method = "withFaceTextures", at = @At("HEAD"), cancellable = true)
    @Unique
    private void fenveDor$skipGlueFaceTextures(BindableTexture primary,
                                                   BindableTexture secondary,
                                                   CallbackInfoReturnable info) {
        if (fenveDor$isGlueTexture(primary) || fenveDor$isGlueTexture(secondary)) {
            // Setting the return value cancels the method. Here this is the OutlineParams instance
            // the mixin is merged into, so a builder chain that follows keeps working on the same
            // object.
            info.setReturnValue(this);
        }
    }

    @Unique
    private static boolean fenveDor$isGlueTexture(BindableTexture texture) {
        // This is a reference comparison, so only that exact texture object matches. A null
        // texture never matches.
        return texture == AllSpecialTextures.GLUE;
    }
}
