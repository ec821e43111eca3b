/*
 * Hooks vanilla ShapedRecipe, so both hooks run for every shaped recipe and leave it to
 * QuarkDyeSupport to pick out Quark cases. After assemble returns, the result goes through shard
 * recoloring and then shingle recoloring, and each step receives the previous step's output. After
 * matches returns true, the recipe's result item is checked, and the match is turned into false
 * for mismatched terracotta shingles.
 */
package com.fenvedor.mixin;

import com.fenvedor.QuarkDyeSupport;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ShapedRecipe.class)
public abstract class QuarkShardRecipeMixin {
    @Inject(method = "assemble(Lnet/minecraft/world/item/crafting/CraftingInput;Lnet/minecraft/core/HolderLookup$Provider;)Lnet/minecraft/world/item/ItemStack;", at = @At("RETURN"), cancellable = true)
    private void fenveDor$recolorGlassFromQuarkShards(
            CraftingInput input,
            HolderLookup.Provider provider,
            CallbackInfoReturnable<ItemStack> cir
    ) {
        ItemStack result = cir.getReturnValue();
        result = QuarkDyeSupport.recolorShardCraftingResult(input, result);
        // Runs after shard recoloring, so a result changed by both steps keeps both changes.
        result = QuarkDyeSupport.recolorShingleCraftingResult(input, result);
        cir.setReturnValue(result);
    }

    @Inject(method = "matches(Lnet/minecraft/world/item/crafting/CraftingInput;Lnet/minecraft/world/level/Level;)Z", at = @At("RETURN"), cancellable = true)
    private void fenveDor$rejectMixedExactTerracottaShingles(
            CraftingInput input,
            Level level,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // A recipe that already fails to match is left alone, and its result item is never looked
        // up.
        if (!cir.getReturnValue()) {
            return;
        }
        // Reads the recipe's declared result through the level's registry access, so this hook
        // needs a non-null level.
        ItemStack result = ((ShapedRecipe) (Object) this).getResultItem(level.registryAccess());
        if (QuarkDyeSupport.rejectsMismatchedTerracottaShingles(input, result)) {
            cir.setReturnValue(false);
        }
    }
}
