/*
 * Lets QuarkDyeSupport take over DecorVariantItems.recolor. An empty stack from recolorItem means
 * it is not a Quark case and the original recolor runs. Any non-empty stack is returned instead.
 */
package com.fenvedor.mixin;

import com.fenvedor.NamedPaintColor;
import com.fenvedor.QuarkDyeSupport;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.fenvedor.DecorVariantItems", remap = false)
public abstract class QuarkDyeItemsMixin {
    @Inject(method = "recolor", at = @At("HEAD"), cancellable = true)
    private static void fenveDor$recolorQuarkItem(
            ItemStack stack,
            NamedPaintColor color,
            CallbackInfoReturnable<ItemStack> cir
    ) {
        ItemStack recolored = QuarkDyeSupport.recolorItem(stack, color);
        if (!recolored.isEmpty()) {
            cir.setReturnValue(recolored);
        }
    }
}
