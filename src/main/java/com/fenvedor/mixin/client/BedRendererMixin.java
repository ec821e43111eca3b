/*
 * Replaces the vanilla bed block-entity draw with a Material from CustomBedTextures when one is
 * supplied, and otherwise lets vanilla draw the bed. Beds with no level, which is the item case,
 * get both halves drawn facing south. Placed beds get only the half their block state names,
 * turned to their FACING. Both paths reuse BedRenderer's own head and foot model roots and its
 * renderPiece routine through @Shadow. Each path cancels only after it has drawn something, so a
 * null material always falls through to vanilla.
 */
package com.fenvedor.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenvedor.client.CustomBedTextures;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BedRenderer;
import net.minecraft.client.resources.model.Material;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.entity.BedBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BedRenderer.class, remap = false)
public abstract class BedRendererMixin {
    @Shadow
    @Final
    private ModelPart headRoot;

    @Shadow
    @Final
    private ModelPart footRoot;

    /**
     * The full descriptor picks the overload that takes a BedBlockEntity rather than a bridge
     * method with a wider parameter type. Cancelling at HEAD skips the whole vanilla body.
     */
    @Inject(method = "render(Lnet/minecraft/world/level/block/entity/BedBlockEntity;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V", at = @At("HEAD"), cancellable = true)
    private void fenvedor$renderCustomBedTexture(BedBlockEntity bed,
                                                     float partialTick,
                                                     PoseStack poseStack,
                                                     MultiBufferSource bufferSource,
                                                     int packedLight,
                                                     int packedOverlay,
                                                     CallbackInfo info) {
        // No level means the bed is being drawn as an item
        if (bed.getLevel() == null) {
            // A null material means no custom texture for the item, so the return without cancel
            // lets the vanilla render draw it.
            Material material = CustomBedTextures.materialForItemContext();
            if (material == null) {
                return;
            }

            // The head and foot are both drawn facing south, with the boolean false for the head
            // root and true for the foot root.
            this.renderPiece(poseStack, bufferSource, this.headRoot, Direction.SOUTH, material, packedLight, packedOverlay, false);
            this.renderPiece(poseStack, bufferSource, this.footRoot, Direction.SOUTH, material, packedLight, packedOverlay, true);
            // Without the cancel, vanilla would draw its own bed over the custom one.
            info.cancel();
            return;
        }

        BlockState state = bed.getBlockState();
        // This guard runs before getValue, which throws for a state that lacks the PART or FACING
        // property. It also leaves non-bed states to vanilla.
        if (!(state.getBlock() instanceof BedBlock)) {
            return;
        }

        Material material = CustomBedTextures.materialForBlock(state);
        if (material == null) {
            return;
        }

        BedPart part = state.getValue(BedBlock.PART);
        // Each half of a placed bed draws only its own piece. For example, a FOOT state picks
        // footRoot and the HEAD piece is left to the other half's block entity.
        ModelPart modelPart = part == BedPart.HEAD ? this.headRoot : this.footRoot;
        this.renderPiece(poseStack, bufferSource, modelPart, state.getValue(BedBlock.FACING), material, packedLight, packedOverlay, false);
        info.cancel();
    }

    /**
     * The empty body is replaced by BedRenderer's real method when the mixin is applied, so calls
     * here run vanilla's piece drawing.
     */
    @Shadow
    private void renderPiece(PoseStack poseStack, MultiBufferSource bufferSource, ModelPart modelPart, Direction direction, Material material, int packedLight, int packedOverlay, boolean head) {
    }
}
