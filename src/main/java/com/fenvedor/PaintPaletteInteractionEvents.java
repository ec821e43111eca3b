/*
 * Catches right-clicks with bone meal on a palette color well at the highest priority. It cancels
 * the event with SUCCESS and denies both block and item use, then extracts pigment on the server.
 * Other items, other blocks and clicks outside the color wells leave the event untouched for the
 * block's own handlers.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "fenvedor")
public final class PaintPaletteInteractionEvents {
    private PaintPaletteInteractionEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        InteractionHand hand = event.getHand();
        ItemStack held = player.getItemInHand(hand);
        // The cheap item check runs before any world lookup.
        if (!held.is(Items.BONE_MEAL)) return;

        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        if (!state.is(FenveDor.PAINT_PALETTE.get())) return;
        if (!(level.getBlockEntity(pos) instanceof PaintPaletteBlockEntity palette)) return;

        int slot = PaintPaletteBlock.colorSlot(state, pos, event.getHitVec().getLocation());
        // The water well and clicks outside the wells return -1 here, so those clicks are left
        // alone.
        if (slot < 0) return;

        // Both sides cancel identically so client and server agree; neither useItemOn nor bone
        // meal's own use then runs.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setUseBlock(TriState.FALSE);
        event.setUseItem(TriState.FALSE);
        if (!level.isClientSide()) {
            PaintPaletteBlock.extractPigment(held, hand, palette, slot, level, pos, player);
        }
    }
}
