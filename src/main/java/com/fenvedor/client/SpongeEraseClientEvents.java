/*
 * Turns a sneaking use-key press with a plain water bucket in the offhand into a server request to
 * erase one paint pixel. Target kinds are tried in a fixed order: easel, Sable sub-level, Create
 * contraption, chest, entity, then the vanilla crosshair block. The first kind that yields a hit
 * sends its own payload and cancels the vanilla action. For most kinds, a hit already cached by
 * PaintTargetHighlightRenderer is used directly. Otherwise a fresh ray search runs, and its result
 * counts only if a vanilla hit does not block it.
 */
package com.fenvedor.client;

import com.fenvedor.ChestPaintTargetHelper;
import com.fenvedor.CopycatPaintSurfaceHelper;
import com.fenvedor.CreateContraptionPaintHelper;
import com.fenvedor.EaselPaintTargetHelper;
import com.fenvedor.EntityPaintData;
import com.fenvedor.EntityPaintSurface;
import com.fenvedor.PaintBucketData;
import com.fenvedor.PaintSurface;
import com.fenvedor.PaintbrushItem;
import com.fenvedor.RequestSpongeEraseBlockPayload;
import com.fenvedor.RequestSpongeEraseContraptionPayload;
import com.fenvedor.RequestSpongeEraseEaselPayload;
import com.fenvedor.RequestSpongeEraseEntityPayload;
import com.fenvedor.RequestSpongeEraseSablePayload;
import com.fenvedor.SablePaintHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Cancels the vanilla use action while the player sneaks with a plain water bucket in the offhand,
 * and asks the server to erase the targeted paint pixel instead.
 */
@EventBusSubscriber(modid = "fenvedor", value = Dist.CLIENT)
public final class SpongeEraseClientEvents {
    private SpongeEraseClientEvents() {}

