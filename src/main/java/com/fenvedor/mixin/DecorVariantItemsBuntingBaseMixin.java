/*
 * Replaces the item that a decor variant family places with a colour-matched base item from a
 * compatibility helper. The bunting family asks the Supplementaries helper, and every other family
 * asks the Another Furniture helper.
 */
package com.fenvedor.mixin;

import com.fenvedor.AnotherFurnitureBaseCompat;
import com.fenvedor.DecorVariantItems;
import com.fenvedor.NamedPaintColor;
import com.fenvedor.SupplementariesBuntingBaseCompat;

import net.minecraft.world.item.Item;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = DecorVariantItems.class, remap = false)
public abstract class DecorVariantItemsBuntingBaseMixin {
    @Inject(method = "placementItem", at = @At("RETURN"), cancellable = true)
    private static void fenvedor$useColoredBuntingBase(DecorVariantItems.Family family, NamedPaintColor color,
                                                           CallbackInfoReturnable<Item> cir) {
        // Without a colour, the original placement item is kept.
        if (color == null) return;
        Item product = family == DecorVariantItems.Family.BUNTING
                ? SupplementariesBuntingBaseCompat.placementItem(color)
                : AnotherFurnitureBaseCompat.placementItem(family, color);
        // A null from the helper also keeps the original result.
        if (product != null) cir.setReturnValue(product);
    }
}
