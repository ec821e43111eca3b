/*
 * On the client only, while FenveDorClient reports that a paint brush is held, the whole of
 * BrushItem's onUseTick is skipped. This stops vanilla brushing work, including its dust, from
 * running during painting. Server-side ticks never meet the condition and run unchanged.
 */
package com.fenvedor.mixin.client;

import com.fenvedor.client.FenveDorClient;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BrushItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BrushItem.class, remap = false)
public abstract class BrushItemMixin {
    @Inject(method = "onUseTick", at = @At("HEAD"), cancellable = true)
    private void fenvedor$suppressVanillaBrushDust(Level level,
                                                       LivingEntity entity,
                                                       ItemStack itemStack,
                                                       int remainingUseDuration,
                                                       CallbackInfo info) {
        // Both checks must hold. On the server isClientSide is false, so brushing behaviour there
        // never changes.
        if (level.isClientSide() && FenveDorClient.isHoldingPaintBrush()) {
            info.cancel();
        }
    }
}
