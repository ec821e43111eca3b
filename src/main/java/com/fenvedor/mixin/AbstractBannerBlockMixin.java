/*
 * Extends the banner block's pick-block result so that the clone item taken from a placed banner
 * carries the pixel design the client has cached for that position. The hook runs after the normal
 * stack is built and only writes to it when the store holds pixels for the position.
 */
package com.fenvedor.mixin;

import com.fenvedor.BannerDesignData;
import com.fenvedor.ClientBannerDesignStore;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AbstractBannerBlock.class, remap = false)
public abstract class AbstractBannerBlockMixin {
    @Inject(method = "getCloneItemStack", at = @At("RETURN"), cancellable = true)
    private void fenvedor$copyDesignToCreativeClone(LevelReader level, BlockPos pos, BlockState state,
                                                        CallbackInfoReturnable<ItemStack> cir) {
        int[] pixels = ClientBannerDesignStore.get(pos);
        // With no cached design for this position, the clone stack is left unchanged.
        if (pixels == null) return;
        ItemStack stack = cir.getReturnValue();
        BannerDesignData.writeItemDesign(stack, pixels);
        cir.setReturnValue(stack);
    }
}
