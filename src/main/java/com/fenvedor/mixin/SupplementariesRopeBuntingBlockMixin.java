/*
 * Lets Supplementaries rope buntings accept stacks that RopeBuntingItemCompat maps to a native
 * delegate stack, and turns such delegates back into the real items when they leave the block. At
 * HEAD, useItemOn builds the delegate, runs the native useItemOn on it through the invoker, copies
 * the count change onto the player's real stack, and returns the native result. popItem and
 * onRemove pass each dropped or stored stack through restoreDrop.
 */
package com.fenvedor.mixin;

import com.fenvedor.RopeBuntingItemCompat;

import net.mehvahdjukaar.supplementaries.common.block.blocks.RopeBuntingBlock;
import net.mehvahdjukaar.supplementaries.common.block.tiles.BuntingBlockTile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = RopeBuntingBlock.class, remap = false)
public abstract class SupplementariesRopeBuntingBlockMixin {
    /**
     * Calls RopeBuntingBlock.useItemOn on this block instance, so the native placement logic runs
     * on the delegate stack.
     */
    @Invoker("useItemOn")
    protected abstract ItemInteractionResult fenvedor$invokeUseItemOn(
            ItemStack stack,
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit
    );

    @Inject(method = "useItemOn", at = @At("HEAD"), cancellable = true)
    private void fenvedor$acceptExactBunting(
            ItemStack stack,
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit,
            CallbackInfoReturnable<ItemInteractionResult> cir
    ) {
        ItemStack virtual = RopeBuntingItemCompat.nativeDelegate(stack);
        // An empty delegate means the stack is not mapped, and the original useItemOn runs with
        // the real stack.
        if (virtual.isEmpty()) {
            return;
        }

        int before = virtual.getCount();
        ItemInteractionResult result = fenvedor$invokeUseItemOn(virtual, state, level, pos, player, hand, hit);
        // Mirror whatever the native handler consumed from the stand-in stack onto the real one.
        int consumed = Math.max(0, before - virtual.getCount());
        if (consumed != 0) {
            stack.shrink(consumed);
        }
        // Always returns the native result, so the original body is skipped for mapped stacks.
        cir.setReturnValue(result);
    }

    @ModifyVariable(method = "popItem", at = @At("HEAD"), argsOnly = true)
    private ItemStack fenvedor$restoreExactBuntingDrop(ItemStack stack) {
        // argsOnly replaces the stack parameter at entry, so popItem drops the restored item.
        return RopeBuntingItemCompat.restoreDrop(stack);
    }

    @Inject(method = "onRemove", at = @At("HEAD"))
    private void fenvedor$restoreExactBuntingsBeforeContainerDrop(
            BlockState state,
            Level level,
            BlockPos pos,
            BlockState newState,
            boolean isMoving,
            CallbackInfo ci
    ) {
        // Skips the client and any state change that keeps the same block, so contents are
        // restored only when the block is actually replaced or removed.
        if (level.isClientSide || state.getBlock() == newState.getBlock()) {
            return;
        }
        if (!(level.getBlockEntity(pos) instanceof BuntingBlockTile tile)) {
            return;
        }

        // Builds a full copy of the container, because setItems takes the whole list.
        NonNullList<ItemStack> restored = NonNullList.withSize(tile.getContainerSize(), ItemStack.EMPTY);
        boolean changed = false;
        for (int i = 0; i < tile.getContainerSize(); i++) {
            ItemStack original = tile.getItem(i);
            ItemStack restoredDrop = RopeBuntingItemCompat.restoreDrop(original);
            restored.set(i, restoredDrop);
            // Compares by reference: restoreDrop returning the same instance counts as unchanged.
            changed |= restoredDrop != original;
        }
        if (changed) {
            // Runs at HEAD, so the container holds the restored items before the original onRemove
            // drops them. It is written only if at least one slot changed.
            tile.setItems(restored);
        }
    }
}
