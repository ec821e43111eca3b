/*
 * Intercepts item use on a Create sail block so that a painted sail variant is placed beside the
 * clicked sail through the mod's own placement routine. Any other item returns at once and falls
 * through to the sail's own handling.
 */
package com.fenvedor.mixin;

import com.fenvedor.DecorVariantItem;
import com.fenvedor.DecorVariantItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.simibubi.create.content.contraptions.bearing.SailBlock", remap = false)
public abstract class CreateSailBlockMixin {

   @Inject(method = "useItemOn", at = @At("HEAD"), cancellable = true)
   private void fenvedor$placeDyedSail(ItemStack stack,
                                               BlockState state, Level level, BlockPos pos, Player player,
                                               InteractionHand hand, BlockHitResult hit,
                                               CallbackInfoReturnable<ItemInteractionResult> cir) {
       if (!DecorVariantItems.isPaintedSailVariant(stack)) return;
       // A missing player, a sneaking player or a player without build permission gets the click
       // handed back to the block's default interaction instead of a placement.
       if (player == null || player.isShiftKeyDown() || !player.mayBuild()) {
           cir.setReturnValue(ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION);
           return;
       }
       boolean placed = DecorVariantItem.tryPlaceCreateSailBeside(stack, level, pos, state, player, hit);
       // A failed placement also passes to the default interaction, so the click is not consumed.
       cir.setReturnValue(placed ? ItemInteractionResult.SUCCESS
               : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION);
   }
}
