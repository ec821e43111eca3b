/*
 * Hooks the start of the static fall method so the mod can record paint data at the block's
 * position before the block becomes a falling entity. The hook neither changes nor cancels the
 * fall.
 */
package com.fenvedor.mixin;

import com.fenvedor.ConcreteDyeSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = FallingBlockEntity.class, remap = false)
public abstract class FallingBlockEntityMixin {
   @Inject(
           method = "fall",
           at = @At("HEAD")
   )
   private static void fenvedor$captureFallingPaintBeforeFall(Level level, BlockPos pos,
                                                                 BlockState state,
                                                                 CallbackInfoReturnable<FallingBlockEntity> cir) {
        // Runs at the head, before the vanilla fall logic replaces the block at pos, so the
        // block's position and state are still those given.
        ConcreteDyeSupport.captureFallingPaintBeforeFall(level, pos, state);
    }
}
