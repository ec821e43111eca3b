/*
 * Wraps each static render call of the Amendments mod's hanging sign renderer extension with calls
 * into PaintOverlayRenderer. At HEAD the sign entity, buffer source, packed light and the model's
 * board part go to beginHangingSignPaint. At RETURN endHangingSignPaint is called with no
 * arguments. Any drawing done inside the Amendments render therefore happens between the two
 * calls. The order matters: begin must come before the sign is drawn and end after it, and nothing
 * is cancelled, so Amendments still draws the sign itself.
 */
package com.fenvedor.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenvedor.client.PaintOverlayRenderer;

import java.util.List;

import net.mehvahdjukaar.amendments.common.tile.HangingSignTileExtension;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.HangingSignRenderer;
import net.minecraft.client.renderer.blockentity.SignRenderer;
import net.minecraft.client.resources.model.Material;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The target is named by string and remap is off, so the class and method names are matched
 * exactly as written and are not translated through Minecraft mappings.
 */
@Mixin(targets = "net.mehvahdjukaar.amendments.client.renderers.HangingSignRendererExtension", remap = false)
public abstract class AmendmentsHangingSignRendererExtensionMixin {
    /**
     * The handler is static because the target method is static. Mixin needs its parameters to
     * repeat the target's parameter list in order, followed by the CallbackInfo, so any change to
     * the Amendments signature must be copied here and in the RETURN handler below.
     */
    @Inject(method = "render", at = @At("HEAD"))
    private static void fenvedor$beginAmendmentsHangingSignPaint(SignBlockEntity te,
                                                                     HangingSignTileExtension tileext,
                                                                     float partialTick,
                                                                     PoseStack poseStack,
                                                                     MultiBufferSource buffer,
                                                                     int combinedLightIn,
                                                                     int combinedOverlayIn,
                                                                     BlockState state,
                                                                     HangingSignRenderer.HangingSignModel model,
                                                                     List<ModelPart> tongs,
                                                                     ModelPart plank,
                                                                     Material spriteId,
                                                                     Material leads_material,
                                                                     SignRenderer superRenderer,
                                                                     float scale,
                                                                     boolean isWorld,
                                                                     CallbackInfo info) {
        // Only the child named "board" under the model root is handed over. The tongs, plank,
        // materials, scale and isWorld flag are received but not used, and neither is the pose
        // stack.
        PaintOverlayRenderer.beginHangingSignPaint(te, buffer, combinedLightIn, model.root.getChild("board"));
    }

    /**
     * A RETURN injection runs before every return instruction in render, so each normal exit
     * closes the paint that the HEAD handler opened.
     */
    @Inject(method = "render", at = @At("RETURN"))
    private static void fenvedor$endAmendmentsHangingSignPaint(SignBlockEntity te,
                                                                   HangingSignTileExtension tileext,
                                                                   float partialTick,
                                                                   PoseStack poseStack,
                                                                   MultiBufferSource buffer,
                                                                   int combinedLightIn,
                                                                   int combinedOverlayIn,
                                                                   BlockState state,
                                                                   HangingSignRenderer.HangingSignModel model,
                                                                   List<ModelPart> tongs,
                                                                   ModelPart plank,
                                                                   Material spriteId,
                                                                   Material leads_material,
                                                                   SignRenderer superRenderer,
                                                                   float scale,
                                                                   boolean isWorld,
                                                                   CallbackInfo info) {
        // No sign or buffer is passed here, so the link to the earlier begin call comes only from
        // the two calls happening in pairs around the same render.
        PaintOverlayRenderer.endHangingSignPaint();
    }
}
