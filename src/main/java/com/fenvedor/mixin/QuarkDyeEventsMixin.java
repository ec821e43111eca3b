/*
 * Injects Quark-specific behaviour into static handlers of com.fenvedor.CustomDyeObjectEvents and
 * hands every decision to QuarkDyeSupport. Block breaking is handled across three hooks. The
 * capture hook records a shard drop color for the broken position, the canceled-cleanup hook
 * clears that record when the break was canceled, and the drops hook recolors drops from what was
 * captured. In applyWorldDye, the redirect lets QuarkDyeSupport substitute a base state before the
 * original applyBlockDye runs, which is reached through the invoker.
 */
package com.fenvedor.mixin;

import com.fenvedor.NamedPaintColor;
import com.fenvedor.QuarkDyeSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.fenvedor.CustomDyeObjectEvents", remap = false)
public abstract class QuarkDyeEventsMixin {
    @Inject(method = "isStackForBlockState", at = @At("HEAD"), cancellable = true)
    private static void fenveDor$acceptQuarkVerticalShingleSlab(
            ItemStack stack,
            BlockState referenceState,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // Forces true only for the shingle slab placement variant. Every other pair falls through
        // to the original check.
        if (QuarkDyeSupport.isShingleSlabPlacementVariant(stack, referenceState)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "onBlockBreakCapture", at = @At("HEAD"))
    private static void fenveDor$captureQuarkShardColor(
            BlockEvent.BreakEvent event,
            CallbackInfo ci
    ) {
        // A canceled break records nothing, so no color is left behind for drops that will not
        // happen.
        if (event.isCanceled()) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        var player = event.getPlayer();
        // Creative (instabuild) players skip capture. A break with a null player is still
        // captured.
        if (player != null && player.getAbilities().instabuild) {
            return;
        }
        QuarkDyeSupport.captureShardDropColor(level, event.getPos(), event.getState());
    }

    @Inject(method = "onBlockBreakCanceledCleanup", at = @At("HEAD"))
    private static void fenveDor$clearCanceledQuarkShardColor(
            BlockEvent.BreakEvent event,
            CallbackInfo ci
    ) {
        // Clears only a canceled break on the server, which undoes a capture that ran before
        // another handler canceled the event.
        if (event.isCanceled() && event.getLevel() instanceof ServerLevel level) {
            QuarkDyeSupport.clearShardDropColor(level, event.getPos());
        }
    }

    @Inject(method = "onBlockDrops", at = @At("HEAD"))
    private static void fenveDor$recolorQuarkShardDrops(
            BlockDropsEvent event,
            CallbackInfo ci
    ) {
        // Runs at HEAD, so drops are recolored from the captured color before the original
        // onBlockDrops body sees them.
        QuarkDyeSupport.recolorCapturedShardDrops(event);
    }

    @Inject(method = "shouldApplyColorAfterRestoringPaint", at = @At("HEAD"), cancellable = true)
    private static void fenveDor$rebasePlacedQuarkItem(
            BlockState state,
            NamedPaintColor color,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // A null color falls through to the original decision. For a Quark target block with any
        // color, the color is always applied after the paint is restored.
        if (color != null && QuarkDyeSupport.isTarget(state.getBlock())) {
            cir.setReturnValue(true);
        }
    }

    @Redirect(
            method = "applyWorldDye",
            at = @At(value = "INVOKE", target = "Lcom/fenvedor/CustomDyeObjectEvents;applyBlockDye(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;Lcom/fenvedor/NamedPaintColor;)Z")
    )
    private static boolean fenveDor$applyQuarkBase(
            ServerLevel level,
            BlockPos pos,
            BlockState state,
            NamedPaintColor color
    ) {
        // The state returned by applyBase, not the one found in the world, is what gets dyed.
        BlockState base = QuarkDyeSupport.applyBase(level, pos, state, color);
        // Calls the original applyBlockDye through the invoker, and its boolean becomes the value
        // of the replaced call inside applyWorldDye.
        return fenveDor$invokeApplyBlockDye(level, pos, base, color);
    }

    @Invoker("applyBlockDye")
    private static boolean fenveDor$invokeApplyBlockDye(
            ServerLevel level,
            BlockPos pos,
            BlockState state,
            NamedPaintColor color
    ) {
        // Mixin replaces this body with a call to applyBlockDye, so the throw runs only if the
        // invoker was not generated.
        throw new AssertionError();
    }
}
