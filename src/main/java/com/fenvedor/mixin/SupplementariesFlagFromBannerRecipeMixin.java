/*
 * After FlagFromBannerRecipe assembles a flag, copies a banner design found among the crafting
 * inputs onto the result. An empty result is left alone, and if no input carries a design, the
 * original result stands. findDesign scans the slots in index order and returns the first design
 * it finds, so when two inputs carry designs, the one in the lower slot wins.
 */
package com.fenvedor.mixin;

import com.fenvedor.BannerDesignData;

import net.mehvahdjukaar.supplementaries.common.items.crafting.FlagFromBannerRecipe;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = FlagFromBannerRecipe.class, remap = false)
public abstract class SupplementariesFlagFromBannerRecipeMixin {
    @Inject(method = "assemble(Lnet/minecraft/world/item/crafting/CraftingInput;Lnet/minecraft/core/HolderLookup$Provider;)Lnet/minecraft/world/item/ItemStack;", at = @At("RETURN"), cancellable = true)
    private void fenvedor$copyDesignToFlag(
            CraftingInput craftingInput,
            HolderLookup.Provider registryAccess,
            CallbackInfoReturnable<ItemStack> cir
    ) {
        ItemStack result = cir.getReturnValue();
        if (result.isEmpty()) {
            return;
        }

        int[] design = findDesign(craftingInput);
        if (design != null) {
            // writeItemDesign changes the result stack itself, and the same stack is then set
            // again as the return value.
            BannerDesignData.writeItemDesign(result, design);
            cir.setReturnValue(result);
        }
    }

    private static int[] findDesign(CraftingInput input) {
        for (int i = 0; i < input.size(); i++) {
            int[] design = BannerDesignData.readItemDesign(input.getItem(i));
            if (design != null) {
                return design;
            }
        }
        // Null means no input holds a design, which tells the caller to keep the plain result.
        return null;
    }
}
