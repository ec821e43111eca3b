/*
 * Server-side handling of paintbrush painting on world block faces, entity panels, contraption
 * entities, sub-levels reached through SablePaintHelper, and easels. Client paint requests pass
 * permission, brush, range and reach checks. One of the paint methods then writes pixels into the
 * matching data store and broadcasts the changed face or pixel, followed by shared feedback: the
 * brush use animation, throttled particles and a throttled sound. Chunk-watch, tracking and login
 * events resend stored paint, and door and chest paint travels on the dropped item as a
 * custom-data list that is re-oriented on placement, while other blocks lose their paint when
 * broken or replaced. Static UUID-keyed maps hold per-player throttle and use state, and the
 * block-drops and contraption join/leave listeners are registered lazily on the first chunk send,
 * login or block break.
 */
package com.fenvedor;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.AbstractChestBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

public final class FenveDorEvents {
    /**
     * Custom-data key on a dropped door or chest item holding the list of painted faces; each list
     * entry uses the dx/dy/dz, face, facing and pixels keys below.
     */
    private static final String TAG_BLOCK_PAINT = "fenvedor_block_paint";
    private static final String TAG_DX = "dx";
    private static final String TAG_DY = "dy";
    private static final String TAG_DZ = "dz";
    private static final String TAG_FACE = "face";
    private static final String TAG_FACING = "facing";
    private static final String TAG_PIXELS = "pixels";

    /**
     * Game time of each player's last paint sound and last particle burst, used to throttle
     * feedback while a stroke sends many requests; each entry is overwritten whenever feedback is
     * emitted.
     */
    private static final Map<UUID, Long> LAST_PAINT_SOUND = new HashMap<>();
    private static final Map<UUID, Long> LAST_PAINT_PARTICLE = new HashMap<>();
    /**
     * Hand and game tick of each player's latest successful stroke; tickPaintingUse removes the
     * entry once it is more than five ticks old and may stop the brush use animation.
     */
    private static final Map<UUID, PaintUse> ACTIVE_PAINT_USE = new HashMap<>();
    /**
     * Remaining ticks of the repeated contraption paint resend after login, counted down once per
     * player tick by tickPendingContraptionPaintSync.
     */
    private static final Map<UUID, Integer> PENDING_CONTRAPTION_PAINT_SYNC = new HashMap<>();
    /**
     * With 100 ticks and an interval of 20, resends happen at counts 100, 80, 60, 40 and 20, and
     * the entry is removed once the count reaches zero. Together with the send made directly at
     * login, that is six sends in all.
     */
    private static final int CONTRAPTION_LOGIN_SYNC_TICKS = 100;
    private static final int CONTRAPTION_LOGIN_SYNC_INTERVAL = 20;
    /**
     * Distance in blocks by which the player's bounding box is grown on every side when searching
     * for contraption entities.
     */
    private static final double CONTRAPTION_LOGIN_SYNC_RADIUS = 256.0;
    /**
     * Guards that make each lazy listener registration happen once; they are set before the
     * listener is added.
     */
    private static boolean blockDropsListenerRegistered;
    private static boolean contraptionTransferListenersRegistered;

    private FenveDorEvents() {
    }

