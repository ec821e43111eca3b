/*
 * Gives Compat25DyeRenderer the first chance to draw a painted block in
 * CompatDyeTextureRenderer.render. When it reports true, the original render is skipped and render
 * returns true. When it reports false, the original method runs with the same arguments.
 * QuarkDyeTextureMixin also injects at the head of this method and may cancel, so the order in
 * which the two handlers run decides which one handles a state that both would accept.
 */
package com.fenvedor.mixin.client;

import com.fenvedor.PaintSurface;
import com.fenvedor.client.Compat25DyeRenderer;

import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.fenvedor.client.CompatDyeTextureRenderer", remap = false)
public abstract class CompatDyeTextureRendererMixin {
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private static void fenvedor$render25Families(Matrix4f matrix4f,
                                                      MultiBufferSource.BufferSource bufferSource,
                                                      Set<RenderType> touchedLayers,
                                                      BlockState state,
                                                      PaintSurface[] surfaces,
                                                      int color,
                                                      int light,
                                                      float offset,
                                                      double cameraX,
                                                      double cameraY,
                                                      double cameraZ,
                                                      CallbackInfoReturnable<Boolean> info) {
        // A false result leaves the callback untouched, so the block falls through to the original
        // render instead of returning false.
        if (Compat25DyeRenderer.render(matrix4f, bufferSource, touchedLayers, state, surfaces, color, light, offset, cameraX, cameraY, cameraZ)) {
            info.setReturnValue(true);
        }
    }
}
