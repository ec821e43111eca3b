/*
 * Teaches the loom menu to work with mixed pigments and copied banner designs. Shift-clicking a
 * pigment from the player inventory moves it into the dye slot. Building the result with a pigment
 * in the dye slot replaces the vanilla result with a banner that has one extra pattern layer in
 * the nearest vanilla dye, plus the exact pigment colour recorded for that layer. After a normal
 * result setup, a pixel design stored on the pattern item is written onto a banner result.
 */
package com.fenvedor.mixin;

import com.fenvedor.BannerDesignData;
import com.fenvedor.CustomBannerColorData;
import com.fenvedor.CustomDyeObjectData;
import com.fenvedor.MixedPigmentItem;
import com.fenvedor.NamedPaintColor;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.LoomMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LoomMenu.class, remap = false)
public abstract class LoomMenuMixin {
   /**
    * The shadowed loom slots are used both for their contents and for their index fields, which
    * are compared with the clicked slot index.
    */
   @Shadow @Final private Slot bannerSlot;
   @Shadow @Final private Slot dyeSlot;
   @Shadow @Final private Slot patternSlot;
   @Shadow @Final private Slot resultSlot;

   @Inject(method = "quickMoveStack", at = @At("HEAD"), cancellable = true)
   private void fenvedor$quickMoveMixedPigmentToDyeSlot(Player player, int index,
                                                            CallbackInfoReturnable<ItemStack> cir) {
       // Clicks on the loom's own slots keep the vanilla move behaviour.
       if (index == resultSlot.index || index == dyeSlot.index
               || index == bannerSlot.index || index == patternSlot.index) return;
       // Only player inventory and hotbar slots
       if (index < 4 || index >= 40) return;
       Slot source = ((LoomMenu)(Object)this).getSlot(index);
       if (source == null || !source.hasItem()) return;
       ItemStack sourceStack = source.getItem();
       if (MixedPigmentItem.color(sourceStack) == null) return;

       ItemStack before = sourceStack.copy();
       dyeSlot.safeInsert(sourceStack);
       // If the dye slot took nothing, returning EMPTY ends the shift-click instead of falling
       // back to vanilla routing.
       if (sourceStack.getCount() == before.getCount()) {
           cir.setReturnValue(ItemStack.EMPTY);
           return;
       }

       if (sourceStack.isEmpty()) {
           // A fully moved stack clears the source slot; a partial move only marks it changed.
           source.setByPlayer(ItemStack.EMPTY);
       } else {
           source.setChanged();
       }
       source.onTake(player, sourceStack);
       // Returns the pre-move copy, a non-empty stack with the original count, to show that
       // something moved.
       cir.setReturnValue(before);
   }

    @Inject(method = "setupResultSlot", at = @At("HEAD"), cancellable = true)
    private void fenvedor$useMixedPigmentDye(Holder<BannerPattern> pattern, CallbackInfo ci) {
        NamedPaintColor color = MixedPigmentItem.color(dyeSlot.getItem());
        if (color == null) return;

        ItemStack banner = bannerSlot.getItem();
        ItemStack after = ItemStack.EMPTY;
        if (!banner.isEmpty()) {
            after = banner.copyWithCount(1);
            // The vanilla layer stores only the nearest DyeColor, while the exact pigment colour
            // is kept separately under the new layer's index.
            DyeColor dye = CustomDyeObjectData.nearestDyeColor(color);
            // The layer count before the append is the index the new layer will take; for example,
            // a banner with 2 layers gets its pigment layer at index 2.
            int layerIndex = banner.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY).layers().size();
            after.update(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY,
                layers -> new BannerPatternLayers.Builder().addAll(layers).add(pattern, dye).build());
            CustomBannerColorData.appendPatternColor(after, layerIndex, color);
            int[] pixels = BannerDesignData.read(patternSlot.getItem());
            if (pixels != null && after.getItem() instanceof BannerItem) {
                BannerDesignData.writeItemDesign(after, pixels);
            }
        }

        // The result slot is set only when the stack actually differs.
        if (!ItemStack.matches(after, resultSlot.getItem())) {
            resultSlot.set(after);
        }
        // Cancelling skips the whole vanilla body, including when the banner slot is empty and the
        // result becomes EMPTY. This also skips the RETURN injector below, which is why this path
        // writes the design itself.
        ci.cancel();
    }

    @Inject(method = "setupResultSlot", at = @At("RETURN"))
    private void fenvedor$copyBannerDesignToResult(Holder<BannerPattern> pattern, CallbackInfo ci) {
        // Runs only after normal setups, since the pigment path cancels at the head.
        int[] pixels = BannerDesignData.read(patternSlot.getItem());
        if (pixels == null) return;
        ItemStack result = resultSlot.getItem();
        if (result.getItem() instanceof BannerItem) {
            BannerDesignData.writeItemDesign(result, pixels);
            // Setting the slot again after changing the stack in place marks the result slot as
            // changed.
            resultSlot.set(result);
        }
    }
}
