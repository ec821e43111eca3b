/*
 * Client-side painting input: it turns the use key, a mouse binding and Ctrl+Z into paint, undo
 * and brush-size requests sent to the server, and it draws the paint overlays on each render
 * stage. A use-key press goes through onInteractionKeyMappingTriggered. While the key stays held,
 * onClientTick repeats a similar target search every tick through sendCurrentPaintStroke or
 * sendCurrentPrimitiveStroke. Brush targets are tried in a fixed priority (easel, sable,
 * contraption, chest, armor, entity, custom block surface, plain block), and each chosen pixel
 * goes through sendSurfaceStroke, which interpolates between consecutive points on the same
 * surface. All handlers share static state (last stroke point, latched easel, brush-held flag,
 * size index), which is cleared on reset, size change, undo and login or logout.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.fenvedor.CanvasBlock;
import com.fenvedor.ChestPaintTargetHelper;
import com.fenvedor.ClientBannerColorStore;
import com.fenvedor.ClientBannerDesignStore;
import com.fenvedor.ClientCauldronColorStore;
import com.fenvedor.ClientContraptionPaintStore;
import com.fenvedor.ClientEntityPaintStore;
import com.fenvedor.ClientPaintStore;
import com.fenvedor.ClientSablePaintStore;
import com.fenvedor.ClientSableWorldPaintRecovery;
import com.fenvedor.CopycatPaintSurfaceHelper;
import com.fenvedor.CreateContraptionPaintHelper;
import com.fenvedor.DyeResolver;
import com.fenvedor.EaselBlock;
import com.fenvedor.EaselPaintTargetHelper;
import com.fenvedor.EntityPaintData;
import com.fenvedor.EntityPaintSurface;
import com.fenvedor.FacePaint;
import com.fenvedor.PaintBucketData;
import com.fenvedor.PaintSurface;
import com.fenvedor.PaintSurfaceCache;
import com.fenvedor.PaintbrushItem;
import com.fenvedor.FenveDor;
import com.fenvedor.FenveDorConfig;
import com.fenvedor.PrimitivePaint;
import com.fenvedor.RequestArmorPaintPayload;
import com.fenvedor.RequestBlockPaintPayload;
import com.fenvedor.RequestContraptionPaintPayload;
import com.fenvedor.RequestEaselCanvasPayload;
import com.fenvedor.RequestEaselPaintPayload;
import com.fenvedor.RequestEntityPaintPayload;
import com.fenvedor.RequestPrimitivePaintPayload;
import com.fenvedor.RequestSablePaintPayload;
import com.fenvedor.RequestThrowInkPayload;
import com.fenvedor.RequestUndoPaintPayload;
import com.fenvedor.SablePaintHelper;
import com.fenvedor.VanillaGridBrush;

import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Subscribed only for the client dist, so none of these handlers run on a dedicated server; all
 * state below is static and shared between them.
 */
