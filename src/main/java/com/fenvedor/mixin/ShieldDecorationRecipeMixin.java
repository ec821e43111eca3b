/*
 * After the shield decoration recipe has built its result, copies the Banner Design from the
 * banner ingredient onto the decorated shield, so the design goes along the same way the banner's
 * patterns do.
 */
package com.fenvedor.mixin;

import com.fenvedor.BannerDesignData;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.ShieldDecorationRecipe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ShieldDecorationRecipe.class, remap = false)
public abstract class ShieldDecorationRecipeMixin {
    @Inject(method = "assemble(Lnet/minecraft/world/item/crafting/CraftingInput;Lnet/minecraft/core/HolderLookup$Provider;)Lnet/minecraft/world/item/ItemStack;", at = @At("RETURN"))
    private void fenvedor$copyDesignToShield(
            CraftingInput craftingInput,
            HolderLookup.Provider registryAccess,
            CallbackInfoReturnable<ItemStack> cir
    ) {
        ItemStack result = cir.getReturnValue();
        // An empty result means the grid matched nothing, so there is no shield to receive a
        // design.
        if (result.isEmpty()) {
            return;
        }

        // The decorated shield takes the banner's Banner Design, as it takes its patterns.
        for (ItemStack ingredient : craftingInput.items()) {
            // The first banner met in grid order is the only one read, since the loop returns
            // right after copying from it.
            if (ingredient.getItem() instanceof BannerItem) {
                BannerDesignData.copyItemDesign(ingredient, result);
                return;
            }
        }
    }
}