    /**
     * Highest priority, so the cancellation happens before lower-priority listeners of the event
     * run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onInteractionKeyMappingTriggered(InputEvent.InteractionKeyMappingTriggered event) {
        // Only the main-hand use trigger is handled. The water bucket is looked for in the
        // offhand, not in the hand that fired.
        if (!event.isUseItem() || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (minecraft.level == null || player == null) {
            return;
        }

        if (!hasSpongeEraseItems(player)) {
            return;
        }

        double blockReach = player.blockInteractionRange();
        EaselPaintTargetHelper.Hit easelHit = PaintTargetHighlightRenderer.easelHit();
        // True when the highlight renderer supplied the hit. Such a hit is accepted even if
        // vanillaWins is true, while a freshly searched hit must not be blocked.
        boolean easelHitMatchedVanillaTarget = easelHit != null;
        if (easelHit == null) {
            easelHit = EaselPaintTargetHelper.findHit(
                    minecraft.level,
                    player,
                    blockReach,
                    1.0F,
                    true);
        }
        boolean vanillaWins =
                easelHit != null && EaselPaintTargetHelper.isBlockedByVanillaHit(player, easelHit, blockReach, 1.0F);
        // Example: with no cached hit, a fresh hit behind a solid block has vanillaWins true and
        // is skipped, so the search falls through to Sable targets.
        if (easelHit != null && (easelHitMatchedVanillaTarget || !vanillaWins)) {
            PacketDistributor.sendToServer(
                    new RequestSpongeEraseEaselPayload(easelHit.pos(), easelHit.cellX(), easelHit.cellY(), easelHit.pixel()));
            consume(event);
            return;
        }

        SablePaintHelper.Hit sableHit = PaintTargetHighlightRenderer.sableHit();
        boolean sableHitMatchedVanillaTarget = sableHit != null;
        if (sableHit == null) {
            sableHit = SablePaintHelper.findHit(player, blockReach, 1.0F);
        }
        vanillaWins =
                sableHit != null && SablePaintHelper.isBlockedByVanillaHit(player, sableHit, blockReach, 1.0F);
        if (sableHit != null && (sableHitMatchedVanillaTarget || !vanillaWins)) {
            PacketDistributor.sendToServer(new RequestSpongeEraseSablePayload(
                    sableHit.subLevelId(), sableHit.pos(), sableHit.face(), sableHit.pixel()));
            consume(event);
            return;
        }

        // Contraptions have no cached highlight hit, so a contraption hit always has to pass the
        // vanilla-block test.
        CreateContraptionPaintHelper.Hit contraptionHit =
                CreateContraptionPaintHelper.findHit(player, blockReach, 1.0F);
        vanillaWins =
                contraptionHit != null
                        && CreateContraptionPaintHelper.isBlockedByVanillaHit(player, contraptionHit, blockReach, 1.0F);
        if (contraptionHit != null && !vanillaWins) {
            PacketDistributor.sendToServer(new RequestSpongeEraseContraptionPayload(
                    contraptionHit.entity().getId(), contraptionHit.localPos(), contraptionHit.face(), contraptionHit.pixel()));
            consume(event);
            return;
        }

        // Chest-like targets reuse the plain block erase payload, addressed by position, face and
        // pixel.
        ChestPaintTargetHelper.Hit itemTargetHit = PaintTargetHighlightRenderer.chestHit();
        boolean itemTargetHitMatchedVanillaTarget = itemTargetHit != null;
        if (itemTargetHit == null) {
            itemTargetHit = ChestPaintTargetHelper.findHit(minecraft.level, player, blockReach, 1.0F);
        }
        vanillaWins =
                itemTargetHit != null && ChestPaintTargetHelper.isBlockedByVanillaHit(player, itemTargetHit, blockReach, 1.0F);
        if (itemTargetHit != null && (itemTargetHitMatchedVanillaTarget || !vanillaWins)) {
            PacketDistributor.sendToServer(new RequestSpongeEraseBlockPayload(itemTargetHit.pos(), itemTargetHit.face(), itemTargetHit.pixel()));
            consume(event);
            return;
        }

        // Entities use the entity interaction range, not the block reach used above.
        double entityReach = player.entityInteractionRange();
        EntityPaintSurface.Hit customEntityHit = PaintTargetHighlightRenderer.customEntityHit();
        boolean customEntityHitMatchedVanillaTarget = customEntityHit != null;
        if (customEntityHit == null) {
            // Living entities are hit-tested against their model. The fallback search excludes
            // living paint targets, so no entity is found by both searches. The nearer of the two
            // is then kept.
            EntityPaintSurface.Hit livingHit = LivingEntityPaintModel.findHit(player, entityReach, 1.0F);
            EntityPaintSurface.Hit fallbackHit = EntityPaintSurface.findHit(player, entityReach, 1.0F,
                    entity -> !EntityPaintData.isLivingPaintTarget(entity));
            customEntityHit = nearest(livingHit, fallbackHit);
        }
        // For entities, only an intervening block hit can block the fresh result.
        vanillaWins =
                customEntityHit != null
                        && EntityPaintSurface.isBlockedByBlockHit(player, customEntityHit, entityReach, 1.0F);
        if (customEntityHit != null && (customEntityHitMatchedVanillaTarget || !vanillaWins)) {
            PacketDistributor.sendToServer(new RequestSpongeEraseEntityPayload(
                    customEntityHit.entity().getId(),
                    customEntityHit.face(),
                    customEntityHit.panelId(),
                    customEntityHit.pixel()));
            consume(event);
            return;
        }

        // Last resort: the vanilla crosshair target, accepted only when it is a block hit.
        HitResult hit = minecraft.hitResult;
        if (!(hit instanceof BlockHitResult blockHit) || hit.getType() != HitResult.Type.BLOCK) {
            return;
        }

        // If no request is sent, the event is left uncancelled and the vanilla use goes ahead.
        if (!sendBlockErase(minecraft, player, blockHit)) {
            return;
        }
        consume(event);
    }

    /**
     * Works out the face and pixel on the block under the crosshair and sends the erase request.
     * Returns false, sending nothing, for air, for blocks whose shift rule is not met, or for a
     * pixel out of range.
     */
    private static boolean sendBlockErase(Minecraft minecraft, LocalPlayer player, BlockHitResult hit) {
        if (minecraft.level == null) return false;
        BlockPos pos = hit.getBlockPos();
        BlockState state = minecraft.level.getBlockState(pos);
        if (state.isAir()) return false;
        if (PaintbrushItem.requiresShiftToPaint(state) && !player.isShiftKeyDown()) return false;

        double reach = player.blockInteractionRange();
        // Rays from the eye along the view to full block reach, for testing copycat surfaces.
        Vec3Pair pair = ray(player, reach, 1.0F);

        Direction face;
        int pixel;
        CopycatPaintSurfaceHelper.SurfaceHit copycatHit =
                CopycatPaintSurfaceHelper.intersectPrimarySurface(state, pos, pair.start, pair.end);
        // A copycat surface hit takes precedence. Otherwise the storage face, which may differ
        // from the face hit, chooses the surface used to map the hit point to a pixel.
        if (copycatHit != null) {
            face = copycatHit.face();
            pixel = copycatHit.pixel();
        } else {
            face = PaintSurface.storageFace(minecraft.level, pos, hit.getDirection());
            pixel = PaintSurface.of(minecraft.level, pos, face, 1.0F).pixelForHit(hit.getLocation(), pos);
        }
        // Only indices 0 to 4095 are sent. Any other value, including a negative one, returns
        // false.
        if (pixel < 0 || pixel >= 4096) return false;
        PacketDistributor.sendToServer(new RequestSpongeEraseBlockPayload(pos, face, pixel));
        return true;
    }

    private static boolean hasSpongeEraseItems(LocalPlayer player) {
        if (!player.isShiftKeyDown()) return false;
        return isPlainWaterBucket(player.getOffhandItem());
    }

    private static boolean isPlainWaterBucket(ItemStack stack) {
        // A water bucket counts as plain only when it carries no paint bucket colour.
        return stack.is(Items.WATER_BUCKET) && PaintBucketData.argb(stack) == null;
    }

    /**
     * Cancelling stops the vanilla use, and the swing flag still plays the arm swing.
     */
    private static void consume(InputEvent.InteractionKeyMappingTriggered event) {
        event.setCanceled(true);
        event.setSwingHand(true);
    }

    private static EntityPaintSurface.Hit nearest(EntityPaintSurface.Hit first, EntityPaintSurface.Hit second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        // On equal distances the first argument, the living-model hit, wins.
        return first.distanceSqr() <= second.distanceSqr() ? first : second;
    }

    private static Vec3Pair ray(Player player, double dist, float pt) {
        Vec3 eye = player.getEyePosition(pt);
        Vec3 look = player.getViewVector(pt);
        // The end point is the eye plus the unit view vector times dist. With dist 4.5, it lies
        // 4.5 blocks ahead.
        return new Vec3Pair(eye, eye.add(look.scale(dist)));
    }

    private record Vec3Pair(Vec3 start, Vec3 end) {}
}
