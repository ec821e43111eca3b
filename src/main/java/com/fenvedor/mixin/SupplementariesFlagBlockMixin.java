/*
 * When a Supplementaries flag block is cloned, as by a creative pick, copies the banner design
 * held in ClientBannerDesignStore for that position into the returned item. If no design is stored
 * for the position, the original clone stack is returned unchanged.
 */
package com.fenvedor.mixin;

import com.fenvedor.BannerDesignData;
import com.fenvedor.ClientBannerDesignStore;

import net.mehvahdjukaar.supplementaries.common.block.blocks.FlagBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = FlagBlock.class, remap = false)
public abstract class SupplementariesFlagBlockMixin {
    @Inject(method = "getCloneItemStack", at = @At("RETURN"), cancellable = true)
    private void fenvedor$copyDesignToCreativeClone(
            LevelReader level,
            BlockPos pos,
            BlockState state,
            CallbackInfoReturnable<ItemStack> cir
    ) {
        int[] design = ClientBannerDesignStore.get(pos);
        if (design != null) {
            ItemStack result = cir.getReturnValue();
            // writeItemDesign changes the returned stack itself, which is then set again as the
            // return value.
            BannerDesignData.writeItemDesign(result, design);
            cir.setReturnValue(result);
        }
    }
}
