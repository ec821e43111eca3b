/*
 * A player render layer that draws a coloured stain on the right hand, using the ARGB value
 * ClientPrimitiveStainStore holds for the player's UUID.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.HumanoidArm;

final class PrimitiveHandStainLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    PrimitiveHandStainLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
        super(renderer);
    }

    @Override
    public void render(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            AbstractClientPlayer player,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        // A colour of 0 means no stain. Invisible players are skipped as well.
        int argb = ClientPrimitiveStainStore.color(player.getUUID());
        if (argb == 0 || player.isInvisible()) {
            return;
        }

        // The push and pop keep the hand transform from affecting layers rendered afterwards.
        poseStack.pushPose();
        this.getParentModel().translateToHand(HumanoidArm.RIGHT, poseStack);
        // isSlim chooses between slim and wide arm geometry for the stain.
        PrimitiveHandStainRenderer.renderRightHandStain(poseStack, bufferSource, argb, packedLight, PrimitiveHandStainRenderer.isSlim(player));
        poseStack.popPose();
    }
}