    /**
     * Adds one or two horsehair items to the drops of any AbstractHorse dying on the server, since
     * nextInt(2) yields 0 or 1. The items spawn at the horse's position, and client-side events
     * are ignored.
     */
    public static void onLivingDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity instanceof AbstractHorse horse) || horse.level().isClientSide()) {
            return;
        }

        int amount = 1 + horse.getRandom().nextInt(2);
        event.getDrops().add(new ItemEntity(
                horse.level(),
                horse.getX(),
                horse.getY(),
                horse.getZ(),
                new ItemStack(FenveDor.HORSEHAIR.get(), amount)
        ));
    }

    /**
     * Runs when a chunk is sent to a player: the client first drops any paint it holds for that
     * chunk, then receives each stored painted face in the chunk as a full pixel payload, so its
     * view matches the saved data after an unwatch and rewatch. Every sub-level's paint is also
     * resent on each chunk send, and this event triggers the lazy listener registration.
     */
    public static void onChunkSent(ChunkWatchEvent.Sent event) {
        ensureBlockDropsListenerRegistered();

        // The clear must come before the faces, otherwise faces wiped while the chunk was out of
        // view would stay on the client.
        PacketDistributor.sendToPlayer(event.getPlayer(), new ClearChunkPaintPayload(event.getPos()));
        for (Map.Entry<PaintedFaceKey, FacePaint> entry : PaintedWorldData.get(event.getLevel()).facesInChunk(event.getPos())) {
            PacketDistributor.sendToPlayer(
                    event.getPlayer(),
                    new PaintFacePayload(entry.getKey().pos(), entry.getKey().face(), entry.getValue().copyPixels())
            );
        }
        // Sub-level paint is not filtered by chunk here, so the whole set for the level goes to
        // the player with every chunk.
        sendSablePaint(event.getPlayer(), event.getLevel());
    }

    /**
     * Drops the client's copy of the chunk's paint when it stops watching; onChunkSent rebuilds it
     * when the chunk is watched again.
     */
    public static void onChunkUnwatch(ChunkWatchEvent.UnWatch event) {
        PacketDistributor.sendToPlayer(event.getPlayer(), new ClearChunkPaintPayload(event.getPos()));
    }

    /**
     * A shift-right-click holding a brush in either hand paints a paintable, non-living entity.
     * Living paint targets are left to the request path. The event is cancelled with SUCCESS on
     * both sides so the entity's own interaction does not run, and the client stops there. On the
     * server, a ray hit on the entity's paint surface is preferred.
     */
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        Player player = event.getEntity();
        Entity target = event.getTarget();
        BrushPick pick = pickBrush(player, event.getHand());
        if (pick == null || !EntityPaintData.isPaintableEntity(target) || EntityPaintData.isLivingPaintTarget(target)) {
            return;
        }
        if (!player.isShiftKeyDown()) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getLevel().isClientSide()) {
            return;
        }
        // Entity reach, not block reach, bounds both the ray search and the block-blocking test.
        double interactionRange = player.entityInteractionRange();
        EntityPaintSurface.Hit entityHit = EntityPaintSurface.findHit(target, player, interactionRange, 1.0F);
        // blockedByBlock stays false when there is no hit. So a missing hit or a block in front
        // both fall back to mapping the event's local hit position onto a face, panel and pixel.
        boolean blockedByBlock = entityHit != null && EntityPaintSurface.isBlockedByBlockHit(player, entityHit, interactionRange, 1.0F);
        if (entityHit == null || blockedByBlock) {
            paintEntity((ServerLevel) event.getLevel(), player, target, event.getLocalPos(), pick);
            return;
        }
        paintEntity((ServerLevel) event.getLevel(), player, entityHit, pick);
    }

    /**
     * Only a contraption entity that is freshly added to a server level, not one loaded from disk,
     * pulls paint from the world blocks it was built from.
     */
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.loadedFromDisk() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        Entity entity = event.getEntity();
        if (!CreateContraptionPaintHelper.isContraptionEntity(entity)) {
            return;
        }
        moveWorldPaintToContraption(level, entity);
    }

    /**
     * Paint returns to the world only when a contraption leaves the level because
     * CreateContraptionPaintHelper reports it disassembled; any other removal leaves the paint on
     * the entity.
     */
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        Entity entity = event.getEntity();
        if (!CreateContraptionPaintHelper.isContraptionEntity(entity) || !CreateContraptionPaintHelper.isDisassembled(entity)) {
            return;
        }
        moveContraptionPaintToWorld(level, entity);
    }

    /**
     * When a player starts tracking an entity, sends that entity's panel paint and its contraption
     * block paint. Either send does nothing when the copied map is empty, so plain entities cost
     * only the lookups.
     */
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Entity target = event.getTarget();
        sendEntityPaint(player, target);
        sendContraptionPaint(player, target);
    }

    /**
     * On login, sends all sub-level paint and the player's own entity paint, and sends contraption
     * paint within range once. It then queues timed repeats of the contraption search for the next
     * 100 ticks.
     */
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        ensureBlockDropsListenerRegistered();
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        sendSablePaint(player, player.serverLevel());
        sendEntityPaint(player, player);
        // The countdown starts after the direct send below. The first tick-driven resend at count
        // 100 therefore lands on the next player tick.
        PENDING_CONTRAPTION_PAINT_SYNC.put(player.getUUID(), CONTRAPTION_LOGIN_SYNC_TICKS);
        sendNearbyContraptionPaint(player);
    }

    /**
     * Post-tick hook for entities, gated by EntityPaintOptimizations before any further work;
     * washLivingEntityPaint repeats the same gate.
     */
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (!EntityPaintOptimizations.shouldRunLivingPaintWash(entity)) {
            return;
        }
        washLivingEntityPaint(entity);
    }

    /**
     * Per-player post-tick work in a fixed order: sub-level assembly pruning, washing the player's
     * own paint, ending idle brush use, and, for server players only, the login contraption resend
     * countdown.
     */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        SableAssemblyPaintPruner.onPlayerTick(event);
        washLivingEntityPaint(event.getEntity());
        tickPaintingUse(event.getEntity());
        if (event.getEntity() instanceof ServerPlayer player) {
            tickPendingContraptionPaintSync(player);
        }
    }

    /**
     * Does nothing when no countdown is queued. When the count reaches zero the entry is removed,
     * so later ticks return at the first check.
     */
    private static void tickPendingContraptionPaintSync(ServerPlayer player) {
        Integer remaining = PENDING_CONTRAPTION_PAINT_SYNC.get(player.getUUID());
        if (remaining == null) {
            return;
        }
        if (remaining <= 0) {
            PENDING_CONTRAPTION_PAINT_SYNC.remove(player.getUUID());
            return;
        }
        // Resends only on multiples of the interval, e.g. at 100 and 80 but not at 99.
        if (remaining % CONTRAPTION_LOGIN_SYNC_INTERVAL == 0) {
            sendNearbyContraptionPaint(player);
        }
        PENDING_CONTRAPTION_PAINT_SYNC.put(player.getUUID(), remaining - 1);
    }

    /**
     * Sends paint for every contraption entity whose box meets the player's box grown by 256
     * blocks on each side; the player itself is excluded from the search.
     */
    private static void sendNearbyContraptionPaint(ServerPlayer player) {
        AABB range = player.getBoundingBox().inflate(CONTRAPTION_LOGIN_SYNC_RADIUS);
        for (Entity entity : player.serverLevel().getEntities(player, range, CreateContraptionPaintHelper::isContraptionEntity)) {
            sendContraptionPaint(player, entity);
        }
    }

    /**
     * Sends one full-face payload per painted face of the contraption to a single player, keyed by
     * the entity's network id and the block's contraption-local position.
     */
    private static void sendContraptionPaint(ServerPlayer player, Entity entity) {
        for (Map.Entry<ContraptionPaintFaceKey, int[]> entry : ContraptionPaintData.copyFaces(entity).entrySet()) {
            ContraptionPaintFaceKey key = entry.getKey();
            PacketDistributor.sendToPlayer(
                    player,
                    new ContraptionPaintFacePayload(entity.getId(), key.pos(), key.face(), entry.getValue())
            );
        }
    }

    /**
     * Moves paint from the world blocks of a freshly assembled contraption into the contraption's
     * own data. Each key in the block map is a contraption-local position, and the anchor plus
     * that offset gives the world block. For example, anchor (10,64,5) and local (1,0,-2) read
     * world (11,64,3). Each of the six faces with stored paint is copied, then the world block's
     * paint is cleared so it is not shown twice.
     */
    private static void moveWorldPaintToContraption(ServerLevel level, Entity entity) {
        Map<?, ?> blocks = CreateContraptionPaintHelper.blocks(entity);
        BlockPos anchor = CreateContraptionPaintHelper.anchor(entity);
        // A missing or empty block map, or a missing anchor, leaves world paint untouched.
        if (blocks == null || blocks.isEmpty() || anchor == null) {
            return;
        }

        PaintedWorldData worldData = PaintedWorldData.get(level);
        boolean changed = false;
        for (Object blockKey : blocks.keySet()) {
            // The map's key type is unknown to this code, so non-BlockPos keys are skipped.
            if (!(blockKey instanceof BlockPos localPos)) {
                continue;
            }
            BlockPos worldPos = anchor.offset(localPos);
            boolean hadFace = false;
            for (Direction face : Direction.values()) {
                int[] pixels = worldData.copyFace(worldPos, face);
                if (pixels == null) {
                    continue;
                }
                hadFace = true;
                if (ContraptionPaintData.setFace(entity, localPos, face, pixels)) {
                    changed = true;
                }
            }
            // Blocks are cleared only if at least one face was found, and clients are told only
            // when clearBlock reports a removal.
            if (hadFace && worldData.clearBlock(worldPos)) {
                PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(worldPos), new ClearBlockPaintPayload(worldPos));
            }
        }

        // Tracking clients get the contraption's faces only when at least one setFace call
        // reported a change.
        if (changed) {
            sendContraptionPaintToTracking(entity);
        }
    }

    /**
     * Reverses the assembly move on disassembly. Each contraption face is mapped through the
     * disassembly transform to a world position and a world face, which transformFace may turn to
     * another direction. Faces the transform cannot map are skipped. Broadcasts go out only when
     * setFace reports a change.
     */
    private static void moveContraptionPaintToWorld(ServerLevel level, Entity entity) {
        Object transform = CreateContraptionPaintHelper.disassemblyTransform(entity);
        if (transform == null) {
            return;
        }

        Map<ContraptionPaintFaceKey, int[]> faces = ContraptionPaintData.copyFaces(entity);
        // A contraption with no paint needs neither world writes nor clears.
        if (faces.isEmpty()) {
            return;
        }

        PaintedWorldData worldData = PaintedWorldData.get(level);
        for (Map.Entry<ContraptionPaintFaceKey, int[]> entry : faces.entrySet()) {
            ContraptionPaintFaceKey key = entry.getKey();
            BlockPos worldPos = CreateContraptionPaintHelper.transformBlockPos(transform, key.pos());
            Direction worldFace = CreateContraptionPaintHelper.transformFace(transform, key.face());
            if (worldPos == null || worldFace == null) {
                continue;
            }
            if (worldData.setFace(worldPos, worldFace, entry.getValue())) {
                PacketDistributor.sendToPlayersTrackingChunk(
                        level,
                        new ChunkPos(worldPos),
                        new PaintFacePayload(worldPos, worldFace, entry.getValue())
                );
            }
        }

        // Wipe the contraption-side copy now that the paint lives in the world again
        for (ContraptionPaintFaceKey key : faces.keySet()) {
            ContraptionPaintData.setFace(entity, key.pos(), key.face(), new int[4096]);
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    entity,
                    new ContraptionPaintFacePayload(entity.getId(), key.pos(), key.face(), new int[4096])
            );
        }
    }

    /**
     * Like sendContraptionPaint, but sends to every player tracking the entity and to the entity
     * itself; used after paint has moved into it.
     */
    private static void sendContraptionPaintToTracking(Entity entity) {
        for (Map.Entry<ContraptionPaintFaceKey, int[]> entry : ContraptionPaintData.copyFaces(entity).entrySet()) {
            ContraptionPaintFaceKey key = entry.getKey();
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    entity,
                    new ContraptionPaintFacePayload(entity.getId(), key.pos(), key.face(), entry.getValue())
            );
        }
    }

    /**
     * Entry point that supplies a freshly built RequestContraptionPaintPayload. The direct-id path
     * in the full handler runs only if that payload's entityId and pixel are in range; otherwise
     * only the shift-held ray search can paint.
     */
    public static void handleContraptionPaintRequest(Player player) {
        handleContraptionPaintRequest(player, new RequestContraptionPaintPayload());
    }

    /**
     * Paints one world block face from a client request. It needs a server player who may build, a
     * brush chosen by pickBrush, a pixel index from 0 to 4095, and a non-air block within reach.
     * Blocks for which PaintbrushItem.requiresShiftToPaint is true also need shift held.
     */
    public static void handleBlockPaintRequest(Player player, RequestBlockPaintPayload payload) {
        if (!(player instanceof ServerPlayer serverPlayer) || !serverPlayer.mayBuild()) {
            return;
        }
        BrushPick pick = pickBrush(serverPlayer);
        if (pick == null || payload.pixel() < 0 || payload.pixel() >= 4096) {
            return;
        }

        ServerLevel level = serverPlayer.serverLevel();
        BlockState state = level.getBlockState(payload.pos());
        // && binds tighter than ||, so the middle test rejects only shift-requiring blocks painted
        // without shift.
        if (state.isAir()
                || PaintbrushItem.requiresShiftToPaint(state) && !serverPlayer.isShiftKeyDown()
                || !canReachBlock(serverPlayer, payload.pos(), serverPlayer.blockInteractionRange())) {
            return;
        }

        paintBlock(level, serverPlayer, payload.pos(), payload.face(), payload.pixel(), pick);
    }

    /**
     * Paints one easel cell. The cell must lie in the 3x3 grid, the pixel must be from 0 to 4095,
     * and the block must be an easel within reach. Its block entity must already hold a tile at
     * that cell, so an empty cell cannot be painted.
     */
    public static void handleEaselPaintRequest(Player player, RequestEaselPaintPayload payload) {
        if (!(player instanceof ServerPlayer serverPlayer) || !serverPlayer.mayBuild()) {
            return;
        }
        BrushPick pick = pickBrush(serverPlayer);
        if (pick == null || !isValidEaselCell(payload.cellX(), payload.cellY())
                || payload.pixel() < 0 || payload.pixel() >= 4096) {
            return;
        }

        ServerLevel level = serverPlayer.serverLevel();
        BlockState state = level.getBlockState(payload.pos());
        if (!(state.getBlock() instanceof EaselBlock)
                || !canReachBlock(serverPlayer, payload.pos(), serverPlayer.blockInteractionRange())) {
            return;
        }
        if (!(level.getBlockEntity(payload.pos()) instanceof EaselBlockEntity easel)
                || !easel.hasTile(payload.cellX(), payload.cellY())) {
            return;
        }

        paintEasel(level, serverPlayer, payload.pos(), easel, payload.cellX(), payload.cellY(), payload.pixel(), pick);
    }

    /**
     * Places a canvas item held in the main hand onto an easel; no brush is needed. The block is
     * checked for reach and type before its block entity is read.
     */
    public static void handleEaselCanvasRequest(Player player, RequestEaselCanvasPayload payload) {
        if (!(player instanceof ServerPlayer serverPlayer) || !serverPlayer.mayBuild()) {
            return;
        }
        if (!isValidEaselCell(payload.cellX(), payload.cellY())
                || payload.pixel() < 0 || payload.pixel() >= 4096) {
            return;
        }

        ItemStack held = serverPlayer.getMainHandItem();
        if (!held.is(FenveDor.CANVAS_ITEM.get())) {
            return;
        }

        ServerLevel level = serverPlayer.serverLevel();
        if (!canReachBlock(serverPlayer, payload.pos(), serverPlayer.blockInteractionRange())
                || !(level.getBlockState(payload.pos()).getBlock() instanceof EaselBlock)) {
            return;
        }
        if (!(level.getBlockEntity(payload.pos()) instanceof EaselBlockEntity easel)) {
            return;
        }
        // The pixel index is split into column pixel % 64 and row pixel / 64; pixel 130 gives
        // column 2, row 2. setTileNearHit decides where the tile goes and may refuse.
        EaselBlockEntity.Hit hit = new EaselBlockEntity.Hit(payload.cellX(), payload.cellY(), payload.pixel() % 64, payload.pixel() / 64);
        EaselBlockEntity.Tile tile = EaselBlockEntity.Tile.fromCanvasItem(held);
        if (!easel.setTileNearHit(hit, tile)) {
            return;
        }
        // One canvas is consumed unless the player has instant build, and the wool sound plays
        // only after a successful placement.
        if (!serverPlayer.getAbilities().instabuild) {
            held.shrink(1);
        }
        level.playSound(null, payload.pos(), SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.75F, 1.0F);
    }

    /**
     * Paints a contraption block face. A request with a valid entity id and pixel is tried first.
     * The entity must be a contraption within the slackened reach, and shift must be held unless
     * isAeronauticsContraptionEntity is true for it.
     */
    public static void handleContraptionPaintRequest(Player player, RequestContraptionPaintPayload payload) {
        if (!(player instanceof ServerPlayer serverPlayer) || !serverPlayer.mayBuild()) {
            return;
        }

        BrushPick pick = pickBrush(serverPlayer);
        if (pick == null) {
            return;
        }

        double range = serverPlayer.blockInteractionRange();
        // A negative id or an out-of-range pixel skips the id path and falls through to the
        // shift-only ray search below.
        if (payload.entityId() >= 0 && payload.pixel() >= 0 && payload.pixel() < 4096) {
            Entity entity = serverPlayer.level().getEntity(payload.entityId());
            if (entity != null
                    && CreateContraptionPaintHelper.isContraptionEntity(entity)
                    && (serverPlayer.isShiftKeyDown() || CreateContraptionPaintHelper.isAeronauticsContraptionEntity(entity))
                    && canReachPaintEntity(serverPlayer, entity, range)) {
                paintContraption((ServerLevel) serverPlayer.level(), serverPlayer, entity, payload.pos(), payload.face(), payload.pixel(), pick);
                return;
            }
        }

        if (!serverPlayer.isShiftKeyDown()) {
            return;
        }
        // The server searches by ray itself and drops the hit when isBlockedByVanillaHit reports
        // something in front of it.
        CreateContraptionPaintHelper.Hit hit = CreateContraptionPaintHelper.findHit(serverPlayer, range, 1.0F);
        if (hit == null || CreateContraptionPaintHelper.isBlockedByVanillaHit(serverPlayer, hit, range, 1.0F)) {
            return;
        }
        paintContraption((ServerLevel) serverPlayer.level(), serverPlayer, hit, pick);
    }

    /**
     * Paints a face of a sub-level looked up by the request's UUID. The face centre, mapped to
     * world space, must be within reach. There is no server-side ray fallback, so an unknown id or
     * an out-of-reach face ends the request.
     */
    public static void handleSablePaintRequest(Player player, RequestSablePaintPayload payload) {
        if (!(player instanceof ServerPlayer serverPlayer) || !serverPlayer.mayBuild()) {
            return;
        }

        BrushPick pick = pickBrush(serverPlayer);
        if (pick == null) {
            return;
        }

        if (payload.pixel() < 0 || payload.pixel() >= 4096) {
            return;
        }

        Object subLevel = SablePaintHelper.subLevelById(serverPlayer.level(), payload.subLevelId());
        if (subLevel == null || !canReachSable(serverPlayer, subLevel, payload.pos(), payload.face(), serverPlayer.blockInteractionRange())) {
            return;
        }
        paintSable((ServerLevel) serverPlayer.level(), serverPlayer, subLevel, payload.subLevelId(), payload.pos(), payload.face(), payload.pixel(), pick);
    }

    public static void handleEntityPaintRequest(Player player) {
        handleEntityPaintRequest(player, new RequestEntityPaintPayload());
    }

    /**
     * Paints an entity face panel. The id path needs a paintable entity within the slackened reach
     * and either shift held or a living paint target, so living targets can be painted without
     * shift.
     */
    public static void handleEntityPaintRequest(Player player, RequestEntityPaintPayload payload) {
        if (!(player instanceof ServerPlayer serverPlayer) || !serverPlayer.mayBuild()) {
            return;
        }

        BrushPick pick = pickBrush(serverPlayer);
        if (pick == null) {
            return;
        }

        double range = serverPlayer.entityInteractionRange();
        if (payload.entityId() >= 0 && payload.pixel() >= 0 && payload.pixel() < 4096) {
            Entity entity = serverPlayer.level().getEntity(payload.entityId());
            if (entity != null
                    && EntityPaintData.isPaintableEntity(entity)
                    && (serverPlayer.isShiftKeyDown() || EntityPaintData.isLivingPaintTarget(entity))
                    && canReachPaintEntity(serverPlayer, entity, range)) {
                // The client-supplied face, panel id and pixel are used directly; only the entity,
                // its reach and the pixel range are checked here.
                paintEntity((ServerLevel) serverPlayer.level(), serverPlayer, entity, payload.face(), payload.panelId(), payload.pixel(), pick);
                return;
            }
        }

        // Without shift, a failed id path ends the request.
        if (!serverPlayer.isShiftKeyDown()) {
            return;
        }
        // The ray fallback skips living paint targets, so it reaches only non-living paintable
        // entities, and the hit is dropped if a block lies in front of it.
        var hit = EntityPaintSurface.findHit(
                serverPlayer,
                range,
                1.0F,
                entity -> !EntityPaintData.isLivingPaintTarget(entity)
        );
        if (hit == null || EntityPaintSurface.isBlockedByBlockHit(serverPlayer, hit, range, 1.0F)) {
            return;
        }
        paintEntity((ServerLevel) serverPlayer.level(), serverPlayer, hit, pick);
    }

    // Server-side reach checks allow some slack over the interaction range for latency
    private static boolean canReachPaintEntity(Player player, Entity entity, double range) {
        // Distances are compared squared to avoid a square root; a range of 3 allows 11 blocks,
        // i.e. 121 squared. Unlike the block checks, this measures from the player's position to
        // the entity's position, not from the eyes.
        double maxDistance = range + 8.0D;
        return player.distanceToSqr(entity) <= maxDistance * maxDistance;
    }

    /**
     * Measures from the player's eyes to the block centre with the same eight-block slack. For
     * example, a range of 4.5 allows 12.5 blocks, i.e. 156.25 squared.
     */
    private static boolean canReachBlock(Player player, net.minecraft.core.BlockPos pos, double range) {
        double maxDistance = range + 8.0D;
        return player.getEyePosition(1.0F).distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(pos)) <= maxDistance * maxDistance;
    }

    /**
     * Sub-level reach is measured to the face centre (0.5, 0.5, no offset) mapped into world
     * space. A failed mapping counts as out of reach.
     */
    private static boolean canReachSable(Player player, Object subLevel, BlockPos pos, Direction face, double range) {
        Vec3 localPos = SablePaintHelper.localFacePosition(subLevel, player.level(), pos, face, 0.5F, 0.5F, 0.0F);
        Vec3 globalPos = SablePaintHelper.globalPosition(subLevel, localPos, 1.0F);
        if (globalPos == null) {
            return false;
        }
        double maxDistance = range + 8.0D;
        return player.getEyePosition(1.0F).distanceToSqr(globalPos) <= maxDistance * maxDistance;
    }

    /**
     * Easel cells form a 3x3 grid indexed 0 to 2 on each axis.
     */
    private static boolean isValidEaselCell(int cellX, int cellY) {
        return cellX >= 0 && cellX < 3 && cellY >= 0 && cellY < 3;
    }

    /**
     * A non-empty easel is emptied instead of broken: its artwork is collected and the break is
     * cancelled, so the block itself stays. An easel that yields no bundle continues as a normal
     * break. Otherwise paint is cleared for non-persistent blocks. Doors and chests keep their
     * world paint so onBlockDrops can move it onto the dropped item.
     */
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        ensureBlockDropsListenerRegistered();
        LevelAccessor levelAccessor = event.getLevel();
        if (event.isCanceled() || !(levelAccessor instanceof ServerLevel level)) {
            return;
        }
        if (event.getState().getBlock() instanceof EaselBlock
                && level.getBlockEntity(event.getPos()) instanceof EaselBlockEntity easel
                && !easel.isEmpty()) {
            if (collectEaselArtwork(level, event.getPos(), easel, event.getPlayer())) {
                event.setCanceled(true);
                return;
            }
        }
        clearBlockUnlessPaintPersistent(level, event.getPos(), event.getState());
    }

    /**
     * Listener registered lazily on the event bus. For a door or chest, it gathers the block's
     * paint (both halves for a door), attaches it to the first drop that places the same block,
     * and then clears the world paint.
     */
    public static void onBlockDrops(BlockDropsEvent event) {
        BlockState state = event.getState();
        if (!isPaintPersistentBlock(state)) {
            return;
        }
        ServerLevel level = event.getLevel();
        ListTag data = blockPaintTag(PaintedWorldData.get(level), event.getPos(), state);
        // If there is nothing painted or no matching drop, the method returns early and the world
        // paint is not cleared here.
        if (data.isEmpty()) {
            return;
        }
        ItemStack stack = matchingDropStack(event.getDrops(), state.getBlock());
        if (stack == null) {
            return;
        }
        writePaintTag(stack, data);
        clearPersistentPaint(level, event.getPos(), state);
    }

    /**
     * Restores item-carried paint on placement, then clears old paint at the position for
     * non-persistent blocks. Canvas blocks are skipped entirely, so neither step runs for them.
     */
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        LevelAccessor levelAccessor = event.getLevel();
        if (event.isCanceled() || !(levelAccessor instanceof ServerLevel level)) {
            return;
        }
        if (event.getPlacedBlock().getBlock() instanceof CanvasBlock) {
            return;
        }
        restorePersistentPaintFromItem(level, event.getPos(), event.getPlacedBlock(), event.getEntity());
        clearBlockUnlessPaintPersistent(level, event.getPos(), event.getPlacedBlock());
    }

    /**
     * A block formed by fluid clears paint at its position, unless it is a door or chest.
     */
    public static void onFluidPlaceBlock(BlockEvent.FluidPlaceBlockEvent event) {
        LevelAccessor levelAccessor = event.getLevel();
        if (event.isCanceled() || !(levelAccessor instanceof ServerLevel level)) {
            return;
        }
        clearBlockUnlessPaintPersistent(level, event.getPos(), event.getState());
    }

    /**
     * Persistent blocks are skipped because the drop and placement handlers move their paint.
     */
    private static void clearBlockUnlessPaintPersistent(ServerLevel level, BlockPos pos, BlockState state) {
        if (isPaintPersistentBlock(state)) {
            return;
        }
        clearBlockAndDoorMate(level, pos, state);
    }

    // Doors and chests carry their paint on the dropped item instead of losing it
    private static boolean isPaintPersistentBlock(BlockState state) {
        return state.getBlock() instanceof DoorBlock || state.getBlock() instanceof AbstractChestBlock;
    }

    /**
     * Builds the item-side paint list for a door or chest. Positions are stored relative to the
     * base, which is a door's lower half. Every entry records the facing at removal so placement
     * can rotate it. For a door the upper half is read too, giving dy=0 for lower entries and dy=1
     * for upper ones.
     */
    private static ListTag blockPaintTag(PaintedWorldData data, BlockPos pos, BlockState state) {
        BlockPos base = paintBasePos(pos, state);
        Direction baseFacing = persistentFacing(state);
        ListTag entries = new ListTag();
        addBlockPaint(data, entries, base, base, baseFacing);
        if (state.getBlock() instanceof DoorBlock) {
            BlockPos upper = base.above();
            addBlockPaint(data, entries, upper, base, baseFacing);
        }
        return entries;
    }

    /**
     * Appends one compound per painted face of pos, up to six. Each holds the offset from base,
     * the face and facing as 3D data values, and the face's pixel array.
     */
    private static void addBlockPaint(PaintedWorldData data, ListTag entries, BlockPos pos, BlockPos base, Direction baseFacing) {
        for (Direction face : Direction.values()) {
            int[] pixels = data.copyFace(pos, face);
            if (pixels == null) {
                continue;
            }
            CompoundTag entry = new CompoundTag();
            entry.putInt(TAG_DX, pos.getX() - base.getX());
            entry.putInt(TAG_DY, pos.getY() - base.getY());
            entry.putInt(TAG_DZ, pos.getZ() - base.getZ());
            entry.putByte(TAG_FACE, (byte) face.get3DDataValue());
            entry.putByte(TAG_FACING, (byte) baseFacing.get3DDataValue());
            entry.putIntArray(TAG_PIXELS, pixels);
            entries.add(entry);
        }
    }

    /**
     * Reference direction for rotating stored paint: a door's FACING, else a ChestBlock.FACING
     * value if the state has that property, else SOUTH as a fixed fallback.
     */
    private static Direction persistentFacing(BlockState state) {
        if (state.getBlock() instanceof DoorBlock) {
            return state.getValue(DoorBlock.FACING);
        }
        if (state.hasProperty(ChestBlock.FACING)) {
            return state.getValue(ChestBlock.FACING);
        }
        return Direction.SOUTH;
    }

    /**
     * Called from chunk-send, login and block-break events. It adds onBlockDrops once, then makes
     * sure the contraption join and leave listeners are added.
     */
    private static void ensureBlockDropsListenerRegistered() {
        if (!blockDropsListenerRegistered) {
            blockDropsListenerRegistered = true;
            NeoForge.EVENT_BUS.addListener(FenveDorEvents::onBlockDrops);
        }
        ensureContraptionTransferListenersRegistered();
    }

    private static void ensureContraptionTransferListenersRegistered() {
        if (contraptionTransferListenersRegistered) {
            return;
        }
        contraptionTransferListenersRegistered = true;
        NeoForge.EVENT_BUS.addListener(FenveDorEvents::onEntityJoinLevel);
        NeoForge.EVENT_BUS.addListener(FenveDorEvents::onEntityLeaveLevel);
    }

    /**
     * Door paint is keyed from the lower half, so an upper-half position maps one block down;
     * every other block is its own base.
     */
    private static BlockPos paintBasePos(BlockPos pos, BlockState state) {
        if (state.getBlock() instanceof DoorBlock && state.getValue(DoorBlock.HALF) == DoubleBlockHalf.UPPER) {
            return pos.below();
        }
        return pos;
    }

    /**
     * Returns the first drop whose item places this exact block, or null; only that one stack
     * receives the paint tag.
     */
    private static ItemStack matchingDropStack(Iterable<ItemEntity> drops, net.minecraft.world.level.block.Block block) {
        for (ItemEntity drop : drops) {
            ItemStack stack = drop.getItem();
            if (isStackForBlock(stack, block)) {
                return stack;
            }
        }
        return null;
    }

    /**
     * Stores a copy of the list under the item's custom data; other keys already in that data are
     * kept.
     */
    private static void writePaintTag(ItemStack stack, ListTag data) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.put(TAG_BLOCK_PAINT, data.copy()));
    }

    /**
     * Replays the paint carried by a placed door's or chest's item into the world. Entries whose
     * pixel array is not exactly 4096 long are skipped. Each face and image is turned by the
     * quarter turns between the saved facing and the new block's facing. Offsets are applied from
     * the new base.
     */
    private static void restorePersistentPaintFromItem(ServerLevel level, BlockPos pos, BlockState state, net.minecraft.world.entity.Entity placer) {
        if (!isPaintPersistentBlock(state)) {
            return;
        }
        // When both hands hold the block's item, the one carrying a paint tag wins.
        ItemStack stack = placedStack(placer, state.getBlock());
        if (stack == null) {
            return;
        }
        ListTag data = readPaintTag(stack);
        if (data == null || data.isEmpty()) {
            return;
        }
        BlockPos base = paintBasePos(pos, state);
        Direction placementFacing = persistentFacing(state);
        PaintedWorldData worldData = PaintedWorldData.get(level);
        for (int index = 0; index < data.size(); index++) {
            CompoundTag entry = data.getCompound(index);
            int[] storedPixels = entry.getIntArray(TAG_PIXELS);
            if (storedPixels.length != 4096) {
                continue;
            }
            Direction face = Direction.from3DDataValue(entry.getByte(TAG_FACE));
            // Entries without a facing byte use the placement facing, which gives zero turns.
            Direction storedFacing = entry.contains(TAG_FACING, Tag.TAG_BYTE)
                    ? Direction.from3DDataValue(entry.getByte(TAG_FACING))
                    : placementFacing;
            Direction worldFace = rotateFaceForPlacement(face, storedFacing, placementFacing);
            int[] orientedPixels = rotatePixelsForPlacement(storedPixels, face, worldFace, storedFacing, placementFacing);
            BlockPos worldPos = base.offset(entry.getInt(TAG_DX), entry.getInt(TAG_DY), entry.getInt(TAG_DZ));
            // Only faces that setFace reports as changed are broadcast to the chunk's trackers.
            if (worldData.setFace(worldPos, worldFace, orientedPixels)) {
                PacketDistributor.sendToPlayersTrackingChunk(
                        level,
                        new ChunkPos(worldPos),
                        new PaintFacePayload(worldPos, worldFace, orientedPixels)
                );
            }
        }
    }

    /**
     * Top and bottom faces keep their direction; side faces turn clockwise by as many quarter
     * turns as the facing changed. For example, stored facing NORTH placed facing EAST is one
     * turn, so a stored WEST face becomes NORTH.
     */
    private static Direction rotateFaceForPlacement(Direction face, Direction storedFacing, Direction placementFacing) {
        if (face.getAxis() == Direction.Axis.Y) {
            return face;
        }
        int turns = clockwiseTurns(storedFacing, placementFacing);
        Direction result = face;
        for (int i = 0; i < turns; i++) {
            result = result.getClockWise();
        }
        return result;
    }

    /**
     * Top and bottom images are rotated by the facing's quarter turns. Side images are never
     * rotated. They are mirrored when the x direction of xIncreasesTowardViewerRight differs
     * between the stored and world face, e.g. SOUTH moved to EAST mirrors, while SOUTH to WEST
     * does not. Every other case returns a copy, so the caller never shares the stored array.
     */
    private static int[] rotatePixelsForPlacement(int[] source, Direction storedFace, Direction worldFace, Direction storedFacing, Direction placementFacing) {
        int turns = clockwiseTurns(storedFacing, placementFacing);
        if (storedFace.getAxis() == Direction.Axis.Y) {
            return rotatePixels(source, turns);
        }
        if (storedFace.getAxis().isHorizontal()
                && worldFace.getAxis().isHorizontal()
                && xIncreasesTowardViewerRight(storedFace) != xIncreasesTowardViewerRight(worldFace)) {
            return mirrorPixelsHorizontally(source);
        }
        return source.clone();
    }

    /**
     * SOUTH and WEST return true, NORTH and EAST false; callers only compare two faces' results.
     */
    private static boolean xIncreasesTowardViewerRight(Direction face) {
        return face == Direction.SOUTH || face == Direction.WEST;
    }

    /**
     * Counts clockwise quarter turns from one horizontal direction to another, from 0 to 3. For
     * example, SOUTH to EAST is three turns: WEST, NORTH, EAST. Returns 0 if the target is not
     * reached within four steps.
     */
    private static int clockwiseTurns(Direction from, Direction to) {
        Direction current = from;
        for (int turns = 0; turns < 4; turns++) {
            if (current == to) {
                return turns;
            }
            current = current.getClockWise();
        }
        return 0;
    }

    // Rotates a 64x64 face image by the given number of clockwise quarter turns
    private static int[] rotatePixels(int[] source, int turns) {
        // floorMod normalises the count, so -1 and 7 both become 3. With one turn, source (x, y)
        // lands at (63 - y, x), so the top-left pixel (0, 0) moves to (63, 0).
        turns = Math.floorMod(turns, 4);
        if (turns == 0) {
            return source.clone();
        }
        int[] rotated = new int[4096];
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                int nx = x;
                int ny = y;
                switch (turns) {
                    case 1 -> {
                        nx = 64 - 1 - y;
                        ny = x;
                    }
                    case 2 -> {
                        nx = 64 - 1 - x;
                        ny = 64 - 1 - y;
                    }
                    case 3 -> {
                        nx = y;
                        ny = 64 - 1 - x;
                    }
                }
                rotated[FacePaint.index(nx, ny)] = source[FacePaint.index(x, y)];
            }
        }
        return rotated;
    }

    /**
     * Source column x lands in column 63 - x of the same row, so column 0 swaps with column 63;
     * the result is always a new array.
     */
    private static int[] mirrorPixelsHorizontally(int[] source) {
        int[] mirrored = new int[4096];
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                mirrored[FacePaint.index(64 - 1 - x, y)] = source[FacePaint.index(x, y)];
            }
        }
        return mirrored;
    }

    /**
     * Finds the placed block's item in the placer's hands: first a main-hand, then an off-hand
     * stack carrying a paint tag, then either hand without one. Non-players get null, so blocks
     * they place have no paint restored.
     */
    private static ItemStack placedStack(net.minecraft.world.entity.Entity entity, net.minecraft.world.level.block.Block block) {
        if (!(entity instanceof Player player)) {
            return null;
        }
        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        if (isStackForBlock(mainHand, block) && readPaintTag(mainHand) != null) {
            return mainHand;
        }
        if (isStackForBlock(offHand, block) && readPaintTag(offHand) != null) {
            return offHand;
        }
        if (isStackForBlock(mainHand, block)) {
            return mainHand;
        }
        if (isStackForBlock(offHand, block)) {
            return offHand;
        }
        return null;
    }

    /**
     * True only for a non-empty block item whose block is the very same Block instance.
     */
    private static boolean isStackForBlock(ItemStack stack, net.minecraft.world.level.block.Block block) {
        return stack != null
                && !stack.isEmpty()
                && stack.getItem() instanceof BlockItem blockItem
                && blockItem.getBlock() == block;
    }

    /**
     * Returns null when the key is missing or is not a list. A present but empty list is returned
     * as an empty list, which callers also treat as no paint.
     */
    private static ListTag readPaintTag(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains(TAG_BLOCK_PAINT, Tag.TAG_LIST)) {
            return null;
        }
        return tag.getList(TAG_BLOCK_PAINT, Tag.TAG_COMPOUND);
    }

    /**
     * Clears the base block and, for a door, the block above it. These are the same positions
     * blockPaintTag read.
     */
    private static void clearPersistentPaint(ServerLevel level, BlockPos pos, BlockState state) {
        BlockPos base = paintBasePos(pos, state);
        clearBlock(level, base);
        if (state.getBlock() instanceof DoorBlock) {
            clearBlock(level, base.above());
        }
    }

    /**
     * Clears a block and, for a door, its other half: the block above for a lower half, the block
     * below for an upper half.
     */
    private static void clearBlockAndDoorMate(ServerLevel level, BlockPos pos, BlockState state) {
        clearBlock(level, pos);
        if (state.getBlock() instanceof DoorBlock) {
            BlockPos mate = state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
            clearBlock(level, mate);
        }
    }

    /**
     * Clients tracking the chunk are told only when there was paint to remove.
     */
    private static void clearBlock(ServerLevel level, BlockPos pos) {
        if (PaintedWorldData.get(level).clearBlock(pos)) {
            PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), new ClearBlockPaintPayload(pos));
        }
    }

    /**
     * Sends every painted face of every sub-level in the level to one player; sub-levels without
     * an id are skipped.
     */
    private static void sendSablePaint(ServerPlayer player, ServerLevel level) {
        for (Object subLevel : SablePaintHelper.allSubLevels(level)) {
            UUID subLevelId = SablePaintHelper.subLevelId(subLevel);
            if (subLevelId == null) {
                continue;
            }
            Map<SablePaintFaceKey, int[]> faces = SablePaintData.copyFaces(subLevel, subLevelId);
            for (Map.Entry<SablePaintFaceKey, int[]> entry : faces.entrySet()) {
                SablePaintFaceKey key = entry.getKey();
                PacketDistributor.sendToPlayer(
                        player,
                        new SablePaintFacePayload(key.subLevelId(), key.pos(), key.face(), entry.getValue())
                );
            }
        }
    }

    /**
     * Sends each painted face panel of one entity to a single player.
     */
    private static void sendEntityPaint(ServerPlayer player, Entity entity) {
        for (Map.Entry<EntityPaintKey, int[]> entry : EntityPaintData.copyFaces(entity).entrySet()) {
            EntityPaintKey key = entry.getKey();
            PacketDistributor.sendToPlayer(
                    player,
                    new EntityPaintFacePayload(entity.getId(), key.face(), key.panelId(), entry.getValue())
            );
        }
    }

    /**
     * On the server, a living paint target in water, rain or a bubble column loses all its paint
     * at once. Each removed panel is then sent to trackers and the entity itself as a blank
     * 4096-pixel array.
     */
    private static void washLivingEntityPaint(Entity entity) {
        if (!EntityPaintOptimizations.shouldRunLivingPaintWash(entity)) {
            return;
        }
        if (!(entity.level() instanceof ServerLevel) || !EntityPaintData.isLivingPaintTarget(entity) || !entity.isInWaterRainOrBubble()) {
            return;
        }

        Map<EntityPaintKey, int[]> removed = EntityPaintData.clear(entity);
        // Nothing is sent when the entity had no paint.
        if (removed.isEmpty()) {
            return;
        }

        for (EntityPaintKey key : removed.keySet()) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    entity,
                    new EntityPaintFacePayload(entity.getId(), key.face(), key.panelId(), new int[4096])
            );
        }
    }

    /**
     * Maps a hit position relative to the entity onto a face, panel and pixel, then paints through
     * the shared path.
     */
    private static void paintEntity(ServerLevel level, Player player, Entity entity, Vec3 localPos, BrushPick pick) {
        EntityPaintSurface.PaintTarget target = EntityPaintSurface.of(entity, 1.0F).targetForRelativeHit(localPos);
        paintEntity(level, player, entity, target.face(), target.panelId(), target.pixel(), pick);
    }

    private static void paintEntity(ServerLevel level, Player player, EntityPaintSurface.Hit hit, BrushPick pick) {
        paintEntity(level, player, hit.entity(), hit.face(), hit.panelId(), hit.pixel(), pick);
    }

    /**
     * Shared entity painting path. An empty other hand gives plain paint with colour 0. An other
     * hand with a resolvable colour gives that ARGB. Any other item shows the no-dye message and
     * stops.
     */
    private static void paintEntity(ServerLevel level, Player player, Entity entity, Direction face, int panelId, int pixel, BrushPick pick) {
        PaintbrushItem.DyePick dye = PaintbrushItem.pickDyeFromOtherHand(player, pick.hand());
        boolean plainPaint = dye.emptyOtherHand();
        int dyeArgb = 0;
        if (!plainPaint) {
            if (dye.argb() == null) {
                player.displayClientMessage(Component.translatable("message.fenvedor.no_dye"), true);
                return;
            }
            dyeArgb = dye.argb();
        }

        // A null result means nothing was painted. It skips the broadcast and all feedback, so no
        // use animation, particles or sound run.
        int[] pixels = EntityPaintData.paintBrush(entity, face, panelId, pixel, pick.brush().brushSize(), dyeArgb);
        if (pixels == null) {
            return;
        }

        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                entity,
                new EntityPaintFacePayload(entity.getId(), face, panelId, pixels)
        );
        markPaintingUse(player, pick);
        spawnPaintParticles(level, player, entityParticlePosition(entity, face, panelId, pixel), dyeArgb, plainPaint);
        playSoftPaintSound(level, player, entity.blockPosition(), SoundSource.PLAYERS, plainPaint);
    }

    private static void paintContraption(ServerLevel level, Player player, CreateContraptionPaintHelper.Hit hit, BrushPick pick) {
        paintContraption(level, player, hit.entity(), hit.localPos(), hit.face(), hit.pixel(), pick);
    }

    /**
     * Uses the same colour rules as entity painting, paints one contraption block face, and
     * broadcasts the whole face to the contraption's trackers.
     */
    private static void paintContraption(ServerLevel level, Player player, Entity entity, BlockPos localPos, Direction face, int pixel, BrushPick pick) {
        PaintbrushItem.DyePick dye = PaintbrushItem.pickDyeFromOtherHand(player, pick.hand());
        boolean plainPaint = dye.emptyOtherHand();
        int dyeArgb = 0;
        if (!plainPaint) {
            if (dye.argb() == null) {
                player.displayClientMessage(Component.translatable("message.fenvedor.no_dye"), true);
                return;
            }
            dyeArgb = dye.argb();
        }

        int[] pixels = ContraptionPaintData.paintBrush(entity, localPos, face, pixel, pick.brush().brushSize(), dyeArgb);
        if (pixels == null) {
            return;
        }

        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                entity,
                new ContraptionPaintFacePayload(entity.getId(), localPos, face, pixels)
        );
        markPaintingUse(player, pick);
        spawnPaintParticles(level, player, contraptionParticlePosition(entity, localPos, face, pixel), dyeArgb, plainPaint);
        playSoftPaintSound(level, player, entity.blockPosition(), SoundSource.PLAYERS, plainPaint);
    }

    /**
     * Sub-level painting differs in three ways: shift forces plain paint, the dye colour goes
     * through SableExactBrushColor.resolve, and the updated face is sent to every player in the
     * level rather than to trackers.
     */
    private static void paintSable(ServerLevel level, Player player, Object subLevel, UUID subLevelId, BlockPos pos, Direction face, int pixel, BrushPick pick) {
        PaintbrushItem.DyePick dye = PaintbrushItem.pickDyeFromOtherHand(player, pick.hand());
        boolean plainPaint = player.isShiftKeyDown() || dye.emptyOtherHand();
        int dyeArgb = 0;
        if (!plainPaint) {
            if (dye.argb() == null) {
                player.displayClientMessage(Component.translatable("message.fenvedor.no_dye"), true);
                return;
            }
            dyeArgb = SableExactBrushColor.resolve(player, pick.hand(), dye.argb());
        }
        int[] pixels = SablePaintData.paintBrush(subLevel, subLevelId, pos, face, pixel, pick.brush().brushSize(), dyeArgb);
        if (pixels == null) {
            return;
        }

        SablePaintFacePayload payload = new SablePaintFacePayload(subLevelId, pos, face, pixels);
        for (ServerPlayer target : level.players()) {
            PacketDistributor.sendToPlayer(target, payload);
        }
        markPaintingUse(player, pick);

        Vec3 localCenter = SablePaintHelper.localFacePosition(subLevel, level, pos, face, 0.5F, 0.5F, 0.0F);
        Vec3 worldCenter = SablePaintHelper.globalPosition(subLevel, localCenter, 1.0F);
        // The sound plays at the face centre mapped to world space. If that mapping fails it plays
        // at pos as given, which is a sub-level-local position.
        var soundPos = worldCenter == null ? pos : BlockPos.containing(worldCenter);
        spawnPaintParticles(level, player, sableParticlePosition(level, subLevel, pos, face, pixel), dyeArgb, plainPaint);
        playSoftPaintSound(level, player, soundPos, SoundSource.BLOCKS, plainPaint);
    }

    /**
     * Paints a world block face. Shift forces plain paint except on blocks that need shift just to
     * be painted, where shift carries no colour meaning. A missing dye with a non-empty other hand
     * shows the no-dye message.
     */
    private static void paintBlock(ServerLevel level, Player player, BlockPos pos, Direction face, int pixel, BrushPick pick) {
        BlockState state = level.getBlockState(pos);
        PaintbrushItem.DyePick dye = PaintbrushItem.pickDyeFromOtherHand(player, pick.hand());
        boolean plainPaint = dye.emptyOtherHand()
                || player.isShiftKeyDown() && !PaintbrushItem.requiresShiftToPaint(state);
        int dyeArgb = 0;
        if (!plainPaint) {
            if (dye.argb() == null) {
                player.displayClientMessage(Component.translatable("message.fenvedor.no_dye"), true);
                return;
            }
            dyeArgb = dye.argb();
        }

        PaintedWorldData worldData = PaintedWorldData.get(level);
        // A size-1 brush changes one pixel and sends only that pixel's stored value, or 0 when no
        // face is stored afterwards. Larger brushes send the whole face.
        if (pick.brush().brushSize() == 1) {
            if (!worldData.paintPixel(pos, face, pixel, dyeArgb)) {
                return;
            }
            int[] stored = worldData.copyFace(pos, face);
            PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), new PaintPixelPayload(pos, face, pixel, stored == null ? 0 : stored[pixel]));
        } else {
            int[] pixels = worldData.paintBrush(pos, face, pixel, pick.brush().brushSize(), dyeArgb);
            if (pixels == null) {
                return;
            }
            PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), new PaintFacePayload(pos, face, pixels));
        }

        // For canvas blocks, the change is copied into the block entity only on faces CanvasBlock
        // reports paintable.
        if (state.getBlock() instanceof CanvasBlock && CanvasBlock.isPaintableFace(state, face)
                && level.getBlockEntity(pos) instanceof CanvasBlockEntity canvas) {
            if (pick.brush().brushSize() == 1) {
                canvas.setPixel(pixel, dyeArgb);
            } else {
                // The world face data is the source here; a blank array is used when no face is
                // stored.
                int[] pixels = PaintedWorldData.get(level).copyFace(pos, face);
                canvas.setPixels(pixels == null ? new int[4096] : pixels);
            }
        }
        markPaintingUse(player, pick);

        spawnPaintParticles(level, player, blockParticlePosition(level, pos, face, pixel), dyeArgb, plainPaint);
        playSoftPaintSound(level, player, pos, SoundSource.BLOCKS, plainPaint);
    }

    /**
     * Paints an easel cell through its block entity, which reports whether anything changed. This
     * method sends no packet itself, only feedback.
     */
    private static void paintEasel(ServerLevel level, Player player, BlockPos pos, EaselBlockEntity easel, int cellX, int cellY, int pixel, BrushPick pick) {
        PaintbrushItem.DyePick dye = PaintbrushItem.pickDyeFromOtherHand(player, pick.hand());
        boolean plainPaint = dye.emptyOtherHand();
        int dyeArgb = 0;
        if (!plainPaint) {
            if (dye.argb() == null) {
                player.displayClientMessage(Component.translatable("message.fenvedor.no_dye"), true);
                return;
            }
            dyeArgb = dye.argb();
        }

        if (!easel.paintAtCellPixel(cellX, cellY, pixel, pick.brush().brushSize(), dyeArgb)) {
            return;
        }

        markPaintingUse(player, pick);
        spawnPaintParticles(level, player, easelParticlePosition(level, pos, cellX, cellY, pixel), dyeArgb, plainPaint);
        playSoftPaintSound(level, player, pos, SoundSource.BLOCKS, plainPaint);
    }

    /**
     * Records the stroke's hand and time, then makes sure the player is using the brush hand. A
     * use in the other hand is stopped first, and the brush hand's use starts if none is active.
     * Only server players are handled.
     */
    private static void markPaintingUse(Player player, BrushPick pick) {
        if (!(player instanceof ServerPlayer)) {
            return;
        }
        ACTIVE_PAINT_USE.put(player.getUUID(), new PaintUse(pick.hand(), player.level().getGameTime()));
        if (player.isUsingItem() && player.getUsedItemHand() != pick.hand()) {
            player.stopUsingItem();
        }
        if (!player.isUsingItem()) {
            player.startUsingItem(pick.hand());
        }
    }

    // Stops the brush use animation once painting has been idle for a few ticks
    private static void tickPaintingUse(Player player) {
        if (!(player instanceof ServerPlayer)) {
            return;
        }
        PaintUse use = ACTIVE_PAINT_USE.get(player.getUUID());
        if (use == null) {
            return;
        }
        // The use stays active while the last stroke is at most five ticks old. After a stroke at
        // tick 100, the entry is removed at tick 106.
        if (player.level().getGameTime() - use.tick() <= 5L) {
            return;
        }

        ACTIVE_PAINT_USE.remove(player.getUUID());
        // The entry is removed even when nothing is stopped, e.g. after a hand swap. The use stops
        // only if a brush is being used or sits in the recorded hand.
        if (!player.isUsingItem() || player.getUsedItemHand() != use.hand()) {
            return;
        }

        ItemStack using = player.getUseItem();
        ItemStack brushHandStack = player.getItemInHand(use.hand());
        if (using.getItem() instanceof PaintbrushItem || brushHandStack.getItem() instanceof PaintbrushItem) {
            player.stopUsingItem();
        }
    }

    /**
     * Plays at most one brush sound per player every four game ticks, with pitch 0.75 for plain
     * paint and 1.25 for coloured paint. The null player argument sends it to everyone nearby, the
     * painter included.
     */
    private static void playSoftPaintSound(ServerLevel level, Player player, BlockPos pos, SoundSource source, boolean plainPaint) {
        long now = level.getGameTime();
        Long last = LAST_PAINT_SOUND.get(player.getUUID());
        if (last != null && now - last < 4L) {
            return;
        }
        LAST_PAINT_SOUND.put(player.getUUID(), now);
        level.playSound(null, pos, SoundEvents.BRUSH_GENERIC, source, 0.22F, plainPaint ? 0.75F : 1.25F);
    }

    /**
     * Throttled to one burst per player every two ticks, and skipped for a null position.
     */
    private static void spawnPaintParticles(ServerLevel level, Player player, Vec3 pos, int argb, boolean plainPaint) {
        if (pos == null) {
            return;
        }
        long now = level.getGameTime();
        Long last = LAST_PAINT_PARTICLE.get(player.getUUID());
        if (last != null && now - last < 2L) {
            return;
        }
        LAST_PAINT_PARTICLE.put(player.getUUID(), now);
        // Plain paint uses a fixed colour and one smaller particle; coloured paint uses
        // FacePaint.visibleArgb of the dye and two particles. The alpha byte is dropped when
        // splitting the colour into 0 to 1 RGB channels.
        int color = plainPaint ? 16052454 : FacePaint.visibleArgb(argb);
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        Vector3f particleColour = new Vector3f(red / 255.0F, green / 255.0F, blue / 255.0F);
        level.sendParticles(
                new DustParticleOptions(particleColour, plainPaint ? 0.55F : 0.7F),
                pos.x,
                pos.y,
                pos.z,
                plainPaint ? 1 : 2,
                0.025,
                0.025,
                0.025,
                0.012
        );
    }

    /**
     * Turns the pixel centre into a point just off the face in block-local space, then offsets it
     * by the block's world coordinates.
     */
    private static Vec3 blockParticlePosition(ServerLevel level, BlockPos pos, Direction face, int pixel) {
        return PaintSurface.of(level, pos, face, 1.0F)
                .localPosition(particleU(pixel), particleV(pixel), 0.025F)
                .add(pos.getX(), pos.getY(), pos.getZ());
    }

    /**
     * Falls back to the block centre if the block is no longer an easel.
     */
    private static Vec3 easelParticlePosition(ServerLevel level, BlockPos pos, int cellX, int cellY, int pixel) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof EaselBlock)) {
            return Vec3.atCenterOf(pos);
        }
        return EaselPaintTargetHelper.surface(state, cellX, cellY, 0.03F)
                .localPosition(particleU(pixel), particleV(pixel), 0.0F)
                .add(pos.getX(), pos.getY(), pos.getZ());
    }

    /**
     * Uses the named panel when the entity surface has one, otherwise the whole face; the point
     * sits slightly off the surface.
     */
    private static Vec3 entityParticlePosition(Entity entity, Direction face, int panelId, int pixel) {
        float u = particleU(pixel);
        float v = particleV(pixel);
        EntityPaintSurface surface = EntityPaintSurface.of(entity, 1.0F);
        Vec3 origin = new Vec3(entity.getX(), entity.getY(), entity.getZ());
        EntityPaintSurface.Panel panel = surface.panelById(face, panelId);
        if (panel == null) {
            return surface.worldPosition(origin, face, u, v, 0.03F);
        }
        return surface.panelWorldPosition(origin, panel, u, v, 0.03F);
    }

    /**
     * If the contraption transform cannot place the point, uses half a block above the entity's
     * position.
     */
    private static Vec3 contraptionParticlePosition(Entity entity, BlockPos localPos, Direction face, int pixel) {
        Vec3 pos = CreateContraptionPaintHelper.globalPosition(entity, localPos, face, particleU(pixel), particleV(pixel), 0.035F, 1.0F);
        return pos == null ? new Vec3(entity.getX(), entity.getY() + 0.5D, entity.getZ()) : pos;
    }

    /**
     * When the sub-level mapping fails, pos is treated as a world block instead.
     */
    private static Vec3 sableParticlePosition(ServerLevel level, Object subLevel, BlockPos pos, Direction face, int pixel) {
        Vec3 localPos = SablePaintHelper.localFacePosition(subLevel, level, pos, face, particleU(pixel), particleV(pixel), 0.035F);
        Vec3 globalPos = SablePaintHelper.globalPosition(subLevel, localPos, 1.0F);
        return globalPos == null ? blockParticlePosition(level, pos, face, pixel) : globalPos;
    }

    /**
     * Centre of the pixel's column as a 0 to 1 fraction; pixel 130 is column 2, giving (2 + 0.5) /
     * 64 ≈ 0.039.
     */
    private static float particleU(int pixel) {
        return ((pixel % 64) + 0.5F) / 64.0F;
    }

    /**
     * Centre of the pixel's row, taken from pixel / 64; pixel 130 is row 2, which also gives about
     * 0.039.
     */
    private static float particleV(int pixel) {
        return ((pixel / 64) + 0.5F) / 64.0F;
    }

    /**
     * Turns an easel's tiles into a canvas bundle. Returns false when the easel yields no bundle,
     * which lets the break go ahead.
     */
    private static boolean collectEaselArtwork(ServerLevel level, BlockPos pos, EaselBlockEntity easel, Player player) {
        CanvasBundleItem.BundleData bundle = easel.createBundleData();
        if (bundle == null) {
            return false;
        }

        // Without instant build, the bundle goes to the inventory or drops at the easel when the
        // inventory is full; with instant build no bundle is given.
        if (!player.getAbilities().instabuild) {
            ItemStack bundleStack = CanvasBundleItem.createStack(bundle);
            if (!player.getInventory().add(bundleStack)) {
                Block.popResource(level, pos, bundleStack);
            }
        }

        BlockState state = level.getBlockState(pos);
        // The old tiles are cleared and the block entity is swapped for a fresh empty one. Clients
        // then get its update packet and a clear payload right away.
        easel.clearTiles();
        EaselBlockEntity replacement = new EaselBlockEntity(pos, state);
        level.removeBlockEntity(pos);
        level.setBlockEntity(replacement);
        level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
        level.blockEntityChanged(pos);
        level.getChunkSource().blockChanged(pos);
        sendEaselBlockEntityNow(level, pos, replacement, player);
        sendClearEaselNow(level, pos);
        level.playSound(null, pos, SoundEvents.WOOL_BREAK, SoundSource.BLOCKS, 0.75F, 1.1F);
        return true;
    }

    /**
     * Sent to every player in the level, not only those tracking the chunk.
     */
    private static void sendClearEaselNow(ServerLevel level, BlockPos pos) {
        ClearEaselPayload payload = new ClearEaselPayload(pos);
        for (ServerPlayer player : level.players()) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    /**
     * Pushes the block entity's update packet directly to every player in the level; nothing is
     * sent if it has none.
     */
    private static void sendEaselBlockEntityNow(ServerLevel level, BlockPos pos, EaselBlockEntity easel, Player player) {
        Packet<?> packet = easel.getUpdatePacket();
        if (packet == null) {
            return;
        }
        for (ServerPlayer serverPlayer : level.players()) {
            serverPlayer.connection.send(packet);
        }
    }

    /**
     * Picks the brush for a server request with no known hand. A main-hand brush wins, then an
     * off-hand brush. The final return is reached only when neither hand holds a brush, so it
     * yields null.
     */
    private static BrushPick pickBrush(Player player) {
        if (fenveDor$shouldBlockPaintPick(player)) {
            return null;
        }
        BrushPick main = pickBrush(player, InteractionHand.MAIN_HAND);
        if (main != null && main.hand() == InteractionHand.MAIN_HAND) {
            return main;
        }
        ItemStack off = player.getOffhandItem();
        if (off.getItem() instanceof PaintbrushItem brush) {
            return new BrushPick(brush, off, InteractionHand.OFF_HAND);
        }
        return main;
    }

    /**
     * Prefers a brush in the hand used for the interaction, then one in the other hand. Returns
     * null when neither hand holds one or when painting is blocked.
     */
    private static BrushPick pickBrush(Player player, InteractionHand usedHand) {
        if (fenveDor$shouldBlockPaintPick(player)) {
            return null;
        }
        ItemStack used = player.getItemInHand(usedHand);
        if (used.getItem() instanceof PaintbrushItem brush) {
            return new BrushPick(brush, used, usedHand);
        }

        InteractionHand other = usedHand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack otherStack = player.getItemInHand(other);
        if (otherStack.getItem() instanceof PaintbrushItem brush) {
            return new BrushPick(brush, otherStack, other);
        }
        return null;
    }

    /**
     * Painting is blocked for a null player, or when either hand holds an item DyeResolver reports
     * as a placement-tool paint source. It is also blocked when an off-hand brush is paired with a
     * main-hand item it cannot take colour from.
     */
    private static boolean fenveDor$shouldBlockPaintPick(Player player) {
        if (player == null) {
            return true;
        }
        if (fenveDor$hasPlacementToolInEitherHand(player)) {
            return true;
        }
        return fenveDor$offhandBrushBlocked(player);
    }

    private static boolean fenveDor$hasPlacementToolInEitherHand(Player player) {
        if (player == null) {
            return false;
        }
        if (DyeResolver.fenveDor$isPlacementToolPaintSource(player.getMainHandItem())) {
            return true;
        }
        return DyeResolver.fenveDor$isPlacementToolPaintSource(player.getOffhandItem());
    }

    // An offhand brush only paints when the main hand is empty or holds something it can draw colour from
    private static boolean fenveDor$offhandBrushBlocked(Player player) {
        if (!(player.getOffhandItem().getItem() instanceof PaintbrushItem)) {
            return false;
        }
        ItemStack mainHand = player.getMainHandItem();
        if (mainHand.getItem() instanceof PaintbrushItem) {
            return false;
        }
        return !fenveDor$canMainHandFeedOffhandBrush(mainHand);
    }

    /**
     * The main hand can feed an off-hand brush when it is null or empty, or when it is not a
     * placement tool and is a water bucket, a paint bucket with a colour, or an item DyeResolver
     * maps to a colour. && binds before ||, so the placement-tool test applies only to non-empty
     * stacks.
     */
    private static boolean fenveDor$canMainHandFeedOffhandBrush(ItemStack stack) {
        return stack == null
                || stack.isEmpty()
                || !DyeResolver.fenveDor$isPlacementToolPaintSource(stack)
                && (stack.is(Items.WATER_BUCKET)
                || PaintBucketData.argb(stack) != null
                || DyeResolver.resolve(stack) != null);
    }

    /**
     * The chosen brush item, the stack it came from and the hand holding it; the hand also decides
     * which other hand supplies dye.
     */
    private record BrushPick(PaintbrushItem brush, ItemStack stack, InteractionHand hand) {
    }

    /**
     * Hand and game time of the last stroke, read by tickPaintingUse.
     */
    private record PaintUse(InteractionHand hand, long tick) {
    }
}
