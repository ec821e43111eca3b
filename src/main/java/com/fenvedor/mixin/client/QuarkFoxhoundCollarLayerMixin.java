/*
 * Swaps the collar colour that Quark's foxhound collar layer reads from its DyeColor for an ARGB
 * value read from the foxhound entity through WolfCollarColorAccess. @Pseudo lets the mixin be
 * declared for a class that may not exist at runtime. With remapping off, the names are matched as
 * written. Only the getTextureDiffuseColor call inside render is redirected; the rest of the layer
 * is left as Quark wrote it.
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
@Mixin(targets = "org.violetmoon.quark.content.mobs.client.layer.foxhound.FoxhoundCollarLayer", remap = false)
public abstract class QuarkFoxhoundCollarLayerMixin {
    @Redirect(
            method = "render",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/DyeColor;getTextureDiffuseColor()I", remap = false),
            remap = false
    )
    private int fenveDor$trueCollarColor(DyeColor instance,
                                             PoseStack poseStack,
                                             MultiBufferSource buffer,
                                             int packedLight,
                                             @Coerce Object foxhound,
                                             float limbSwing,
                                             float limbSwingAmount,
                                             float partialTick,
                                             float ageInTicks,
                                             float netHeadYaw,
                                             float headPitch) {
        // The cast needs the foxhound entity to implement WolfCollarColorAccess; without that it
        // throws ClassCastException during rendering.
        int argb = ((WolfCollarColorAccess) foxhound).fenveDor$getCollarArgb();
        // -1 means no custom collar colour, so the dye's own colour is kept
        return argb == 0xFFFFFFFF ? instance.getTextureDiffuseColor() : argb;
    }
}
