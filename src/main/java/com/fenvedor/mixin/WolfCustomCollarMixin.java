/*
 * Gives vanilla Wolf a separate synced int for a custom ARGB collar color, with -1 meaning none,
 * kept apart from the vanilla collar dye. The field is registered with defineId, defaults to -1 in
 * defineSynchedData, is written to save data only when set, and on load is always reset to the
 * saved value or -1. At HEAD, mobInteract lets the owner apply a color from DyeResolver and
 * consumes one item on the server only when the color changes.
 */
package com.fenvedor.mixin;

import com.fenvedor.DyeResolver;
import com.fenvedor.WolfCollarColorAccess;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Wolf.class)
public abstract class WolfCustomCollarMixin implements WolfCollarColorAccess {
    @Unique
    private static final String FENVEDOR_COLLAR_KEY = "FenveDorCollarColor";

    /**
     * Registered at class initialisation against Wolf.class. It must also get a default in
     * defineSynchedData before any get or set.
     */
    @Unique
    private static final EntityDataAccessor<Integer> FENVEDOR_COLLAR_ARGB =
            SynchedEntityData.defineId(Wolf.class, EntityDataSerializers.INT);

    @Override
    public int fenveDor$getCollarArgb() {
        return ((Wolf) (Object) this).getEntityData().get(FENVEDOR_COLLAR_ARGB);
    }

    @Override
    public void fenveDor$setCollarArgb(int argb) {
        ((Wolf) (Object) this).getEntityData().set(FENVEDOR_COLLAR_ARGB, argb);
    }

    @Inject(method = "defineSynchedData", at = @At("RETURN"))
    private void fenveDor$defineCollarColor(SynchedEntityData.Builder builder, CallbackInfo ci) {
        // Runs at RETURN, after the wolf's own fields are defined. -1 marks a wolf with no custom
        // collar.
        builder.define(FENVEDOR_COLLAR_ARGB, -1);
    }

    @Inject(method = "addAdditionalSaveData", at = @At("RETURN"))
    private void fenveDor$saveCollarColor(CompoundTag tag, CallbackInfo ci) {
        int argb = fenveDor$getCollarArgb();
        // A wolf without a custom color writes no key, so its save data is unchanged.
        if (argb != -1) {
            tag.putInt(FENVEDOR_COLLAR_KEY, argb);
        }
    }

    @Inject(method = "readAdditionalSaveData", at = @At("RETURN"))
    private void fenveDor$loadCollarColor(CompoundTag tag, CallbackInfo ci) {
        // Always sets the value, so a wolf loaded without the key is reset to -1 rather than
        // keeping an earlier value.
        fenveDor$setCollarArgb(tag.contains(FENVEDOR_COLLAR_KEY) ? tag.getInt(FENVEDOR_COLLAR_KEY) : -1);
    }

    @Inject(method = "mobInteract", at = @At("HEAD"), cancellable = true)
    private void fenveDor$dyeCollar(Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        Wolf self = (Wolf) (Object) this;
        // Untamed wolves, and players other than the owner, fall through to vanilla interaction.
        if (!self.isTame() || !self.isOwnedBy(player)) {
            return;
        }

        ItemStack stack = player.getItemInHand(hand);
        Integer color = DyeResolver.resolve(stack);
        if (color == null) {
            return;
        }

        // Forces full alpha. For example, 0x3366CC becomes 0xFF3366CC.
        int argb = 0xFF000000 | color;
        // The client only reports CONSUME. The server makes the change, and the synced field
        // carries it back to the client.
        if (self.level().isClientSide) {
            cir.setReturnValue(InteractionResult.CONSUME);
            return;
        }

        // Reapplying the same color consumes nothing but still returns SUCCESS, which cancels the
        // vanilla interaction.
        if (fenveDor$getCollarArgb() != argb) {
            fenveDor$setCollarArgb(argb);
            stack.consume(1, player);
        }
        cir.setReturnValue(InteractionResult.SUCCESS);
    }
}
