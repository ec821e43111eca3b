/*
 * Intercepts Outline$OutlineParams.withFaceTexture at its start. When the texture is the
 * HONEY_GLUE entry of Simulated's SimSpecialTextures, it returns the params object without running
 * the method body. A null texture or any other texture goes through the normal method.
 */
package com.fenvedor.mixin.client;

import net.createmod.catnip.render.BindableTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps outlines from taking Simulated's honey-glue face texture; the params are returned unchanged instead.
 */
@Mixin(targets = "net.createmod.catnip.outliner.Outline$OutlineParams", remap = false)
public abstract class SimulatedHoneyGlueOutlineParamsMixin {
    @Inject(method = "withFaceTexture", at = @At("HEAD"), cancellable = true)
    @Unique
    private void fenveDor$skipSimulatedHoneyGlueFaceTexture(BindableTexture texture, CallbackInfoReturnable callback) {
        if (fenveDor$isSimulatedHoneyGlueTexture(texture)) {
            // Returning this keeps chained builder calls working while the original body is
            // skipped, so no face texture is set.
            callback.setReturnValue(this);
        }
    }

    @Unique
    private static boolean fenveDor$isSimulatedHoneyGlueTexture(BindableTexture texture) {
        if (texture == null) {
            return false;
        }
        // Comparing the class name as a string avoids referring to SimSpecialTextures as a type.
        String className = texture.getClass().getName();
        if (!className.equals("dev.simulated_team.simulated.index.SimSpecialTextures")) {
            return false;
        }
        // The match depends on the texture's toString() returning exactly HONEY_GLUE.
        String textureName = String.valueOf(texture);
        return textureName.equals("HONEY_GLUE");
    }
}
