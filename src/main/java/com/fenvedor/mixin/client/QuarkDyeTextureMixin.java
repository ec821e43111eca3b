/*
 * Adds Quark blocks to CompatDyeTextureRenderer, using QuarkDyeTextureRenderer.isSpecial as the
 * single test. For those states, isSpecialCompatDyeBlock returns true, acceptsPaintFace accepts
 * only the UP face, and render is handled entirely by QuarkDyeTextureRenderer. Because all three
 * hooks share the same test, a block counted as special is always also limited to UP and drawn by
 * the Quark renderer. States that fail the test fall through to the original methods.
 */
package com.fenvedor.mixin.client;

import com.fenvedor.PaintSurface;
import com.fenvedor.client.QuarkDyeTextureRenderer;

import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(
        targets = "com.fenvedor.client.CompatDyeTextureRenderer",
        remap = false
)
public abstract class QuarkDyeTextureMixin {
    @Inject(method = "isSpecialCompatDyeBlock", at = @At("HEAD"), cancellable = true)
    private static void fenveDor$quarkSpecial(BlockState state, CallbackInfoReturnable<Boolean> info) {
        // Only positive answers are forced. For a state that isn't special the original check
        // still decides, so this hook cannot turn another block's true into false.
        if (QuarkDyeTextureRenderer.isSpecial(state)) {
            info.setReturnValue(true);
        }
    }

    @Inject(method = "acceptsPaintFace", at = @At("HEAD"), cancellable = true)
    private static void fenveDor$quarkCanonicalFace(BlockState state,
                                                        Direction face,
                                                        CallbackInfoReturnable<Boolean> info) {
        if (QuarkDyeTextureRenderer.isSpecial(state)) {
            // Every other face gets false. For example, a special state asked about NORTH gets
            // false, and only UP gets true.
            info.setReturnValue(face == Direction.UP);
        }
    }

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private static void fenveDor$renderQuarkDye(Matrix4f matrix4f,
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
        if (QuarkDyeTextureRenderer.isSpecial(state)) {
            // The Quark result is returned even when it is false, so the original render never
            // runs for these states. This differs from the Compat25 hook, which falls through on
            // false.
            info.setReturnValue(QuarkDyeTextureRenderer.render(matrix4f, bufferSource, touchedLayers, state, surfaces, color, light, offset, cameraX, cameraY, cameraZ));
        }
    }
}
