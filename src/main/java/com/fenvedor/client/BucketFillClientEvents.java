/*
 * Turns a use-item key press into a bucket-fill request sent to the server. It acts only when the
 * main hand holds stored paint or a dye that can be resolved and the offhand holds an empty
 * bucket. It tries a Sable sub-level target first, preferring the hit the highlight renderer
 * already previewed, and otherwise falls back to a Create contraption target. When a target is
 * chosen, the vanilla use action is cancelled and a hand swing is played; when none qualifies, the
 * event passes through unchanged.
 */
package com.fenvedor.client;

import com.fenvedor.CreateContraptionPaintHelper;
import com.fenvedor.DyeResolver;
import com.fenvedor.PaintBucketData;
import com.fenvedor.RequestBucketFillContraptionPayload;
import com.fenvedor.RequestBucketFillSablePayload;
import com.fenvedor.SablePaintHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "fenvedor", value = Dist.CLIENT)
public final class BucketFillClientEvents {
    private BucketFillClientEvents() {
    }

    @SubscribeEvent
    public static void onInteractionKeyMappingTriggered(InputEvent.InteractionKeyMappingTriggered event) {
        // Only main-hand use presses count, so the offhand pass of the same press and any attack
        // or pick presses are ignored.
        if (!event.isUseItem() || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (minecraft.level == null || player == null || !hasBucketFillItems(player)) {
            return;
        }
        // The reach is the player's own block interaction range, and rays are cast at a partial
        // tick of 1.0.
        double range = player.blockInteractionRange();
        SablePaintHelper.Hit sableHit = PaintTargetHighlightRenderer.sableHit();
        // A previewed hit skips the vanilla-blocking test below, so the surface the player sees
        // highlighted is the one filled. A freshly cast hit is used only if no vanilla block hit
        // hides it within range.
        boolean previewedSableHit = sableHit != null;
        if (sableHit == null) {
            sableHit = SablePaintHelper.findHit(player, range, 1.0F);
        }
        if (sableHit != null && (previewedSableHit || !SablePaintHelper.isBlockedByVanillaHit(player, sableHit, range, 1.0F))) {
            PacketDistributor.sendToServer(new RequestBucketFillSablePayload(
                sableHit.subLevelId(),
                sableHit.pos(),
                sableHit.face(),
                sableHit.pixel()
            ));
            // Cancelling keeps the vanilla use action from also running on this press, while
            // setSwingHand still shows the swing.
            event.setCanceled(true);
            event.setSwingHand(true);
            return;
        }

        CreateContraptionPaintHelper.Hit contraptionHit = CreateContraptionPaintHelper.findHit(player, range, 1.0F);
        // A contraption needs the player to sneak, unless its entity is an Aeronautics
        // contraption, where a plain use press is enough.
        if (contraptionHit != null
            && (player.isShiftKeyDown() || CreateContraptionPaintHelper.isAeronauticsContraptionEntity(contraptionHit.entity()))) {
            // This returns without cancelling, so a nearer vanilla block interaction proceeds
            // normally.
            if (CreateContraptionPaintHelper.isBlockedByVanillaHit(player, contraptionHit, range, 1.0F)) {
                return;
            }
            PacketDistributor.sendToServer(new RequestBucketFillContraptionPayload(
                contraptionHit.entity().getId(),
                contraptionHit.localPos(),
                contraptionHit.face(),
                contraptionHit.pixel()
            ));
            event.setCanceled(true);
            event.setSwingHand(true);
        }
    }

    /**
     * True only with an empty bucket in the offhand and a main-hand item that either carries a
     * paint-bucket color or maps to a dye through DyeResolver.
     */
    private static boolean hasBucketFillItems(LocalPlayer player) {
        ItemStack mainHand = player.getMainHandItem();
        if (mainHand.isEmpty() || !isEmptyBucket(player.getOffhandItem())) {
            return false;
        }
        return PaintBucketData.color(mainHand) != null || DyeResolver.resolve(mainHand) != null;
    }

    private static boolean isEmptyBucket(ItemStack stack) {
        return stack.is(Items.BUCKET);
    }
}
