/*
 * Redirects the pixel copy taken by the chunk-sent handler, so that each paint supplies its
 * serialized pixel array instead of the result of copyPixels.
 */
package com.fenvedor.mixin;

import com.fenvedor.FacePaint;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "com.fenvedor.FenveDorEvents", remap = false)
public abstract class PaintChunkSyncOptimizationMixin {

    @Redirect(
        method = "onChunkSent",
        at = @At(
            value = "INVOKE",
            target = "Lcom/fenvedor/FacePaint;copyPixels()[I"
        )
    )
    private static int[] fenveDor$serializedChunkPixels(FacePaint paint) {
        return paint.serializedPixels();
    }
}
