/*
 * Intercepts main-hand use-item presses while the offhand holds an item whose registry path ends
 * in "glass_pane", and turns them into paint-pane requests to the server. A SablePaintHelper hit
 * is tried first, then a CreateContraptionPaintHelper hit. When a request is sent, the vanilla use
 * action is cancelled and the hand swings; otherwise the event is left untouched. Sneaking selects
 * erase mode.
 */
package com.fenvedor.client;

import com.fenvedor.CreateContraptionPaintHelper;
import com.fenvedor.RequestPaintPaneContraptionPayload;
import com.fenvedor.RequestPaintPaneSablePayload;
import com.fenvedor.SablePaintHelper;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "fenvedor", value = Dist.CLIENT)
public final class PaintPaneClientEvents {
    private PaintPaneClientEvents() {
    }

    @SubscribeEvent
    public static void onInteractionKeyMappingTriggered(InputEvent.InteractionKeyMappingTriggered event) {
        // Off-hand presses and attack or pick presses are ignored.
        if (!event.isUseItem() || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (minecraft.level == null || player == null) {
            return;
        }
        if (!hasGlassPane(player)) {
            return;
        }

        boolean erase = player.isShiftKeyDown();
        double range = player.blockInteractionRange();
        // A hit already cached by the highlight renderer counts as reachable and skips the
        // vanilla-block check. Only a freshly searched hit must pass that check.
        SablePaintHelper.Hit sableHit = PaintTargetHighlightRenderer.sableHit();
        boolean reachableSableHit = sableHit != null;
        if (sableHit == null) {
            sableHit = SablePaintHelper.findHit(player, range, 1.0F);
        }
        // Sable hits take priority, so a contraption is only tried when no usable Sable hit
        // exists.
        if (sableHit != null && (reachableSableHit || !SablePaintHelper.isBlockedByVanillaHit(player, sableHit, range, 1.0F))) {
            PacketDistributor.sendToServer(new RequestPaintPaneSablePayload(
                    erase,
                    sableHit.subLevelId(),
                    sableHit.pos(),
                    sableHit.face(),
                    sableHit.pixel()
            ));
            // Cancelling stops the vanilla item use from also running for this press.
            event.setCanceled(true);
            event.setSwingHand(true);
            return;
        }

        CreateContraptionPaintHelper.Hit contraptionHit = CreateContraptionPaintHelper.findHit(player, range, 1.0F);
        if (contraptionHit == null) {
            return;
        }
        // Without sneaking, only entities matching isAeronauticsContraptionEntity can be painted;
        // other contraptions fall through to vanilla use.
        if (!player.isShiftKeyDown() && !CreateContraptionPaintHelper.isAeronauticsContraptionEntity(contraptionHit.entity())) {
            return;
        }
        if (CreateContraptionPaintHelper.isBlockedByVanillaHit(player, contraptionHit, range, 1.0F)) {
            return;
        }

        // The contraption is identified by entity id, with the position given in contraption-local
        // coordinates.
        PacketDistributor.sendToServer(new RequestPaintPaneContraptionPayload(
                erase,
                contraptionHit.entity().getId(),
                contraptionHit.localPos(),
                contraptionHit.face(),
                contraptionHit.pixel()
        ));
        event.setCanceled(true);
        event.setSwingHand(true);
    }

    /**
     * Only the registry path is checked, lower-cased, so any namespace matches. For example,
     * white_stained_glass_pane qualifies.
     */
    private static boolean hasGlassPane(LocalPlayer player) {
        ItemStack offhand = player.getOffhandItem();
        if (offhand.isEmpty()) {
            return false;
        }
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(offhand.getItem());
        return key != null && key.getPath().toLowerCase(Locale.ROOT).endsWith("glass_pane");
    }
}
