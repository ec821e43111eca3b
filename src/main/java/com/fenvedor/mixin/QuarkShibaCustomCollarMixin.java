/*
 * Adds custom ARGB collar colors to Quark's Shiba, targeted by name with @Pseudo, by reusing the
 * Shiba's own COLLAR_COLOR data field. Values 0 through 15 stay dye ids, and any other value is
 * read as a custom color. A custom color is saved under its own key and, because loading runs at
 * RETURN, is written back after the Shiba's own read. When the owner uses an item that DyeResolver
 * recognises, mobInteract replaces the default interaction.
 */
package com.fenvedor.mixin;

import com.fenvedor.DyeResolver;
import com.fenvedor.WolfCollarColorAccess;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "org.violetmoon.quark.content.mobs.entity.Shiba", remap = false)
public abstract class QuarkShibaCustomCollarMixin implements WolfCollarColorAccess {
    /**
     * Same key as the wolf mixin, so both store custom collars under one tag name.
     */
    private static final String FENVEDOR_COLLAR_KEY = "FenveDorCollarColor";

    @Shadow
    @Final
    private static EntityDataAccessor<Integer> COLLAR_COLOR;

    @Override
    public int fenveDor$getCollarArgb() {
        // COLLAR_COLOR is the shadowed Shiba field, so custom and dye-id values share one synced
        // slot.
        int current = ((TamableAnimal) (Object) this).getEntityData().get(COLLAR_COLOR);
        // Values 0-15 are plain dye ids, not custom colors.
        return current >= 0 && current <= 15 ? -1 : current;
    }

    @Override
    public void fenveDor$setCollarArgb(int argb) {
        // -1 means "no custom color", so that value leaves the stored dye id untouched.
        if (argb != -1) {
            ((TamableAnimal) (Object) this).getEntityData().set(COLLAR_COLOR, argb);
        }
    }

    @Inject(method = "addAdditionalSaveData", at = @At("RETURN"))
    private void fenveDor$saveCollarColor(CompoundTag tag, CallbackInfo ci) {
        int argb = fenveDor$getCollarArgb();
        if (argb != -1) {
            // Dye ids are never written here, because the getter reports them as -1.
            tag.putInt(FENVEDOR_COLLAR_KEY, argb);
        }
    }

    @Inject(method = "readAdditionalSaveData", at = @At("RETURN"))
    private void fenveDor$loadCollarColor(CompoundTag tag, CallbackInfo ci) {
        if (tag.contains(FENVEDOR_COLLAR_KEY)) {
            // Runs after the original load, so a saved custom color overwrites whatever dye id
            // that load set.
            fenveDor$setCollarArgb(tag.getInt(FENVEDOR_COLLAR_KEY));
        }
    }

    @Inject(method = "mobInteract", at = @At("HEAD"), cancellable = true)
    private void fenveDor$dyeCollar(Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        TamableAnimal self = (TamableAnimal) (Object) this;
        // Untamed Shibas, and players other than the owner, fall through to the Shiba's normal
        // interaction.
        if (!self.isTame() || !self.isOwnedBy(player)) {
            return;
        }

        ItemStack stack = player.getItemInHand(hand);
        Integer color = DyeResolver.resolve(stack);
        // Null means the held item is not a recognised color, so the normal interaction runs.
        if (color == null) {
            return;
        }

        // Forces full alpha. For example, 0x3366CC becomes 0xFF3366CC, which as an int is negative
        // and therefore never in the dye-id range 0 to 15.
        int argb = 0xFF000000 | color;
        // The client only reports CONSUME. The change is made on the server and reaches the client
        // through the synced field.
        if (self.level().isClientSide) {
            cir.setReturnValue(InteractionResult.CONSUME);
            return;
        }

        // Reapplying the same color consumes nothing but still returns SUCCESS.
        if (fenveDor$getCollarArgb() != argb) {
            fenveDor$setCollarArgb(argb);
            stack.consume(1, player);
        }
        cir.setReturnValue(InteractionResult.SUCCESS);
    }
}
