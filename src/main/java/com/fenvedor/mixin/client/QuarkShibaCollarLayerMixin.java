/*
 * Replaces the collar tint that the shiba collar layer reads from the dye color with an exact ARGB
 * value held by the rendered entity. When the entity holds none, the layer gets the dye's own
 * diffuse color. @Pseudo and a string target let this mixin name a class that does not have to be
 * present.
 */
package com.fenvedor.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenvedor.WolfCollarColorAccess;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.DyeColor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "org.violetmoon.quark.content.mobs.client.layer.shiba.ShibaCollarLayer", remap = false)
public abstract class QuarkShibaCollarLayerMixin {

    /**
     * The handler receives the DyeColor receiver followed by render's own arguments. The entity is
     * coerced to Object and then cast to WolfCollarColorAccess, so it must implement that
     * interface.
     */
    @Redirect(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/DyeColor;getTextureDiffuseColor()I", remap = false), remap = false)
    private int fenveDor$trueCollarColor(DyeColor color, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            @Coerce Object wolf, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        int exactArgb = ((WolfCollarColorAccess) wolf).fenveDor$getCollarArgb();
        // -1 means no exact color is stored. For example, a stored 0xFF3366CC is returned
        // unchanged. Opaque white 0xFFFFFFFF is also -1 as an int, so it reads the same as no
        // stored color.
        return exactArgb == -1 ? color.getTextureDiffuseColor() : exactArgb;
    }
}
