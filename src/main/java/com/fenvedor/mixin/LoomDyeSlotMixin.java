/*
 * Lets the loom's dye slot accept any stack that resolves to a mixed pigment colour, in addition
 * to the slot's normal rule.
 */
package com.fenvedor.mixin;

import com.fenvedor.MixedPigmentItem;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.world.inventory.LoomMenu$4", remap = false)
public abstract class LoomDyeSlotMixin {
   @Inject(
           method = "mayPlace",
           at = @At("HEAD"),
           cancellable = true
   )
   private void fenvedor$allowMixedPigment(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        // Only a recognised pigment forces true; any other stack falls through to the vanilla
        // check.
        if (MixedPigmentItem.color(stack) != null) cir.setReturnValue(true);
    }
}