@EventBusSubscriber(modid = "fenvedor", value = Dist.CLIENT)
public final class FenveDorClient {
    /**
     * Defaults to GLFW mouse button 2, the middle button. A press cycles PAINT_SIZES, either
     * directly in onMouseButtonPre or through consumeClick in onClientTick.
     */
    public static final KeyMapping CYCLE_PAINT_SIZE_KEY = new KeyMapping("key.fenvedor.cycle_paint_size", InputConstants.Type.MOUSE, 2, "key.categories.fenvedor");
    /**
     * Brush sizes stepped through by cyclePaintSize; the index wraps, so 1 comes again after -4.
     * The -4 entry is the same value currentBrushSize returns when the config forces the vanilla
     * 16 grid.
     */
    private static final int[] PAINT_SIZES = new int[]{1, 3, 5, -4};
    /**
     * Surface key and coordinates of the last point sent; sendSurfaceStroke interpolates from it
     * only while the key is unchanged. Null means the next point starts a new stroke.
     */
    private static LastPaintStroke lastPaintStroke;
    /**
     * True while this class has started item use via holdPaintBrush; resetPaintBrush stops item
     * use only when this is set, so uses started elsewhere are left alone.
     */
    private static boolean holdingPaintBrush;
    private static int paintSizeIndex;
    /**
     * Set when onMouseButtonPre has already cycled the size, so the next tick discards at most one
     * queued click of the same binding and one press never cycles twice.
     */
    private static boolean suppressCycleKeyClick;
    /**
     * Easel a stroke is latched to. While it is set, held-key strokes land only on this easel and
     * clicks elsewhere are swallowed; resetPaintBrush and login/logout clear it.
     */
    private static BlockPos activeEaselStrokePos;

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Every overlay renderer gets every stage event; PaintTargetHighlightRenderer runs last,
        // and the click handler later reads its cached hits.
        PaintOverlayRenderer.render(event);
        EntityPaintOverlayRenderer.render(event);
        ContraptionPaintOverlayRenderer.render(event);
        SablePaintOverlayRenderer.render(event);
        DyeBathWaterOverlayRenderer.render(event);
        BannerDesignOverlayRenderer.render(event);
        PaintTargetHighlightRenderer.render(event);
    }

    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        // Action 1 is a GLFW press and key 90 is Z; repeats and releases are ignored.
        if (event.getAction() != 1 || event.getKey() != 90) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        // No undo while a screen is open, so typing Z into a text field does not trigger it.
        if (mc.level == null || mc.player == null || mc.screen != null) {
            return;
        }

        long window = mc.getWindow().getWindow();
        // Either left (341) or right (345) Control must be down, making this Ctrl+Z.
        if (!InputConstants.isKeyDown(window, 341) && !InputConstants.isKeyDown(window, 345)) {
            return;
        }

        // Dropping the last point makes the next stroke start fresh instead of interpolating from
        // a point painted before the undo.
        lastPaintStroke = null;
        PacketDistributor.sendToServer(new RequestUndoPaintPayload(), new CustomPacketPayload[0]);
    }

    @SubscribeEvent
    public static void onInteractionKeyMappingTriggered(InputEvent.InteractionKeyMappingTriggered event) {
        // Only use-item triggers are handled; attack and pick-block triggers pass through
        // untouched.
        if (!event.isUseItem()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (mc.level == null || player == null) {
            return;
        }

        ItemStack mainHand = player.getMainHandItem();
        ItemStack hand = player.getItemInHand(event.getHand());
        // The color guide opens from either hand and suppresses both the vanilla use and the arm
        // swing.
        if (hand.is(FenveDor.PAINTERS_COLOR_GUIDE.get())) {
            PaintersColorGuideClient.open();
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }
        // Aiming at a paint palette block returns without cancelling, so the vanilla use proceeds
        // against that block.
        if (mc.hitResult instanceof BlockHitResult blockResult
                && mc.level.getBlockState(blockResult.getBlockPos()).is(FenveDor.PAINT_PALETTE.get())) {
            return;
        }

        // A canvas item in the main hand is placed on an easel cell only when an unobstructed
        // easel hit exists; otherwise control falls through to the checks below.
        double blockRange = player.blockInteractionRange();
        if (event.getHand() == InteractionHand.MAIN_HAND && mainHand.is(FenveDor.CANVAS_ITEM.get())) {
            EaselPaintTargetHelper.Hit hit = EaselPaintTargetHelper.findHit(mc.level, player, blockRange, 1.0F, false);
            if (hit != null && !EaselPaintTargetHelper.isBlockedByVanillaHit(player, hit, blockRange, 1.0F)) {
                PacketDistributor.sendToServer(new RequestEaselCanvasPayload(hit.pos(), hit.cellX(), hit.cellY(), hit.pixel()), new CustomPacketPayload[0]);
                event.setCanceled(true);
                event.setSwingHand(true);
                return;
            }
        }

        // A non-zero pigment marks a primitive paint item in the main hand. These items paint
        // without a brush and take precedence over the whole brush branch.
        if (event.getHand() == InteractionHand.MAIN_HAND && PrimitivePaint.pigmentForStack(mainHand) != 0) {
            // Sneaking with an ink sac throws ink instead of painting.
            if (mainHand.is(Items.INK_SAC) && player.isShiftKeyDown()) {
                PacketDistributor.sendToServer(new RequestThrowInkPayload(), new CustomPacketPayload[0]);
                event.setCanceled(true);
                event.setSwingHand(true);
                return;
            }
            // Custom surfaces are tried first, with reach capped near the vanilla hit, then the
            // plain block face. If neither accepts, the event continues to the brush checks.
            BlockHitResult blockResult = mc.hitResult instanceof BlockHitResult result && result.getType() == HitResult.Type.BLOCK ? result : null;
            CopycatPaintSurfaceHelper.BlockSurfaceHit customHit = customBlockSurfaceHit(mc, player, 1.0F, blockResult);
            if (customHit != null && sendPrimitiveBlockSurfaceStroke(mc, player, customHit)) {
                event.setCanceled(true);
                event.setSwingHand(true);
                return;
            }
            if (blockResult != null && sendPrimitiveBlockStroke(mc, player, blockResult, 1.0F)) {
                event.setCanceled(true);
                event.setSwingHand(true);
                return;
            }
        }

        // Without a vanilla brush in either hand, only the bucket-only erase is tried, and the
        // handler ends here either way.
        if (!hasBrush(player)) {
            if (VanillaGridBrushClient.tryBucketOnlyBlockErase(player, event.getHand(), hand, mc)) {
                event.setCanceled(true);
                event.setSwingHand(true);
            }
            return;
        }
        // A null paintHand (a placement-tool source in either hand) makes canUseBrushAsPaintbrush
        // fail, so the handler stops at the next check.
        InteractionHand paintHand = brushHand(player);
        if (!canUseBrushAsPaintbrush(player, paintHand, hasCleanBrushCanvasTarget(mc, player, blockRange, 1.0F))) {
            return;
        }

        double entityRange = player.entityInteractionRange();
        // Hits cached by the highlight renderer are used without the occlusion test; only freshly
        // searched hits are checked against the vanilla hit.
        EaselPaintTargetHelper.Hit easelEntityHit = PaintTargetHighlightRenderer.easelHit();
        boolean easelFromRenderer = easelEntityHit != null;
        if (easelEntityHit == null) {
            easelEntityHit = EaselPaintTargetHelper.findHit(mc.level, player, blockRange, 1.0F, true);
        }
        if (easelEntityHit != null && (easelFromRenderer || !EaselPaintTargetHelper.isBlockedByVanillaHit(player, easelEntityHit, blockRange, 1.0F))) {
            if (paintHand != null) {
                holdPaintBrush(player, paintHand);
            }
            sendEaselStroke(easelEntityHit);
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }
        // An easel was found but something vanilla blocks it. The click is still swallowed and the
        // easel latched, so the stroke stays on that easel instead of painting the obstruction.
        if (easelEntityHit != null) {
            activeEaselStrokePos = easelEntityHit.pos();
            if (paintHand != null) {
                holdPaintBrush(player, paintHand);
            }
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }
        // An easel stroke already in progress keeps consuming clicks even after the crosshair has
        // left the easel.
        if (activeEaselStrokePos != null) {
            if (paintHand != null) {
                holdPaintBrush(player, paintHand);
            }
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }

        // Off-hand triggers stop here; every target below is painted only from the main-hand
        // trigger.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        SablePaintHelper.Hit sableHit = PaintTargetHighlightRenderer.sableHit();
        boolean sableFromRenderer = sableHit != null;
        if (sableHit == null) {
            sableHit = SablePaintHelper.findHit(player, blockRange, 1.0F);
        }
        if (sableHit != null && (sableFromRenderer || !SablePaintHelper.isBlockedByVanillaHit(player, sableHit, blockRange, 1.0F))) {
            if (paintHand != null) {
                holdPaintBrush(player, paintHand);
            }
            sendSableStroke(sableHit);
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }

        // Contraption painting needs sneaking unless isAeronauticsContraptionEntity accepts the
        // entity, and canvas or easel blocks on a contraption are refused.
        CreateContraptionPaintHelper.Hit contraptionHit = CreateContraptionPaintHelper.findHit(player, blockRange, 1.0F);
        if (contraptionHit != null
                && canPaintContraptionHit(contraptionHit)
                && (player.isShiftKeyDown() || CreateContraptionPaintHelper.isAeronauticsContraptionEntity(contraptionHit.entity()))
                && !CreateContraptionPaintHelper.isBlockedByVanillaHit(player, contraptionHit, blockRange, 1.0F)) {
            if (paintHand != null) {
                holdPaintBrush(player, paintHand);
            }
            sendContraptionStroke(contraptionHit);
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }

        // A fresh chest search runs only while sneaking; a chest hit cached by the renderer is
        // used even without sneaking.
        ChestPaintTargetHelper.Hit chestEntityHit = PaintTargetHighlightRenderer.chestHit();
        boolean chestFromRenderer = chestEntityHit != null;
        if (chestEntityHit == null && player.isShiftKeyDown()) {
            chestEntityHit = ChestPaintTargetHelper.findHit(mc.level, player, blockRange, 1.0F);
        }
        if (chestEntityHit != null && (chestFromRenderer || !ChestPaintTargetHelper.isBlockedByVanillaHit(player, chestEntityHit, blockRange, 1.0F))) {
            if (paintHand != null) {
                holdPaintBrush(player, paintHand);
            }
            sendChestStroke(chestEntityHit);
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }

        // Armor is always searched fresh and checked for block occlusion, using entity range
        // rather than block range.
        ArmorPaintModel.Hit armorHit = ArmorPaintModel.findHit(player, entityRange, 1.0F);
        if (armorHit != null && !ArmorPaintModel.isBlockedByBlockHit(player, armorHit, entityRange, 1.0F)) {
            if (paintHand != null) {
                holdPaintBrush(player, paintHand);
            }
            sendArmorStroke(armorHit);
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }

        EntityPaintSurface.Hit entitySurfaceHit = PaintTargetHighlightRenderer.customEntityHit();
        boolean entityFromRenderer = entitySurfaceHit != null;
        if (entitySurfaceHit == null) {
            // Sneaking widens the search to non-living paint surfaces and takes the closer of the
            // two hits; without sneaking only the living model is searched.
            entitySurfaceHit = player.isShiftKeyDown()
                    ? nearest(LivingEntityPaintModel.findHit(player, entityRange, 1.0F),
                    EntityPaintSurface.findHit(player, entityRange, 1.0F, entity -> !EntityPaintData.isLivingPaintTarget(entity)))
                    : LivingEntityPaintModel.findHit(player, entityRange, 1.0F);
        }
        if (entitySurfaceHit != null && (entityFromRenderer || !EntityPaintSurface.isBlockedByBlockHit(player, entitySurfaceHit, entityRange, 1.0F))) {
            if (paintHand != null) {
                holdPaintBrush(player, paintHand);
            }
            sendEntityStroke(entitySurfaceHit);
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }

        // Block targets come last, custom surfaces before the plain face. The event is cancelled
        // only when a stroke was sent, so a failed block stroke leaves the vanilla use untouched.
        BlockHitResult blockResult = mc.hitResult instanceof BlockHitResult result && result.getType() == HitResult.Type.BLOCK ? result : null;
        CopycatPaintSurfaceHelper.BlockSurfaceHit customHit = customBlockSurfaceHit(mc, player, 1.0F, blockResult);
        if (customHit != null && sendBlockSurfaceStroke(customHit)) {
            if (paintHand != null) {
                holdPaintBrush(player, paintHand);
            }
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }
        if (blockResult != null && sendBlockStroke(mc, player, blockResult, 1.0F)) {
            if (paintHand != null) {
                holdPaintBrush(player, paintHand);
            }
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    /**
     * Per-tick version of the brush target search, used while the use key is held. Unlike the
     * click handler it ignores renderer-cached hits, and it returns whether a target kept the
     * brush busy. Callers must already have checked level and player for null.
     */
    private static boolean sendCurrentPaintStroke(Minecraft mc, LocalPlayer player, InteractionHand hand, float partialTick) {
        double blockRange = player.blockInteractionRange();
        EaselPaintTargetHelper.Hit easelHit = EaselPaintTargetHelper.findHit(mc.level, player, blockRange, partialTick, true);
        boolean activeEaselStroke = activeEaselStrokePos != null;
        // An easel hit continues the stroke only if no easel is latched yet or it is the latched
        // one. The brush is held even when the hit is blocked; only the packet is skipped.
        if (easelHit != null && (!activeEaselStroke || easelHit.pos().equals(activeEaselStrokePos))) {
            activeEaselStrokePos = easelHit.pos();
            holdPaintBrush(player, hand);
            if (!EaselPaintTargetHelper.isBlockedByVanillaHit(player, easelHit, blockRange, partialTick)) {
                sendEaselStroke(easelHit);
            }
            return true;
        } else if (activeEaselStroke) {
            holdPaintBrush(player, hand);
            return true;
        }
        SablePaintHelper.Hit sableHit = SablePaintHelper.findHit(player, blockRange, partialTick);
        if (sableHit != null && !SablePaintHelper.isBlockedByVanillaHit(player, sableHit, blockRange, partialTick)) {
            holdPaintBrush(player, hand);
            sendSableStroke(sableHit);
            return true;
        }
        CreateContraptionPaintHelper.Hit contraptionHit = CreateContraptionPaintHelper.findHit(player, blockRange, partialTick);
        if (contraptionHit != null
                && canPaintContraptionHit(contraptionHit)
                && (player.isShiftKeyDown() || CreateContraptionPaintHelper.isAeronauticsContraptionEntity(contraptionHit.entity()))
                && !CreateContraptionPaintHelper.isBlockedByVanillaHit(player, contraptionHit, blockRange, partialTick)) {
            holdPaintBrush(player, hand);
            sendContraptionStroke(contraptionHit);
            return true;
        }
        ChestPaintTargetHelper.Hit chestEntityHit = player.isShiftKeyDown() ? ChestPaintTargetHelper.findHit(mc.level, player, blockRange, partialTick) : null;
        if (chestEntityHit != null && !ChestPaintTargetHelper.isBlockedByVanillaHit(player, chestEntityHit, blockRange, partialTick)) {
            holdPaintBrush(player, hand);
            sendChestStroke(chestEntityHit);
            return true;
        }
        double entityRange = player.entityInteractionRange();
        ArmorPaintModel.Hit armorHit = ArmorPaintModel.findHit(player, entityRange, partialTick);
        if (armorHit != null && !ArmorPaintModel.isBlockedByBlockHit(player, armorHit, entityRange, partialTick)) {
            holdPaintBrush(player, hand);
            sendArmorStroke(armorHit);
            return true;
        }
        EntityPaintSurface.Hit entitySurfaceHit = player.isShiftKeyDown()
                ? nearest(LivingEntityPaintModel.findHit(player, entityRange, partialTick),
                EntityPaintSurface.findHit(player, entityRange, partialTick, entity -> !EntityPaintData.isLivingPaintTarget(entity)))
                : LivingEntityPaintModel.findHit(player, entityRange, partialTick);
        if (entitySurfaceHit != null && !EntityPaintSurface.isBlockedByBlockHit(player, entitySurfaceHit, entityRange, partialTick)) {
            holdPaintBrush(player, hand);
            sendEntityStroke(entitySurfaceHit);
            return true;
        }
        BlockHitResult blockResult = mc.hitResult instanceof BlockHitResult result && result.getType() == HitResult.Type.BLOCK ? result : null;
        CopycatPaintSurfaceHelper.BlockSurfaceHit customHit = customBlockSurfaceHit(mc, player, partialTick, blockResult);
        if (customHit != null && sendBlockSurfaceStroke(customHit)) {
            holdPaintBrush(player, hand);
            return true;
        }
        if (blockResult != null && sendBlockStroke(mc, player, blockResult, partialTick)) {
            holdPaintBrush(player, hand);
            return true;
        }
        return false;
    }

    /**
     * Tick-time counterpart of the primitive block branch in the click handler: custom surface
     * first, then the plain face. Returns true when either one sent a point.
     */
    private static boolean sendCurrentPrimitiveStroke(Minecraft mc, LocalPlayer player, float partialTick) {
        BlockHitResult blockResult = mc.hitResult instanceof BlockHitResult result && result.getType() == HitResult.Type.BLOCK ? result : null;
        CopycatPaintSurfaceHelper.BlockSurfaceHit customHit = customBlockSurfaceHit(mc, player, partialTick, blockResult);
        if (customHit != null && sendPrimitiveBlockSurfaceStroke(mc, player, customHit)) {
            return true;
        }
        return blockResult != null && sendPrimitiveBlockStroke(mc, player, blockResult, partialTick);
    }

    @SubscribeEvent
    public static void onMouseButtonPre(InputEvent.MouseButton.Pre event) {
        // Acts only on presses of the cycle binding while it is bound to a mouse button; a
        // keyboard binding is handled through consumeClick in onClientTick instead.
        if (event.getAction() != 1 || !CYCLE_PAINT_SIZE_KEY.matchesMouse(event.getButton())) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // The size cycles only while a vanilla brush is in either hand and no screen is open;
        // otherwise the button behaves normally.
        if (minecraft.screen != null || player == null || !hasBrush(player)) {
            return;
        }

        // Cancelling stops vanilla handling of this press, and the flag makes the next tick drop
        // at most one click the binding may still have queued.
        cyclePaintSize(player);
        suppressCycleKeyClick = true;
        event.setCanceled(true);
    }

    /**
     * Read at send time inside every stroke lambda, so a size change applies from the very next
     * packet. The config override takes precedence over the cycled index.
     */
    public static int currentBrushSize() {
        if (FenveDorConfig.forceVanilla16GridOnly()) {
            return -4;
        }
        return PAINT_SIZES[paintSizeIndex];
    }

    private static void cyclePaintSize(LocalPlayer player) {
        // Wraps modulo the four sizes, so index 3 goes back to 0.
        paintSizeIndex = (paintSizeIndex + 1) % PAINT_SIZES.length;
        // A size change ends the current stroke, so no interpolated line joins points painted at
        // different sizes.
        lastPaintStroke = null;
        // Passing true shows the message on the action bar rather than in chat.
        player.displayClientMessage(Component.literal(VanillaGridBrush.brushMessage(currentBrushSize())), true);
    }

    /**
     * Paints a plain block face. It refuses air and blocks that need sneaking, prefers a copycat
     * sub-surface, and otherwise maps the vanilla hit onto the storage face. It returns false when
     * nothing was sent, so the caller can fall through.
     */
    private static boolean sendBlockStroke(Minecraft minecraft, LocalPlayer player, BlockHitResult result, float partialTick) {
        if (minecraft.level == null) {
            return false;
        }
        BlockPos pos = result.getBlockPos();
        BlockState state = minecraft.level.getBlockState(pos);
        if (state.isAir() || PaintbrushItem.requiresShiftToPaint(state) && !player.isShiftKeyDown()) {
            return false;
        }
        Vec3 start = player.getEyePosition(partialTick);
        // Ray from the eye out to full block reach, used for the copycat surface intersection.
        Vec3 end = start.add(player.getViewVector(partialTick).scale(player.blockInteractionRange()));
        CopycatPaintSurfaceHelper.SurfaceHit hitSurface = copycatSurfaceHit(state, pos, start, end, result);
        Direction face = hitSurface != null ? hitSurface.face() : PaintSurface.storageFace(minecraft.level, pos, result.getDirection());
        int pixel = hitSurface != null ? hitSurface.pixel() : PaintSurface.of(minecraft.level, pos, face, partialTick).pixelForHit(result.getLocation(), pos);
        // Pixels form a 64x64 grid numbered row by row, so the valid range is 0 to 4095; any other
        // result means the hit missed the surface.
        if (pixel < 0 || pixel >= 4096) {
            return false;
        }
        // Pixel 130 gives x = 130 % 64 = 2 and y = 130 / 64 = 2. The key type "block" keeps brush
        // strokes apart from primitive strokes on the same face.
        sendSurfaceStroke(new PaintStrokeKey("block", pos, face, -1, -1, null),
                pixel % 64, pixel / 64, (x, y) ->
                PacketDistributor.sendToServer(new RequestBlockPaintPayload(pos, face, FacePaint.index(x, y), currentBrushSize()),
                        new CustomPacketPayload[0]));
        return true;
    }

    /**
     * Same flow as sendBlockStroke, but canUsePrimitiveOnBlock decides eligibility and the payload
     * carries the pigment instead of the brush size.
     */
    private static boolean sendPrimitiveBlockStroke(Minecraft minecraft, LocalPlayer player, BlockHitResult result, float partialTick) {
        if (minecraft.level == null) {
            return false;
        }
        // The pigment is captured once, so every interpolated point of this call uses the same
        // pigment.
        int pigment = PrimitivePaint.pigmentForStack(player.getMainHandItem());
        if (pigment == 0) {
            return false;
        }
        BlockPos pos = result.getBlockPos();
        BlockState state = minecraft.level.getBlockState(pos);
        if (!canUsePrimitiveOnBlock(minecraft.level, pos, state, pigment)) {
            return false;
        }
        Vec3 start = player.getEyePosition(partialTick);
        Vec3 end = start.add(player.getViewVector(partialTick).scale(player.blockInteractionRange()));
        CopycatPaintSurfaceHelper.SurfaceHit hitSurface = copycatSurfaceHit(state, pos, start, end, result);
        Direction face = hitSurface != null ? hitSurface.face() : PaintSurface.storageFace(minecraft.level, pos, result.getDirection());
        int pixel = hitSurface != null ? hitSurface.pixel() : PaintSurface.of(minecraft.level, pos, face, partialTick).pixelForHit(result.getLocation(), pos);
        if (pixel < 0 || pixel >= 4096) {
            return false;
        }
        sendSurfaceStroke(new PaintStrokeKey("primitive_block", pos, face, -1, -1, null),
                pixel % 64, pixel / 64, (x, y) ->
                PacketDistributor.sendToServer(new RequestPrimitivePaintPayload(pos, face, FacePaint.index(x, y), pigment),
                        new CustomPacketPayload[0]));
        return true;
    }

    /**
     * Brush stroke on a surface found by customBlockSurfaceHit; only the pixel range is checked,
     * because the surface search already chose the face.
     */
    private static boolean sendBlockSurfaceStroke(CopycatPaintSurfaceHelper.BlockSurfaceHit hit) {
        if (hit.pixel() < 0 || hit.pixel() >= 4096) {
            return false;
        }
        sendSurfaceStroke(new PaintStrokeKey("block", hit.pos(), hit.face(), -1, -1, null),
                hit.pixel() % 64, hit.pixel() / 64, (x, y) ->
                PacketDistributor.sendToServer(new RequestBlockPaintPayload(hit.pos(), hit.face(), FacePaint.index(x, y), currentBrushSize()),
                        new CustomPacketPayload[0]));
        return true;
    }

    /**
     * Primitive counterpart; unlike the brush version it re-checks the block under the hit with
     * canUsePrimitiveOnBlock.
     */
    private static boolean sendPrimitiveBlockSurfaceStroke(Minecraft minecraft, LocalPlayer player, CopycatPaintSurfaceHelper.BlockSurfaceHit hit) {
        int pigment = PrimitivePaint.pigmentForStack(player.getMainHandItem());
        if (pigment == 0 || hit.pixel() < 0 || hit.pixel() >= 4096) {
            return false;
        }
        if (minecraft.level == null || !canUsePrimitiveOnBlock(minecraft.level, hit.pos(), minecraft.level.getBlockState(hit.pos()), pigment)) {
            return false;
        }
        sendSurfaceStroke(new PaintStrokeKey("primitive_block", hit.pos(), hit.face(), -1, -1, null),
                hit.pixel() % 64, hit.pixel() / 64, (x, y) ->
                PacketDistributor.sendToServer(new RequestPrimitivePaintPayload(hit.pos(), hit.face(), FacePaint.index(x, y), pigment),
                        new CustomPacketPayload[0]));
        return true;
    }

    private static boolean canPaintContraptionHit(CreateContraptionPaintHelper.Hit hit) {
        BlockState state = CreateContraptionPaintHelper.blockState(hit.entity(), hit.localPos());
        // A null block state still counts as paintable; only canvas and easel blocks inside a
        // contraption are refused.
        return state == null || !(state.getBlock() instanceof CanvasBlock) && !(state.getBlock() instanceof EaselBlock);
    }

    private static boolean canUsePrimitiveOnBlock(Level level, BlockPos pos, BlockState state, int pigment) {
        // Primitive pigments never go on air, fluid-holding blocks, canvases, easels or glass.
        if (state.isAir() || !state.getFluidState().isEmpty() || state.getBlock() instanceof CanvasBlock || state.getBlock() instanceof EaselBlock) {
            return false;
        }
        if (isGlassLike(state)) {
            return false;
        }
        // Pigment 1 takes the stricter canUseCharcoalPrimitiveSurface check. Other pigments also
        // accept sign-like and custom-surface-only blocks, and otherwise need a motion-blocking
        // block with a non-empty collision shape.
        if (pigment == 1) {
            return canUseCharcoalPrimitiveSurface(level, pos, state);
        }
        if (CopycatPaintSurfaceHelper.isSignLike(state)) {
            return true;
        }
        if (CopycatPaintSurfaceHelper.usesOnlyCustomSurfaces(state)) {
            return true;
        }
        return state.blocksMotion() && !state.getCollisionShape(level, pos, CollisionContext.empty()).isEmpty();
    }

    /**
     * Only blocks without a block entity qualify; stairs and slabs pass outright, and anything
     * else must block motion with a full-block collision shape.
     */
    private static boolean canUseCharcoalPrimitiveSurface(Level level, BlockPos pos, BlockState state) {
        if (level.getBlockEntity(pos) != null) {
            return false;
        }
        if (state.getBlock() instanceof StairBlock || state.getBlock() instanceof SlabBlock) {
            return true;
        }
        return state.blocksMotion() && state.isCollisionShapeFullBlock(level, pos);
    }

    private static boolean isGlassLike(BlockState state) {
        // Besides the glass tags, any block whose registry path contains "glass" or "pane" counts,
        // so untagged glass is excluded too.
        if (state.is(Tags.Blocks.GLASS_BLOCKS) || state.is(Tags.Blocks.GLASS_PANES)) {
            return true;
        }
        String key = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        return key.contains("glass") || key.contains("pane");
    }

    /**
     * Searches custom paint surfaces along the eye ray. The vanilla hit, when present, caps how
     * far the search may reach, so surfaces behind the vanilla target are ignored.
     */
    private static CopycatPaintSurfaceHelper.BlockSurfaceHit customBlockSurfaceHit(Minecraft minecraft, LocalPlayer player, float partialTick, BlockHitResult vanillaHit) {
        if (minecraft.level == null) {
            return null;
        }
        Vec3 start = player.getEyePosition(partialTick);
        Vec3 end = start.add(player.getViewVector(partialTick).scale(player.blockInteractionRange()));
        return CopycatPaintSurfaceHelper.nearestSurfaceHit(minecraft.level, start, end, customSurfaceMaxDistanceSqr(start, end, vanillaHit));
    }

    private static double customSurfaceMaxDistanceSqr(Vec3 start, Vec3 end, BlockHitResult vanillaHit) {
        // Both distances are squared, and 0.25 is added to the squared distance. With reach 4.5
        // the cap starts at 20.25; a vanilla hit 2 blocks away lowers it to 4.25, about 2.06
        // blocks.
        double maxDistanceSqr = start.distanceToSqr(end);
        if (vanillaHit != null) {
            maxDistanceSqr = Math.min(maxDistanceSqr, start.distanceToSqr(vanillaHit.getLocation()) + 0.25D);
        }
        return maxDistanceSqr;
    }

    /**
     * Chooses the copycat sub-surface for a vanilla block hit: the ray's own intersection, unless
     * shouldPreferNearestCopycatHit favours the surface nearest the vanilla hit point. Returns
     * null when neither exists.
     */
    private static CopycatPaintSurfaceHelper.SurfaceHit copycatSurfaceHit(BlockState state, BlockPos pos, Vec3 start, Vec3 end, BlockHitResult vanillaHit) {
        CopycatPaintSurfaceHelper.SurfaceHit primary = CopycatPaintSurfaceHelper.intersectPrimarySurface(state, pos, start, end);
        CopycatPaintSurfaceHelper.SurfaceHit nearest = nearestCopycatSurfaceHit(state, pos, vanillaHit);
        if (primary == null) {
            return nearest;
        }
        if (shouldPreferNearestCopycatHit(primary, nearest, start, end, vanillaHit)) {
            return nearest;
        }
        return primary;
    }

    /**
     * Facing scores run from 0 (edge-on) to 1 (head-on); 0.0009 is 0.03 squared, and 0.01 and 0.02
     * are squared distances. Example: primary facing 0.20 and nearest facing 0.30 at squared
     * distance 0.015 meet the first clause (0.20 < 0.28, 0.30 > 0.26, 0.015 < 0.02).
     */
    private static boolean shouldPreferNearestCopycatHit(CopycatPaintSurfaceHelper.SurfaceHit primary, CopycatPaintSurfaceHelper.SurfaceHit nearest, Vec3 start, Vec3 end, BlockHitResult vanillaHit) {
        if (nearest == null || nearest.surface() == primary.surface()) {
            return false;
        }
        double primaryFacing = facingScore(primary.surface(), start, end);
        double nearestFacing = facingScore(nearest.surface(), start, end);
        // vanillaHit is non-null here because copycatSurfaceHit already built nearest from it.
        double vanillaDistanceSqr = primary.location().distanceToSqr(vanillaHit.getLocation());
        boolean primaryIsAwkwardSide = primaryFacing < 0.28D;
        boolean nearestBeatsPrimarySide = nearestFacing > primaryFacing + 0.06D;
        boolean nearestIsClose = vanillaDistanceSqr > 0.0009D && nearest.distanceSqr() < 0.01D;
        return primaryIsAwkwardSide && nearestBeatsPrimarySide && nearest.distanceSqr() < 0.02D
                || nearestIsClose && nearestFacing >= primaryFacing;
    }

    private static double facingScore(PaintSurface surface, Vec3 start, Vec3 end) {
        // The absolute cosine between the surface normal and the view ray, so front and back faces
        // score alike.
        Vec3 ray = end.subtract(start).normalize();
        return Math.abs(surfaceNormal(surface).dot(ray));
    }

    private static Vec3 surfaceNormal(PaintSurface surface) {
        // A surface with no explicit normal falls back to the unit vector of its face direction.
        Vec3 normal = surface.normal();
        if (normal != null) {
            return normal.normalize();
        }
        Direction face = surface.face();
        return new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
    }

    /**
     * Projects the vanilla hit point onto every cached surface of all six faces, rebuilds each
     * pixel's centre in world space and keeps the closest. The result is accepted only within
     * squared distance 0.05, about 0.22 blocks.
     */
    private static CopycatPaintSurfaceHelper.SurfaceHit nearestCopycatSurfaceHit(BlockState state, BlockPos pos, BlockHitResult vanillaHit) {
        CopycatPaintSurfaceHelper.SurfaceHit best = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        Direction vanillaFace = vanillaHit.getDirection();
        Vec3 vanilla = vanillaHit.getLocation();
        for (Direction face : Direction.values()) {
            for (PaintSurface surface : PaintSurfaceCache.surfacesForFace(state, face)) {
                int pixel = surface.pixelForHit(vanilla, pos);
                if (pixel < 0 || pixel >= 4096) {
                    continue;
                }
                // Pixel centre in 0..1 surface coordinates: pixel 65 is column 1, row 1, so both
                // coordinates are 1.5 / 64.
                Vec3 local = surface.localPosition((float) ((pixel % 64 + 0.5D) / 64.0D),
                        (float) ((pixel / 64 + 0.5D) / 64.0D), 0.0F);
                Vec3 world = local.add(pos.getX(), pos.getY(), pos.getZ());
                // Faces other than the vanilla hit face get a tiny penalty so ties favour the hit face
                double distance = world.distanceToSqr(vanilla) + (face == vanillaFace ? 0.0D : 0.0001D);
                // Only a strictly smaller distance wins, so among equal distances the first
                // surface found is kept.
                if (!(distance >= bestDistance)) {
                    bestDistance = distance;
                    // The stored distance is the raw squared distance without the face penalty,
                    // and the face comes from the surface, not from the loop direction.
                    best = new CopycatPaintSurfaceHelper.SurfaceHit(surface.face(), pixel, vanilla, vanilla.distanceToSqr(world), surface);
                }
            }
        }
        return bestDistance <= 0.05D ? best : null;
    }

    private static void sendSableStroke(SablePaintHelper.Hit hit) {
        // The sub-level id is part of the key, so equal positions in different sub-levels never
        // interpolate into each other.
        sendSurfaceStroke(new PaintStrokeKey("sable", hit.pos(), hit.face(), -1, -1, hit.subLevelId()),
                hit.pixel() % 64, hit.pixel() / 64, (x, y) ->
                PacketDistributor.sendToServer(new RequestSablePaintPayload(hit.subLevelId(), hit.pos(), hit.face(), FacePaint.index(x, y), currentBrushSize()),
                        new CustomPacketPayload[0]));
    }

    private static void sendContraptionStroke(CreateContraptionPaintHelper.Hit hit) {
        // Keyed by entity id plus contraption-local position, so interpolation stays on one
        // contraption's block face.
        sendSurfaceStroke(new PaintStrokeKey("contraption", hit.localPos(), hit.face(), hit.entity().getId(), -1, null),
                hit.pixel() % 64, hit.pixel() / 64, (x, y) ->
                PacketDistributor.sendToServer(new RequestContraptionPaintPayload(hit.entity().getId(), hit.localPos(), hit.face(),
                        FacePaint.index(x, y), currentBrushSize()), new CustomPacketPayload[0]));
    }

    private static void sendChestStroke(ChestPaintTargetHelper.Hit hit) {
        // Chests send an ordinary block paint request. The lid side goes only into the key's panel
        // slot, as 1 or 0, so lid and body strokes are never joined.
        sendSurfaceStroke(new PaintStrokeKey("chest", hit.pos(), hit.face(), -1, hit.lidSide() ? 1 : 0, null),
                hit.pixel() % 64, hit.pixel() / 64, (x, y) ->
                PacketDistributor.sendToServer(new RequestBlockPaintPayload(hit.pos(), hit.face(), FacePaint.index(x, y), currentBrushSize()),
                        new CustomPacketPayload[0]));
    }

    private static void sendEntityStroke(EntityPaintSurface.Hit hit) {
        // Entity keys have no position; entity id, face and panel id identify the surface.
        sendSurfaceStroke(new PaintStrokeKey("entity", null, hit.face(), hit.entity().getId(), hit.panelId(), null),
                hit.pixel() % 64, hit.pixel() / 64, (x, y) ->
                PacketDistributor.sendToServer(new RequestEntityPaintPayload(hit.entity().getId(), hit.face(), hit.panelId(),
                        FacePaint.index(x, y), currentBrushSize()), new CustomPacketPayload[0]));
    }

    private static void sendArmorStroke(ArmorPaintModel.Hit hit) {
        // The slot name is folded into the key type, so strokes on different armor pieces of one
        // entity stay separate.
        sendSurfaceStroke(new PaintStrokeKey("armor:" + hit.slot().name(), null, hit.face(), hit.entity().getId(), hit.panelId(), null),
                hit.pixel() % 64, hit.pixel() / 64, (x, y) ->
                PacketDistributor.sendToServer(new RequestArmorPaintPayload(hit.entity().getId(), hit.slot(), hit.face(),
                        hit.panelId(), FacePaint.index(x, y), currentBrushSize()), new CustomPacketPayload[0]));
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        ClientSableWorldPaintRecovery.tick();
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // The flag is read and cleared every tick, so a suppression lasts one tick only.
        boolean suppressThisTick = suppressCycleKeyClick;
        suppressCycleKeyClick = false;
        if (player != null) {
            while (CYCLE_PAINT_SIZE_KEY.consumeClick()) {
                if (suppressThisTick) {
                    suppressThisTick = false;
                } else {
                    cyclePaintSize(player);
                }
            }
        }

        // Releasing the use key, opening a screen, or losing the level or player ends the stroke
        // and lowers the brush.
        if (minecraft.level == null || player == null || minecraft.screen != null || !minecraft.options.keyUse.isDown()) {
            resetPaintBrush(player);
            return;
        }

        // Primitive items take this branch even with a brush in the other hand; sneaking with an
        // ink sac is left to the click handler's throw.
        if (PrimitivePaint.pigmentForStack(player.getMainHandItem()) != 0) {
            if (player.getMainHandItem().is(Items.INK_SAC) && player.isShiftKeyDown()) {
                resetPaintBrush(player);
                return;
            }
            if (!sendCurrentPrimitiveStroke(minecraft, player, 1.0F)) {
                resetPaintBrush(player);
            }
            return;
        }

        if (!hasBrush(player)) {
            resetPaintBrush(player);
            return;
        }
        InteractionHand hand = brushHand(player);
        if (hand == null) {
            resetPaintBrush(player);
            return;
        }
        // Same gate as the click handler, re-evaluated every tick, so swapping items mid-stroke
        // stops painting.
        if (!canUseBrushAsPaintbrush(player, hand, hasCleanBrushCanvasTarget(minecraft, player, player.blockInteractionRange(), 1.0F))) {
            resetPaintBrush(player);
            return;
        }
        // No target this tick: the stroke is broken so the next hit starts fresh, but the brush
        // stays raised while the key is held.
        if (!sendCurrentPaintStroke(minecraft, player, hand, 1.0F)) {
            lastPaintStroke = null;
            holdPaintBrush(player, hand);
        }
    }

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        ClientPaintStore.clear();
        ClientBannerColorStore.clear();
        ClientCauldronColorStore.clear();
        ClientBannerDesignStore.clear();
        ClientEntityPaintStore.clear();
        ClientContraptionPaintStore.clear();
        ClientSablePaintStore.clear();
        ClientPaintTextures.clear();
        ClientGlassPaintTextures.clear();
        ClientBannerDesignTextures.clear();
        ClientPrimitiveStainStore.clear();
        activeEaselStrokePos = null;
        lastPaintStroke = null;
        holdingPaintBrush = false;
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientPaintStore.clear();
        ClientBannerColorStore.clear();
        ClientCauldronColorStore.clear();
        ClientBannerDesignStore.clear();
        ClientEntityPaintStore.clear();
        ClientContraptionPaintStore.clear();
        ClientSablePaintStore.clear();
        ClientPaintTextures.clear();
        ClientGlassPaintTextures.clear();
        ClientBannerDesignTextures.clear();
        ClientPrimitiveStainStore.clear();
        activeEaselStrokePos = null;
        lastPaintStroke = null;
        holdingPaintBrush = false;
    }

    private static boolean hasBrush(Player player) {
        // True for a vanilla brush in either hand. This alone does not allow painting; brushHand
        // and canUseBrushAsPaintbrush decide that.
        return player.getMainHandItem().is(Items.BRUSH) || player.getOffhandItem().is(Items.BRUSH);
    }

    private static InteractionHand brushHand(Player player) {
        // Null when a placement-tool paint source is in either hand; otherwise the main hand wins
        // when both hold a brush.
        if (hasPlacementToolInEitherHand(player)) {
            return null;
        }
        if (player.getMainHandItem().is(Items.BRUSH)) {
            return InteractionHand.MAIN_HAND;
        }
        if (player.getOffhandItem().is(Items.BRUSH)) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }

    private static boolean canUseBrushAsPaintbrush(Player player, InteractionHand hand) {
        return canUseBrushAsPaintbrush(player, hand, false);
    }

    /**
     * With something in the other hand, a main-hand brush may always paint, and an off-hand brush
     * may paint only alongside a paint source or a plain water bucket. With the other hand empty,
     * the brush needs a stored colour, or a canvas target when it is clean.
     */
    private static boolean canUseBrushAsPaintbrush(Player player, InteractionHand hand, boolean canvasTarget) {
        if (isOffhandBrushPlacementTool(player, hand)) {
            return false;
        }
        if (hand == null) {
            return false;
        }
        ItemStack otherHand = player.getItemInHand(hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        if (!otherHand.isEmpty()) {
            return hand == InteractionHand.MAIN_HAND || isPaintSource(otherHand) || isPlainWaterBucket(otherHand);
        }
        if (PaintbrushItem.storedColor(player.getItemInHand(hand)) != null) {
            return true;
        }
        return canvasTarget;
    }

    /**
     * True when a clean brush has a canvas to work on: a cached or unblocked easel, or a vanilla
     * hit on a paintable face of a canvas block. Expects a non-null level.
     */
    private static boolean hasCleanBrushCanvasTarget(Minecraft minecraft, LocalPlayer player, double range, float partialTick) {
        if (PaintTargetHighlightRenderer.easelHit() != null) {
            return true;
        }
        EaselPaintTargetHelper.Hit easelHit = EaselPaintTargetHelper.findHit(minecraft.level, player, range, partialTick, true);
        if (easelHit != null && !EaselPaintTargetHelper.isBlockedByVanillaHit(player, easelHit, range, partialTick)) {
            return true;
        }
        return minecraft.hitResult instanceof BlockHitResult result
                && result.getType() == HitResult.Type.BLOCK
                && minecraft.level.getBlockState(result.getBlockPos()).getBlock() instanceof CanvasBlock
                && CanvasBlock.isPaintableFace(minecraft.level.getBlockState(result.getBlockPos()), result.getDirection());
    }

    private static boolean isPaintSource(ItemStack stack) {
        // Either a paint bucket with a stored ARGB colour or a stack that DyeResolver maps to a
        // dye.
        return PaintBucketData.argb(stack) != null || DyeResolver.resolve(stack) != null;
    }

    private static boolean isPlainWaterBucket(ItemStack stack) {
        return stack.is(Items.WATER_BUCKET) && PaintBucketData.argb(stack) == null;
    }

    public static boolean isHoldingPaintBrush() {
        return holdingPaintBrush;
    }

    /**
     * Null-tolerant choice of the closer hit; on equal squared distance the first (living model)
     * hit wins.
     */
    private static EntityPaintSurface.Hit nearest(EntityPaintSurface.Hit first, EntityPaintSurface.Hit second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        return first.distanceSqr() <= second.distanceSqr() ? first : second;
    }

    /**
     * Easel strokes use one coordinate space across the easel's cells, so a stroke can interpolate
     * across cell borders. Cell 1 with pixel 70 gives globalX = 64 + 6 = 70 and globalY = cellY *
     * 64 + 1.
     */
    private static void sendEaselStroke(EaselPaintTargetHelper.Hit hit) {
        activeEaselStrokePos = hit.pos();
        int globalX = hit.cellX() * 64 + hit.pixel() % 64;
        int globalY = hit.cellY() * 64 + hit.pixel() / 64;
        // The key has no face; the easel position alone identifies the surface.
        sendSurfaceStroke(new PaintStrokeKey("easel", hit.pos(), null, -1, -1, null), globalX, globalY,
                (x, y) -> {
                    // Each interpolated point is split back into a cell clamped to 0..2 and a
                    // pixel clamped to 0..63; x = 130 gives cell 2, pixel 2.
                    int cellX = Math.max(0, Math.min(2, x / 64));
                    int cellY = Math.max(0, Math.min(2, y / 64));
                    int pixelX = Math.max(0, Math.min(63, x % 64));
                    int pixelY = Math.max(0, Math.min(63, y % 64));
                    sendEaselPaint(hit.pos(), cellX, cellY, FacePaint.index(pixelX, pixelY));
                });
    }

    /**
     * Sends one point or, when the key matches the previous point, a line from it. Example: last
     * (10,10) and new (14,12) give distance 4, and the steps send (11,11), (12,11), (13,12),
     * (14,12) without resending the start. Gaps wider than 16 still end on the target but skip
     * pixels between steps.
     */
    private static void sendSurfaceStroke(PaintStrokeKey key, int x, int y, StrokeSender sender) {
        if (lastPaintStroke != null && lastPaintStroke.key().equals(key)) {
            // Fill the gap from the previous point, in at most 16 steps
            int dx = x - lastPaintStroke.x();
            int dy = y - lastPaintStroke.y();
            int distance = Math.min(16, Math.max(Math.abs(dx), Math.abs(dy)));
            // Same pixel as last time: there is nothing to send, and the stored point stays.
            if (distance == 0) {
                return;
            }
            int previousSentX = lastPaintStroke.x();
            int previousSentY = lastPaintStroke.y();
            for (int step = 1; step <= distance; step++) {
                int stepX = lastPaintStroke.x() + Math.round(dx * step / (float) distance);
                int stepY = lastPaintStroke.y() + Math.round(dy * step / (float) distance);
                // Rounding can land on the same pixel twice in a row; the repeat is skipped.
                if (stepX != previousSentX || stepY != previousSentY) {
                    sender.send(stepX, stepY);
                    previousSentX = stepX;
                    previousSentY = stepY;
                }
            }
            lastPaintStroke = new LastPaintStroke(key, x, y);
            return;
        }
        // New surface or no previous point: only this point is sent, and it becomes the start of
        // the next segment.
        sender.send(x, y);
        lastPaintStroke = new LastPaintStroke(key, x, y);
    }

    private static void sendEaselPaint(BlockPos pos, int cellX, int cellY, int pixel) {
        // Easel requests carry the easel position, cell coordinates, pixel index and current brush
        // size.
        PacketDistributor.sendToServer(new RequestEaselPaintPayload(pos, cellX, cellY, pixel, currentBrushSize()),
                new CustomPacketPayload[0]);
    }

    /**
     * Starts item use in the given hand unless this class already holds it there; any other active
     * use is stopped first so the brush use takes over.
     */
    private static void holdPaintBrush(LocalPlayer player, InteractionHand hand) {
        if (!holdingPaintBrush || !player.isUsingItem() || player.getUsedItemHand() != hand) {
            if (player.isUsingItem()) {
                player.stopUsingItem();
            }
            player.startUsingItem(hand);
        }
        holdingPaintBrush = true;
    }

    /**
     * Ends the stroke, unlatches the easel, and stops item use only if this class started it; a
     * null player is allowed.
     */
    private static void resetPaintBrush(LocalPlayer player) {
        lastPaintStroke = null;
        activeEaselStrokePos = null;
        if (holdingPaintBrush && player != null && player.isUsingItem()) {
            player.stopUsingItem();
        }
        holdingPaintBrush = false;
    }

    /**
     * True for an off-hand brush whose main hand holds a placement-tool paint source, or any
     * non-empty item that is neither a paint source nor a plain water bucket.
     */
    private static boolean isOffhandBrushPlacementTool(Player player, InteractionHand hand) {
        if (hand != InteractionHand.OFF_HAND) {
            return false;
        }
        ItemStack mainHand = player.getMainHandItem();
        if (mainHand.isEmpty()) {
            return false;
        }
        if (DyeResolver.fenveDor$isPlacementToolPaintSource(mainHand)) {
            return true;
        }
        return !isPlainWaterBucket(mainHand) && !isPaintSource(mainHand);
    }

    private static boolean hasPlacementToolInEitherHand(Player player) {
        // Null-tolerant check of both hands for a placement-tool paint source.
        if (player == null) {
            return false;
        }
        if (DyeResolver.fenveDor$isPlacementToolPaintSource(player.getMainHandItem())) {
            return true;
        }
        return DyeResolver.fenveDor$isPlacementToolPaintSource(player.getOffhandItem());
    }

    private FenveDorClient() {
    }

    /**
     * Identity of the surface a stroke is on; sendSurfaceStroke interpolates only between points
     * with equal keys. Fields that do not apply are -1 or null.
     */
    private record PaintStrokeKey(String type, BlockPos pos, Direction face, int entityId, int panelId, UUID subLevelId) {
        private PaintStrokeKey {
            if (pos != null) {
                // immutable() keeps a mutable position from changing the key after it has been
                // stored.
                pos = pos.immutable();
            }
        }
    }

    /**
     * The last point sent and the surface key it belongs to.
     */
    private record LastPaintStroke(PaintStrokeKey key, int x, int y) {
    }

    private record LastEaselStroke(BlockPos pos, int globalX, int globalY) {
        private LastEaselStroke {
            pos = pos.immutable();
        }
    }

    /**
     * Receives each point in the surface's own x/y space and builds the matching payload for it.
     */
    private interface StrokeSender {
        void send(int x, int y);
    }
}
