/*
 * Widens the block-entity validity check so that the bed entity type accepts any state in the beds
 * tag and the shulker-box type accepts any state in the shulker-boxes tag. Because the check runs
 * at the head, the original rule is consulted only when neither case matches.
 */
package com.fenvedor.mixin;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BlockEntityType.class, remap = false)
public abstract class BlockEntityTypeMixin {
    @Inject(method = "isValid", at = @At("HEAD"), cancellable = true)
    private void fenvedor$customBedsAreValid(BlockState state, CallbackInfoReturnable<Boolean> cir) {
        if (((Object) this) == BlockEntityType.BED && state.is(BlockTags.BEDS)) {
            cir.setReturnValue(true);
        } else if (((Object) this) == BlockEntityType.SHULKER_BOX && state.is(BlockTags.SHULKER_BOXES)) {
            cir.setReturnValue(true);
        }
    }
}
