/*
 * Swaps the vanilla wolf collar layer's dye tint for the exact ARGB collar color held by the wolf.
 * It uses the same -1 meaning of no stored color as the shiba collar mixin.
 */
package com.fenvedor.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenvedor.WolfCollarColorAccess;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.WolfCollarLayer;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.item.DyeColor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(WolfCollarLayer.class)
public abstract class WolfCollarLayerMixin {

    @Redirect(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/DyeColor;getTextureDiffuseColor()I"))
    private int fenveDor$trueCollarColor(DyeColor color, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            Wolf wolf, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // The cast works only if the rendered Wolf implements WolfCollarColorAccess; otherwise it
        // throws ClassCastException.
        int exactArgb = ((WolfCollarColorAccess) wolf).fenveDor$getCollarArgb();
        // -1 falls back to the dye's diffuse color. Any other value, such as 0xFF8040A0, is used
        // as the collar tint unchanged.
        return exactArgb == -1 ? color.getTextureDiffuseColor() : exactArgb;
    }
}
