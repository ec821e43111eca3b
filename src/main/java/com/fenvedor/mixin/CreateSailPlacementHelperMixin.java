/*
 * Wraps the item filter returned by the sail placement helper so that painted sail variants also
 * get Create's sail placement assistance.
 */
package com.fenvedor.mixin;

import com.fenvedor.DecorVariantItems;

import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.simibubi.create.content.contraptions.bearing.SailBlock$PlacementHelper", remap = false)
public abstract class CreateSailPlacementHelperMixin {

    @Inject(method = "getItem", at = @At("RETURN"), cancellable = true)
    private void fenvedor$acceptDyedSails(CallbackInfoReturnable<Predicate<ItemStack>> cir) {
        Predicate<ItemStack> original = cir.getReturnValue();
        // The original predicate is tested first, and the painted-variant check only runs for
        // stacks it rejects.
        cir.setReturnValue(stack -> original.test(stack) || DecorVariantItems.isPaintedSailVariant(stack));
    }
}
