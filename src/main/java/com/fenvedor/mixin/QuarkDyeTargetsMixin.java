/*
 * Extends com.fenvedor.CustomDyeTargets so that Quark shard items and Quark target blocks count as
 * portably dyeable, and shingles and stools get a fixed dye alpha of 88. Each hook returns early
 * at HEAD only when it matches, so every other input reaches the original method. The block and
 * item alpha hooks share one predicate, so a placed block and its item always get the same alpha.
 */
package com.fenvedor.mixin;

import com.fenvedor.QuarkDyeSupport;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.fenvedor.CustomDyeTargets", remap = false)
public abstract class QuarkDyeTargetsMixin {
    @Inject(method = "isPortableDyeableItem", at = @At("HEAD"), cancellable = true)
    private static void fenveDor$quarkDyeableItem(
            ItemStack stack,
            CallbackInfoReturnable<Boolean> cir
    ) {
        if (QuarkDyeSupport.isShardItem(stack)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "isPortableDyeableBlock", at = @At("HEAD"), cancellable = true)
    private static void fenveDor$quarkDyeableBlock(
            Block block,
            CallbackInfoReturnable<Boolean> cir
    ) {
        if (fenveDor$isQuarkOverlayTarget(block)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * objectDyeAlpha is overloaded, so the full descriptor selects the Block version. The
     * ItemStack version is hooked separately below.
     */
    @Inject(method = "objectDyeAlpha(Lnet/minecraft/world/level/block/Block;)I", at = @At("HEAD"), cancellable = true)
    private static void fenveDor$quarkBlockDyeAlpha(
            Block block,
            CallbackInfoReturnable<Integer> cir
    ) {
        if (fenveDor$isQuarkSoftOverlayTarget(block)) {
            cir.setReturnValue(88);
        }
    }

    @Inject(method = "objectDyeAlpha(Lnet/minecraft/world/item/ItemStack;)I", at = @At("HEAD"), cancellable = true)
    private static void fenveDor$quarkItemDyeAlpha(
            ItemStack stack,
            CallbackInfoReturnable<Integer> cir
    ) {
        // A null or empty stack, or an item that is not a BlockItem, falls through to the original
        // item alpha.
        if (stack != null && !stack.isEmpty() && stack.getItem() instanceof BlockItem item
                && fenveDor$isQuarkSoftOverlayTarget(item.getBlock())) {
            cir.setReturnValue(88);
        }
    }

    private static boolean fenveDor$isQuarkOverlayTarget(Block block) {
        return QuarkDyeSupport.isTarget(block);
    }

    private static boolean fenveDor$isQuarkSoftOverlayTarget(Block block) {
        // isStool takes a state, so the block's default state is checked. isShingles takes the
        // block directly.
        return QuarkDyeSupport.isShingles(block) || QuarkDyeSupport.isStool(block.defaultBlockState());
    }
}
