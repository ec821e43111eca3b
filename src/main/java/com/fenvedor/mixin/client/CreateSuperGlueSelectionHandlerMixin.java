/*
 * Inside SuperGlueSelectionHandler's tick and confirm, every call to
 * OutlineParams.withFaceTextures is replaced by one that returns the params unchanged. Selection
 * outlines made there therefore get no face textures at all. Because require is 0, the mixin still
 * applies without error when neither method contains a matching call.
 */
package com.fenvedor.mixin.client;

import net.createmod.catnip.outliner.Outline;
import net.createmod.catnip.render.BindableTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "com.simibubi.create.content.contraptions.glue.SuperGlueSelectionHandler", remap = false)
public abstract class CreateSuperGlueSelectionHandlerMixin {
    @Redirect(
            method = {"tick", "confirm"},
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/createmod/catnip/outliner/Outline$OutlineParams;withFaceTextures(Lnet/createmod/catnip/render/BindableTexture;Lnet/createmod/catnip/render/BindableTexture;)Lnet/createmod/catnip/outliner/Outline$OutlineParams;"
            ),
            require = 0
    )
    private Outline.OutlineParams fenveDor$skipGlueFaceTexture(Outline.OutlineParams self,
                                                                   BindableTexture primary,
                                                                   BindableTexture secondary) {
        // Both textures are ignored. Returning the receiver keeps any chained calls after it
        // working on the same params.
        return self;
    }
}
