/*
 * Runs the server side of primitive painting. A paint request stamps a small square onto a 64x64
 * face array kept in PaintedWorldData, and ink on side faces also gets drips. The result goes to
 * players tracking the chunk. A throw request starts a simulated projectile that moves forward on
 * each of the thrower's ticks. When it lands on the nearest sable sub-level, contraption, entity
 * or block, it paints a splat that TemporaryInkData records for later expiry. Water, rain and
 * bubbles wash primitive pigments away and restore splats. All state sits in static maps keyed by
 * player UUID or dimension.
 */
package com.fenvedor;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Event handlers register through the annotation. The request handlers are public statics and are
 * called from elsewhere with decoded client payloads.
 */
@EventBusSubscriber(modid = "fenvedor")
public final class PrimitivePaintEvents {
    /**
     * Manhattan block distance for washing painted faces near a player. It is also the box
     * inflation used when scanning for contraptions.
     */
    private static final int WASH_SCAN_RADIUS = 40;
    /**
     * Chunk radius for the wash scan: 3 gives a 7x7 square of chunks around the player's chunk.
     */
    private static final int WASH_SCAN_CHUNK_RADIUS = 3;
    /**
     * Side of the primitive square in pixels. Integer halving gives a radius of 2, so the stamp
     * covers 5x5 pixels.
     */
    private static final int PRIMITIVE_SIZE = 5;
    private static final double INK_THROW_RANGE = 22.0;
    /**
     * Launch speed in blocks per tick, applied to the normalized view vector.
     */
    private static final double INK_PROJECTILE_SPEED = 1.5;
    /**
     * The velocity is multiplied by this each tick before gravity is subtracted. A level throw of
     * (1.5, 0, 0) becomes (1.485, -0.03, 0) after one tick.
     */
    private static final double INK_PROJECTILE_DRAG = 0.99;
    private static final double INK_PROJECTILE_GRAVITY = 0.03;
    private static final double INK_PROJECTILE_HIT_RADIUS = 0.35;
    /**
     * Padding for the entity sweep box, and inflation added to every candidate's bounding box, so
     * near misses still count as hits.
     */
    private static final double INK_PROJECTILE_ENTITY_SWEEP_RADIUS = 0.75;
    /**
     * Distance from the centre ray to the outer parallel rays cast against contraptions and sable
     * sub-levels.
     */
    private static final double INK_CONTRAPTION_SWEEP_RADIUS = 0.65;
    /**
     * Ticks after which an unresolved projectile is dropped with a small puff.
     */
    private static final int INK_PROJECTILE_MAX_AGE = 140;
    /**
     * Lifetime of a thrown splat: 3600 ticks, which is three minutes at 20 ticks per second. It is
     * added to the current game time to give the expiry.
     */
    private static final int THROWN_INK_LIFETIME_TICKS = 20 * 60 * 3;
    /**
     * Ticks the server waits for the client to report where a thrown ink struck a living entity.
     */
    private static final int PENDING_ENTITY_INK_HIT_TICKS = 60;
    /**
     * Minimum distance in pixels between a primitive ink stamp's centre and the left or right edge
     * of the face.
     */
    private static final int PRIMITIVE_INK_EDGE_MARGIN = 3;
    private static final int THROWN_INK_EDGE_MARGIN = 3;
    /**
     * Scales each call's cluster chance. With 0.42 every drip is drawn with probability 0.042, and
     * with 0.55 with 0.055.
     */
    private static final float THROWN_INK_DRIP_FREQUENCY_MULTIPLIER = 0.1F;
    /**
     * Near-black RGB in 0 to 1, used for every ink dust particle.
     */
    private static final Vector3f INK_DUST_COLOR = new Vector3f(0.010F, 0.010F, 0.010F);
    /**
     * Each row is one splat variant, and each inner array is one drip. It holds an x offset from
     * the centre, an adjustment added to the body radius for where the drip starts, and the
     * minimum and maximum lengths before scaling.
     */
    private static final int[][][] THROWN_INK_DRIP_VARIANTS = new int[][][]{
            {{-5, -2, 7, 13}, {0, -2, 10, 17}, {4, -1, 5, 10}},
            {{-6, -1, 5, 9}, {-2, -2, 8, 14}, {5, -2, 9, 15}},
            {{-3, -2, 11, 18}, {3, -1, 6, 12}},
            {{-5, -2, 6, 11}, {1, -2, 7, 13}, {6, -1, 4, 8}}
    };

    /**
     * Stain colour last broadcast for each player. A missing entry means no stain, and entries are
     * replayed to players who log in or start tracking.
     */
    private static final Map<UUID, Integer> PLAYER_STAINS = new HashMap<>();
    /**
     * Game time of each player's last paint sound, used for a 4-tick throttle.
     */
    private static final Map<UUID, Long> LAST_SOUND = new HashMap<>();
    /**
     * Game time of each player's last paint particles, used for a 2-tick throttle.
     */
    private static final Map<UUID, Long> LAST_PARTICLE = new HashMap<>();
    /**
     * Game time of each player's last accepted throw, used for a 10-tick cooldown.
     */
    private static final Map<UUID, Long> LAST_THROW = new HashMap<>();
    /**
     * The one projectile in flight for each player, advanced from that player's tick.
     */
    private static final Map<UUID, FlyingInk> FLYING_INKS = new HashMap<>();
    /**
     * Living-entity hits that wait for the thrower's client to report the exact face, panel and
     * pixel.
     */
    private static final Map<UUID, PendingEntityInkHit> PENDING_ENTITY_INK_HITS = new HashMap<>();
    /**
     * Game time at which temporary splat expiry last ran in each dimension. Many players in one
     * dimension then trigger it at most once per tick.
     */
    private static final Map<ResourceKey<Level>, Long> LAST_TEMPORARY_INK_TICK = new HashMap<>();

    private PrimitivePaintEvents() {
    }

    /**
     * Validates a client click and paints a primitive stamp on one block face. Nothing is stored
     * or sent unless every check passes and at least one pixel changes.
     */
    public static void handlePaintRequest(Player player, RequestPrimitivePaintPayload payload) {
        if (!(player instanceof ServerPlayer serverPlayer) || !serverPlayer.mayBuild() || !validPixel(payload.pixel())) {
            return;
        }

        // The pigment comes from the held item. The payload must agree with it, and a zero pigment
        // means the item does not paint.
        int pigment = PrimitivePaint.pigmentForStack(serverPlayer.getMainHandItem());
        if (pigment == 0 || pigment != payload.pigment() || !PrimitivePaint.isValidPigment(pigment)) {
            return;
        }

        ServerLevel level = serverPlayer.serverLevel();
        // Reach allows the player's interaction range plus 8 blocks of slack, and the target block
        // must accept this pigment.
        if (!canReachBlock(serverPlayer, payload.pos(), serverPlayer.blockInteractionRange()) || !canPaintPrimitive(level, payload.pos(), level.getBlockState(payload.pos()), pigment)) {
            return;
        }

        PaintedWorldData data = PaintedWorldData.get(level);
        int[] face = data.copyFace(payload.pos(), payload.face());
        // A face with no stored paint starts as a blank 4096-entry array, one entry per pixel of
        // the 64x64 grid.
        if (face == null) {
            face = new int[4096];
        }

        // Returns false when every pixel already held the paint value. Nothing is then stored,
        // sent, stained or played.
        if (!paintPrimitivePixels(level, serverPlayer, face, payload.pos(), payload.face(), payload.pixel(), pigment)) {
            return;
        }

        // The face is sent only after storage accepts it, so clients never see paint the server
        // did not keep.
        if (!data.setFace(payload.pos(), payload.face(), face)) {
            return;
        }

        // Every client tracking the block's chunk gets the full updated face array.
        PacketDistributor.sendToPlayersTrackingChunk(
                level,
                new ChunkPos(payload.pos()),
                new PaintFacePayload(payload.pos(), payload.face(), face));
        markPlayerStain(serverPlayer, pigment);
        spawnPrimitiveParticles(level, serverPlayer, payload.pos(), payload.face(), payload.pixel(), pigment);
        // Particles and sound have their own per-player throttles, so fast repeated strokes still
        // paint every request.
        playPrimitiveSound(level, serverPlayer, payload.pos(), pigment);
    }

    /**
     * Starts a flying ink from the player's eyes. Only pigment 2 can be thrown, and a player may
     * throw at most once every 10 game ticks.
     */
    public static void handleThrowInkRequest(Player player, RequestThrowInkPayload payload) {
        if (!(player instanceof ServerPlayer serverPlayer) || !serverPlayer.mayBuild()) {
            return;
        }

        int pigment = PrimitivePaint.pigmentForStack(serverPlayer.getMainHandItem());
        if (pigment != 2) {
            return;
        }

        ServerLevel level = serverPlayer.serverLevel();
        long now = level.getGameTime();
        Long lastThrow = LAST_THROW.get(serverPlayer.getUUID());
        // The cooldown compares game times. A second request within 10 ticks of an accepted one is
        // ignored, and the stored time is not moved forward.
        if (lastThrow != null && now - lastThrow < 10L) {
            return;
        }
        LAST_THROW.put(serverPlayer.getUUID(), now);

        // The pitch is 0.4 divided by a random value between 0.8 and 1.2, so it falls between
        // about 0.33 and 0.5.
        level.playSound(null, serverPlayer.blockPosition(), SoundEvents.SNOWBALL_THROW, SoundSource.PLAYERS, 0.55F, 0.4F / (level.getRandom().nextFloat() * 0.4F + 0.8F));
        Vec3 throwDirection = serverPlayer.getViewVector(1.0F);
        // The start point is pushed 0.35 blocks along the view so the projectile begins in front
        // of the face.
        Vec3 origin = serverPlayer.getEyePosition(1.0F).add(throwDirection.scale(0.35));
        Vec3 velocity = throwDirection.normalize().scale(INK_PROJECTILE_SPEED);
        ItemEntity visual = spawnFlyingInkVisual(level, origin, velocity);
        // Each player has at most one flying ink; put replaces any earlier entry for the same
        // player, and the earlier entry's visual is discarded.
        FlyingInk replacedInk = FLYING_INKS.put(serverPlayer.getUUID(), new FlyingInk(level.dimension(), origin, velocity, visual.getId()));
        if (replacedInk != null) {
            // The replaced projectile may belong to another dimension, so its visual is looked up
            // in the level it was thrown in.
            ServerLevel replacedLevel = level.getServer().getLevel(replacedInk.dimension());
            if (replacedLevel != null) {
                discardFlyingInkVisual(replacedLevel, replacedInk);
            }
        }
        // The thrower's hand shows the stain at once, not only when the ink lands.
        markPlayerStain(serverPlayer, pigment);
        serverPlayer.swing(InteractionHand.MAIN_HAND, true);
    }

    /**
     * Runs once per server player per tick, after the player has ticked.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }
        // Being wet clears the player's stain on every tick, before the projectile can land and
        // stain the player again this tick.
        if (serverPlayer.isInWaterRainOrBubble()) {
            clearPlayerStain(serverPlayer);
        }
        // Projectile motion and pending-hit expiry run every tick, so flight stays smooth and
        // deadlines stay exact.
        tickFlyingInk(serverPlayer);
        tickPendingEntityInkHit(serverPlayer);
        // Expiry and washing run once a second. They are keyed to each player's own tickCount, so
        // different players run them on different ticks.
        if (serverPlayer.tickCount % 20 != 0) {
            return;
        }
        tickTemporaryThrownInk(serverPlayer);
        washNearbyPrimitivePaint(serverPlayer);
        washNearbyTemporaryContraptionInk(serverPlayer);
    }

    /**
     * Handles expiry and washing for any entity on the server, players included.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        // Expiry and contraption washing run every 20 ticks, and only for entities flagged as
        // carrying temporary ink.
        if (entity.tickCount % 20 == 0 && EntityPaintOptimizations.hasAnyTemporaryInk(entity)) {
            long now = level.getGameTime();
            if (EntityPaintOptimizations.hasTemporaryEntityInk(entity)) {
                TemporaryInkData.expireEntitySplats(level, entity, now);
            }
            if (EntityPaintOptimizations.hasTemporaryContraptionInk(entity)) {
                TemporaryInkData.expireContraptionSplats(level, entity, now);
                washWetTemporaryContraptionInk(level, entity);
            }
        }
        // The entity paint wash is called every tick. EntityPaintOptimizations decides inside
        // whether it actually runs.
        washWetPrimitiveEntityPaint(level, entity);
    }

    /**
     * markPlayerStain only reaches players tracking at that moment. A player who starts tracking a
     * stained player later gets the stain here.
     */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Only players watching other players matter, since stains are stored only for players.
        if (!(event.getEntity() instanceof ServerPlayer watcher) || !(event.getTarget() instanceof ServerPlayer target)) {
            return;
        }
        Integer stain = PLAYER_STAINS.get(target.getUUID());
        if (stain != null) {
            PacketDistributor.sendToPlayer(watcher, new PrimitiveStainPayload(target.getUUID(), stain));
        }
    }

    /**
     * Sends the newly joined player every stain currently held, including ones set before the
     * login.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        for (var entry : PLAYER_STAINS.entrySet()) {
            PacketDistributor.sendToPlayer(player, new PrimitiveStainPayload(entry.getKey(), entry.getValue()));
        }
    }

    /**
     * Drops the player's stain, flying ink and pending entity hit so they are not replayed or
     * resolved after logout.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        PLAYER_STAINS.remove(event.getEntity().getUUID());
        FLYING_INKS.remove(event.getEntity().getUUID());
        PENDING_ENTITY_INK_HITS.remove(event.getEntity().getUUID());
    }

    /**
     * Second half of a living-entity hit: the thrower's client reports where on the entity the ink
     * struck. The server paints only if this matches the pending hit it recorded.
     */
    public static void handleThrownInkEntitySplatRequest(Player player, RequestThrownInkEntitySplatPayload payload) {
        if (!(player instanceof ServerPlayer serverPlayer) || !serverPlayer.mayBuild() || !validPixel(payload.pixel())) {
            return;
        }

        PendingEntityInkHit pending = PENDING_ENTITY_INK_HITS.get(serverPlayer.getUUID());
        long now = serverPlayer.serverLevel().getGameTime();
        // A missing, mismatched or expired pending hit drops the request. The stored entry is
        // cleared either way, so each pending hit can be used for one reply at most.
        if (pending == null || pending.entityId() != payload.entityId() || pending.expiresAt() < now) {
            PENDING_ENTITY_INK_HITS.remove(serverPlayer.getUUID());
            return;
        }

        PENDING_ENTITY_INK_HITS.remove(serverPlayer.getUUID());
        Entity entity = serverPlayer.level().getEntity(payload.entityId());
        if (entity != null
                && EntityPaintData.isPaintableEntity(entity)
                && EntityPaintData.isLivingPaintTarget(entity)
                && payload.panelId() >= 1000000) {
            paintEntityInkSplotch(serverPlayer.serverLevel(), serverPlayer, entity, new EntityPaintSurface.PaintTarget(payload.face(), payload.panelId(), payload.pixel()));
        }
    }

    /**
     * When a fluid places a block, for example flowing water meeting another fluid, faces around
     * the liquid's position are washed. This happens if water is on either side of the change.
     */
    @SubscribeEvent
    public static void onFluidPlaceBlock(BlockEvent.FluidPlaceBlockEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        BlockPos liquidPos = event.getLiquidPos();
        if (level.getFluidState(liquidPos).is(FluidTags.WATER) || event.getNewState().getFluidState().is(FluidTags.WATER)) {
            washPrimitivePaintAround(level, liquidPos);
        }
    }

    /**
     * Builds the primitive stamp in the given face array. It returns true when any pixel changed,
     * and the array is changed in place.
     */
    private static boolean paintPrimitivePixels(ServerLevel level, ServerPlayer player, int[] face, BlockPos pos, Direction direction, int pixel, int pigment) {
        int paintValue = PrimitivePaint.paintValue(pigment);
        // The pixel index gives the column as the remainder and the row as the quotient of
        // division by 64. Pixel 130 is column 2, row 2.
        int centerX = pixel % 64;
        int centerY = pixel / 64;
        int radius = PRIMITIVE_SIZE / 2;
        if (PrimitivePaint.isInk(pigment) && direction.getAxis() != Direction.Axis.Y) {
            int textureDownStep = textureDownStep(level, pos, direction);
            // For ink on side faces the centre column is held in 3..60. clampDripCenter then
            // limits the row. With texture step 1 the row falls in 4..51, so a click on row 60
            // moves to row 51.
            centerX = clampPatternCenter(centerX, PRIMITIVE_INK_EDGE_MARGIN);
            // Keep room below the center so the drips on walls stay on the face.
            centerY = clampDripCenter(centerY, radius, 9, textureDownStep);
        }
        boolean changed = false;

        // Paints the square from centre minus radius to centre plus radius on both axes. Pixels
        // off the face are dropped by setPixel.
        for (int y = centerY - radius; y <= centerY + radius; y++) {
            for (int x = centerX - radius; x <= centerX + radius; x++) {
                changed |= setPixel(face, x, y, paintValue);
            }
        }

        if (PrimitivePaint.isInk(pigment) && direction.getAxis() != Direction.Axis.Y) {
            // Ink on side faces gets one drip of 2 to 4 pixels below the square.
            changed |= paintInkDrips(level, player, face, pos, direction, centerX, centerY, radius, 1, 2, 4);
        }

        return changed;
    }

    /**
     * Advances the player's projectile by one velocity step. It tests the segment against blocks,
     * entities, contraptions and sable sub-levels, and the nearest hit ends the flight.
     */
    private static void tickFlyingInk(ServerPlayer player) {
        FlyingInk ink = FLYING_INKS.get(player.getUUID());
        if (ink == null) {
            return;
        }

        ServerLevel level = player.serverLevel();
        // A projectile whose player changed dimension, or which reached the age limit, has its
        // visual removed in its own level. The puff is spawned at its last position in the
        // player's current level.
        if (!ink.dimension().equals(level.dimension()) || ink.age() >= INK_PROJECTILE_MAX_AGE) {
            ServerLevel previous = level.getServer().getLevel(ink.dimension());
            if (previous != null) {
                discardFlyingInkVisual(previous, ink);
            }
            FLYING_INKS.remove(player.getUUID());
            spawnInkDustParticles(level, ink.position(), 3, 0.025, 0.001, 0.12F);
            return;
        }

        Vec3 from = ink.position();
        Vec3 to = from.add(ink.velocity());
        BlockHitResult blockHit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // All distances are squared. With no block hit the block distance is the whole segment
        // length, so a hit from the longer contraption or sable cast is used only when it lies
        // within this tick's step.
        double blockDistance = blockHit.getType() == HitResult.Type.BLOCK ? from.distanceToSqr(blockHit.getLocation()) : from.distanceToSqr(to);
        EntityHitResult entityHit = findInkEntityHit(level, player, ink.visualEntityId(), from, to);
        InkContraptionHit contraptionHit = findInkContraptionHit(level, player, from, to);
        InkSableHit sableHit = findInkSableHit(level, from, to);
        double entityDistance = entityHit == null ? Double.MAX_VALUE : from.distanceToSqr(entityHit.getLocation());
        double contraptionDistance = contraptionHit == null ? Double.MAX_VALUE : contraptionHit.distanceSqr();
        double sableDistance = sableHit == null ? Double.MAX_VALUE : sableHit.distanceSqr();

        // On equal distances sable hits win, then contraptions, then entities, then blocks.
        if (sableHit != null && sableDistance <= blockDistance && sableDistance <= entityDistance && sableDistance <= contraptionDistance) {
            FLYING_INKS.remove(player.getUUID());
            discardFlyingInkVisual(level, ink);
            paintSableInkSplotch(level, player, sableHit.hit());
            markPlayerStain(player, 2);
            return;
        }

        if (contraptionHit != null && contraptionDistance <= blockDistance && contraptionDistance <= entityDistance) {
            FLYING_INKS.remove(player.getUUID());
            discardFlyingInkVisual(level, ink);
            paintContraptionInkSplotch(level, player, contraptionHit.hit());
            markPlayerStain(player, 2);
            return;
        }

        // The entity path sets the stain inside throwInkAtEntity, so no extra call is needed here.
        if (entityHit != null && entityDistance <= blockDistance) {
            FLYING_INKS.remove(player.getUUID());
            discardFlyingInkVisual(level, ink);
            throwInkAtEntity(level, player, entityHit, from, to);
            return;
        }

        if (blockHit.getType() == HitResult.Type.BLOCK) {
            FLYING_INKS.remove(player.getUUID());
            discardFlyingInkVisual(level, ink);
            throwInkAtBlock(level, player, blockHit, from, to);
            return;
        }

        // Drag is applied before gravity. The new position is the end of the segment just tested,
        // so the next tick starts where this one stopped.
        Vec3 nextVelocity = ink.velocity().scale(INK_PROJECTILE_DRAG).add(0.0, -INK_PROJECTILE_GRAVITY, 0.0);
        ink.advance(to, nextVelocity);
        syncFlyingInkVisual(level, ink);
        // Age has already been increased, so trail particles appear on ages 2, 4, 6 and so on.
        if ((ink.age() & 1) == 0) {
            spawnInkDustParticles(level, to, 1, 0.01, 0.0, 0.10F);
        }
    }

    /**
     * Drops a pending entity hit once its deadline has passed without a client reply.
     */
    private static void tickPendingEntityInkHit(ServerPlayer player) {
        PendingEntityInkHit pending = PENDING_ENTITY_INK_HITS.get(player.getUUID());
        if (pending != null && pending.expiresAt() < player.serverLevel().getGameTime()) {
            PENDING_ENTITY_INK_HITS.remove(player.getUUID());
        }
    }

    /**
     * Expires thrown splats on blocks and sable sub-levels. It is reached once a second from each
     * player's tick, but LAST_TEMPORARY_INK_TICK limits it to one run per dimension per game tick.
     */
    private static void tickTemporaryThrownInk(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        Long processedAt = LAST_TEMPORARY_INK_TICK.get(level.dimension());
        if (processedAt != null && processedAt == now) {
            return;
        }
        LAST_TEMPORARY_INK_TICK.put(level.dimension(), now);

        TemporaryInkData.get(level).expireBlockSplats(level, now);
        TemporaryInkData.expireSableSplats(level, now);
    }

    /**
     * Spawns an ink sac item entity that only shows the projectile. It cannot be picked up and has
     * no gravity, since FlyingInk alone moves it.
     */
    private static ItemEntity spawnFlyingInkVisual(ServerLevel level, Vec3 position, Vec3 velocity) {
        ItemEntity visual = new ItemEntity(level, position.x, position.y, position.z, new ItemStack(Items.INK_SAC), velocity.x, velocity.y, velocity.z);
        visual.setNeverPickUp();
        visual.setNoGravity(true);
        visual.setDeltaMovement(velocity);
        level.addFreshEntity(visual);
        return visual;
    }

    /**
     * Moves the visual to the simulated position and velocity. If the entity is already gone,
     * nothing is done.
     */
    private static void syncFlyingInkVisual(ServerLevel level, FlyingInk ink) {
        Entity entity = level.getEntity(ink.visualEntityId());
        if (entity == null) {
            return;
        }
        entity.setNoGravity(true);
        entity.setPos(ink.position().x, ink.position().y, ink.position().z);
        entity.setDeltaMovement(ink.velocity());
    }

    private static void discardFlyingInkVisual(ServerLevel level, FlyingInk ink) {
        Entity entity = level.getEntity(ink.visualEntityId());
        if (entity != null) {
            entity.discard();
        }
    }

    /**
     * Finds the nearest entity whose inflated bounding box the segment enters. The projectile's
     * own visual, the thrower and spectators are left out, and only pickable or contraption
     * entities count.
     */
    private static EntityHitResult findInkEntityHit(ServerLevel level, ServerPlayer player, int visualEntityId, Vec3 from, Vec3 to) {
        Entity hitEntity = null;
        Vec3 hitLocation = null;
        double bestDistance = Double.MAX_VALUE;
        AABB sweep = projectileBounds(from, to, INK_PROJECTILE_ENTITY_SWEEP_RADIUS);
        for (Entity candidate : level.getEntities(player, sweep, entity ->
                entity.getId() != visualEntityId
                        && entity != player
                        && !entity.isSpectator()
                        && (entity.isPickable()
                        || CreateContraptionPaintHelper.isContraptionEntity(entity)))) {
            AABB target = candidate.getBoundingBox().inflate(INK_PROJECTILE_ENTITY_SWEEP_RADIUS);
            Vec3 hit = null;
            // A segment that starts inside an inflated box hits at its start, distance 0.
            // AABB.clip finds no entry point from inside the box.
            if (target.contains(from)) {
                hit = from;
            } else {
                Optional<Vec3> optionalHit = target.clip(from, to);
                if (optionalHit.isPresent()) {
                    hit = optionalHit.get();
                }
            }
            if (hit == null) {
                continue;
            }
            double distance = from.distanceToSqr(hit);
            if (distance < bestDistance) {
                bestDistance = distance;
                hitEntity = candidate;
                hitLocation = hit;
            }
        }
        return hitEntity == null ? null : new EntityHitResult(hitEntity, hitLocation);
    }

    /**
     * Finds the nearest painted-surface hit on any contraption entity near the segment. The cast
     * runs 1.25 blocks past the segment end.
     */
    private static InkContraptionHit findInkContraptionHit(ServerLevel level, ServerPlayer player, Vec3 from, Vec3 to) {
        Vec3 castTo = extendedInkCastEnd(from, to);
        // The 32-block padding gathers candidates well beyond the segment. raycastContraptionInk
        // does the exact test.
        AABB sweep = projectileBounds(from, castTo, 32.0);
        CreateContraptionPaintHelper.Hit bestHit = null;
        Vec3 bestLocation = null;
        double bestDistance = Double.MAX_VALUE;

        for (Entity candidate : level.getEntities(player, sweep, entity ->
                !entity.isSpectator() && CreateContraptionPaintHelper.isContraptionEntity(entity))) {
            CreateContraptionPaintHelper.Hit hit = raycastContraptionInk(candidate, from, castTo);
            if (hit == null) {
                continue;
            }
            // Distance is measured to the particle position of the hit pixel, not to the raw ray
            // point. The same measure ranks contraption hits everywhere.
            Vec3 location = contraptionParticlePosition(candidate, hit.localPos(), hit.face(), hit.pixel());
            double distance = from.distanceToSqr(location);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestHit = hit;
                bestLocation = location;
            }
        }

        return bestHit == null ? null : new InkContraptionHit(bestHit, bestLocation, bestDistance);
    }

    /**
     * Like findInkContraptionHit, but for sable sub-levels. It casts the nine parallel rays
     * straight through SablePaintHelper with no entity search.
     */
    private static InkSableHit findInkSableHit(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 castTo = extendedInkCastEnd(from, to);
        SablePaintHelper.Hit bestHit = null;
        Vec3 bestLocation = null;
        double bestDistance = Double.MAX_VALUE;

        for (Vec3 offset : contraptionInkSweepOffsets(from, castTo)) {
            SablePaintHelper.Hit hit = SablePaintHelper.findHit(level, from.add(offset), castTo.add(offset), 1.0F);
            if (hit == null) {
                continue;
            }

            Vec3 location = sableParticlePosition(level, hit.subLevel(), hit.pos(), hit.face(), hit.pixel());
            double distance = from.distanceToSqr(location);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestHit = hit;
                bestLocation = location;
            }
        }

        return bestHit == null ? null : new InkSableHit(bestHit, bestLocation, bestDistance);
    }

    /**
     * Casts the nine parallel rays against one contraption entity. It keeps the hit whose pixel
     * position is nearest the segment start, and returns null when every ray misses.
     */
    private static CreateContraptionPaintHelper.Hit raycastContraptionInk(Entity entity, Vec3 from, Vec3 to) {
        CreateContraptionPaintHelper.Hit bestHit = null;
        double bestDistance = Double.MAX_VALUE;
        for (Vec3 offset : contraptionInkSweepOffsets(from, to)) {
            CreateContraptionPaintHelper.Hit hit = CreateContraptionPaintHelper.raycastSegment(entity, from.add(offset), to.add(offset), 1.0F);
            if (hit == null) {
                continue;
            }
            double distance = from.distanceToSqr(contraptionParticlePosition(entity, hit.localPos(), hit.face(), hit.pixel()));
            if (distance < bestDistance) {
                bestDistance = distance;
                bestHit = hit;
            }
        }
        return bestHit;
    }

    /**
     * Builds nine offsets across the segment: the centre, four at 0.65 blocks along two
     * perpendicular axes, and four diagonals at 0.65 × 0.72 = 0.468 blocks. This makes a thin ray
     * behave like a wider blob.
     */
    private static Vec3[] contraptionInkSweepOffsets(Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        // A segment of almost zero length has no direction, so only the centre ray is used.
        if (delta.lengthSqr() < 1.0E-7) {
            return new Vec3[] {Vec3.ZERO};
        }
        Vec3 direction = delta.normalize();
        // When the direction is close to vertical, crossing it with the Y axis would give a
        // near-zero vector, so the X axis is used instead.
        Vec3 helper = Math.abs(direction.y) > 0.82 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
        Vec3 side = direction.cross(helper);
        if (side.lengthSqr() < 1.0E-7) {
            return new Vec3[] {Vec3.ZERO};
        }
        side = side.normalize();
        // side and up are unit vectors at right angles to each other and to the direction of
        // travel.
        Vec3 up = side.cross(direction).normalize();
        double radius = INK_CONTRAPTION_SWEEP_RADIUS;
        double diagonal = radius * 0.72;
        return new Vec3[] {
                Vec3.ZERO,
                side.scale(radius),
                side.scale(-radius),
                up.scale(radius),
                up.scale(-radius),
                side.add(up).normalize().scale(diagonal),
                side.scale(-1.0).add(up).normalize().scale(diagonal),
                side.add(up.scale(-1.0)).normalize().scale(diagonal),
                side.scale(-1.0).add(up.scale(-1.0)).normalize().scale(diagonal)
        };
    }

    /**
     * Box covering both end points, enlarged on every side by the padding.
     */
    private static AABB projectileBounds(Vec3 from, Vec3 to, double padding) {
        return new AABB(
                Math.min(from.x, to.x) - padding,
                Math.min(from.y, to.y) - padding,
                Math.min(from.z, to.z) - padding,
                Math.max(from.x, to.x) + padding,
                Math.max(from.y, to.y) + padding,
                Math.max(from.z, to.z) + padding);
    }

    /**
     * Applies an entity hit. Any living entity is blinded for 100 ticks at amplifier 0 with the
     * thrower as source. Then, depending on the entity's kind, a contraption, server-side or
     * client-resolved splat follows.
     */
    private static void throwInkAtEntity(ServerLevel level, ServerPlayer player, EntityHitResult hitResult, Vec3 from, Vec3 to) {
        Entity entity = hitResult.getEntity();
        if (entity instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100, 0, false, true, true), player);
        }

        boolean contraptionPainted = false;
        if (CreateContraptionPaintHelper.isContraptionEntity(entity)) {
            contraptionPainted = throwInkAtContraption(level, player, entity, from, to);
        } else if (EntityPaintData.isPaintableEntity(entity)) {
            if (EntityPaintData.isLivingPaintTarget(entity)) {
                // Living paint targets are painted only after the client answers
                // ResolveThrownInkEntityPayload with a face, panel and pixel. The server waits 60
                // ticks for that answer.
                PENDING_ENTITY_INK_HITS.put(player.getUUID(), new PendingEntityInkHit(entity.getId(), level.getGameTime() + PENDING_ENTITY_INK_HIT_TICKS));
                PacketDistributor.sendToPlayer(player, new ResolveThrownInkEntityPayload(entity.getId(), from, to));
            } else {
                // Paintable entities that are not living targets have their hit point changed to a
                // face, panel and pixel directly on the server.
                EntityPaintSurface surface = EntityPaintSurface.of(entity, 1.0F);
                EntityPaintSurface.PaintTarget target = surface.targetForWorldHit(entity, hitResult.getLocation(), 1.0F);
                paintEntityInkSplotch(level, player, entity, target);
            }
        }

        // A successful contraption splat spawns its own particles. Every other outcome, a pending
        // client reply included, gets the impact puff here.
        if (!contraptionPainted) {
            spawnInkDustParticles(level, hitResult.getLocation(), 6, 0.045, 0.002, 0.16F);
        }
        markPlayerStain(player, 2);
    }

    /**
     * Paints a temporary ink splat on the struck block face. It records the face's previous pixels
     * so the splat can later expire or be washed back.
     */
    private static void throwInkAtBlock(ServerLevel level, ServerPlayer player, BlockHitResult hitResult, Vec3 from, Vec3 to) {
        BlockPos pos = hitResult.getBlockPos();
        BlockState state = level.getBlockState(pos);
        // Blocks that cannot take ink, or that lie more than 26 + 8 = 34 blocks from the eyes,
        // only get a puff and the stain.
        if (!canPaintPrimitive(level, pos, state, 2) || !canReachBlock(player, pos, 26.0)) {
            spawnInkDustParticles(level, hitResult.getLocation(), 4, 0.035, 0.001, 0.14F);
            markPlayerStain(player, 2);
            return;
        }

        Direction direction;
        int pixel;
        // Copycat blocks report their own surface and pixel along the segment. Other blocks turn
        // the hit into a stored face and a pixel.
        CopycatPaintSurfaceHelper.SurfaceHit copycatHit = CopycatPaintSurfaceHelper.intersectPrimarySurface(state, pos, from, to);
        if (copycatHit != null) {
            direction = copycatHit.face();
            pixel = copycatHit.pixel();
        } else {
            direction = PaintSurface.storageFace(level, pos, hitResult.getDirection());
            pixel = PaintSurface.of(level, pos, direction, 1.0F).pixelForHit(hitResult.getLocation(), pos);
        }
        if (!validPixel(pixel)) {
            return;
        }

        PaintedWorldData data = PaintedWorldData.get(level);
        int[] selectedFace = data.copyFace(pos, direction);
        int[] original = selectedFace == null ? new int[4096] : selectedFace;
        // The face is painted on a clone so that original keeps the pixels from before the splat,
        // ready for TemporaryInkData to restore.
        int[] face = original.clone();
        if (!paintThrownInkSplotch(level, player, face, pos, direction, pixel)) {
            return;
        }

        if (!data.setFace(pos, direction, face)) {
            return;
        }
        // The splat is recorded only after storage accepts the face. Its expiry is the current
        // game time plus 3600 ticks.
        TemporaryInkData.get(level).recordBlockSplat(pos, direction, original, face, level.getGameTime() + THROWN_INK_LIFETIME_TICKS);

        PacketDistributor.sendToPlayersTrackingChunk(
                level,
                new ChunkPos(pos),
                new PaintFacePayload(pos, direction, face));
        markPlayerStain(player, 2);
        spawnThrownInkParticles(level, hitResult.getLocation(), direction);
    }

    /**
     * Used when an entity hit turns out to be a contraption. It re-casts with the extended end
     * point, and returns true only if a splat was painted.
     */
    private static boolean throwInkAtContraption(ServerLevel level, ServerPlayer player, Entity entity, Vec3 from, Vec3 to) {
        CreateContraptionPaintHelper.Hit hit = raycastContraptionInk(entity, from, extendedInkCastEnd(from, to));
        return hit != null && paintContraptionInkSplotch(level, player, hit);
    }

    /**
     * Extends the segment 1.25 blocks past its end. From (0,0,0) to (1.5,0,0) it returns
     * (2.75,0,0), and a zero-length segment keeps its end.
     */
    private static Vec3 extendedInkCastEnd(Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        if (delta.lengthSqr() < 1.0E-7) {
            return to;
        }
        return to.add(delta.normalize().scale(1.25));
    }

    /**
     * Paints a temporary splat on one block face of a contraption and records it for expiry. It
     * returns false when the pixel is out of range, nothing changed, or storage refused the face.
     */
    private static boolean paintContraptionInkSplotch(ServerLevel level, ServerPlayer player, CreateContraptionPaintHelper.Hit hit) {
        if (!validPixel(hit.pixel())) {
            return false;
        }

        Entity entity = hit.entity();
        BlockPos pos = hit.localPos();
        Direction direction = hit.face();
        int[] original = copyContraptionFace(entity, pos, direction);
        int[] face = original.clone();
        // Top and bottom faces have no drips, so their step is fixed at 1. Side faces take the
        // step from the contraption's surface orientation.
        int textureDownStep = direction.getAxis() == Direction.Axis.Y ? 1 : textureDownStep(entity, pos, direction);
        if (!paintThrownInkSplotch(player, face, direction, hit.pixel(), textureDownStep) || !ContraptionPaintData.setFace(entity, pos, direction, face)) {
            return false;
        }
        TemporaryInkData.recordContraptionSplat(entity, pos, direction, original, face, level.getGameTime() + THROWN_INK_LIFETIME_TICKS);

        // The new face goes to every client tracking the contraption entity.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                entity,
                new ContraptionPaintFacePayload(entity.getId(), pos, direction, face));
        spawnThrownInkParticles(level, contraptionParticlePosition(entity, pos, direction, hit.pixel()), direction);
        level.playSound(null, entity.blockPosition(), SoundEvents.SLIME_SQUISH_SMALL, SoundSource.PLAYERS, 0.45F, 0.75F);
        return true;
    }

    /**
     * Same as the contraption splat, but for a block in a sable sub-level. A face with no stored
     * paint starts blank here.
     */
    private static boolean paintSableInkSplotch(ServerLevel level, ServerPlayer player, SablePaintHelper.Hit hit) {
        if (!validPixel(hit.pixel())) {
            return false;
        }

        Object subLevel = hit.subLevel();
        UUID subLevelId = hit.subLevelId();
        BlockPos pos = hit.pos();
        Direction direction = hit.face();
        int[] original = copySableFace(subLevel, subLevelId, pos, direction);
        if (original == null) {
            original = new int[4096];
        }
        int[] face = original.clone();
        int textureDownStep = direction.getAxis() == Direction.Axis.Y
                ? 1
                : textureDownStep(level, subLevel, pos, direction);
        if (!paintThrownInkSplotch(player, face, direction, hit.pixel(), textureDownStep)
                || !SablePaintData.setFace(subLevel, pos, direction, face)) {
            return false;
        }
        TemporaryInkData.recordSableSplat(subLevel, pos, direction, original, face, level.getGameTime() + THROWN_INK_LIFETIME_TICKS);

        SablePaintFacePayload payload = new SablePaintFacePayload(subLevelId, pos, direction, face);
        // Every player in the level gets the face, not only nearby ones.
        for (ServerPlayer watcher : level.players()) {
            PacketDistributor.sendToPlayer(watcher, payload);
        }

        Vec3 particlePos = sableParticlePosition(level, subLevel, pos, direction, hit.pixel());
        spawnThrownInkParticles(level, particlePos, direction);
        level.playSound(null, BlockPos.containing(particlePos), SoundEvents.SLIME_SQUISH_SMALL, SoundSource.PLAYERS, 0.45F, 0.75F);
        return true;
    }

    /**
     * Scans all of the entity's stored faces for the one matching this entity id, block and
     * direction. It returns a clone, or a blank array when none is stored.
     */
    private static int[] copyContraptionFace(Entity entity, BlockPos pos, Direction direction) {
        for (var entry : ContraptionPaintData.copyFaces(entity).entrySet()) {
            ContraptionPaintFaceKey key = entry.getKey();
            if (key.entityId() == entity.getId() && key.pos().equals(pos) && key.face() == direction) {
                return entry.getValue().clone();
            }
        }
        return new int[4096];
    }

    /**
     * Scans the sub-level's stored faces for a match and returns a clone. It returns null when
     * none is stored, and the caller substitutes a blank face.
     */
    private static int[] copySableFace(Object subLevel, UUID subLevelId, BlockPos pos, Direction direction) {
        for (var entry : SablePaintData.copyFaces(subLevel, subLevelId).entrySet()) {
            SablePaintFaceKey key = entry.getKey();
            if (key.subLevelId().equals(subLevelId) && key.pos().equals(pos) && key.face() == direction) {
                return entry.getValue().clone();
            }
        }
        return null;
    }

    /**
     * World position of a pixel's centre, 0.04 blocks off the contraption face. Pixel 65 gives u =
     * v = 1.5/64 ≈ 0.023. When the helper cannot place it, the point half a block above the entity
     * is used.
     */
    private static Vec3 contraptionParticlePosition(Entity entity, BlockPos pos, Direction direction, int pixel) {
        float u = (pixel % 64 + 0.5F) / 64.0F;
        float v = (pixel / 64 + 0.5F) / 64.0F;
        Vec3 hit = CreateContraptionPaintHelper.globalPosition(entity, pos, direction, u, v, 0.04F, 1.0F);
        return hit == null ? new Vec3(entity.getX(), entity.getY() + 0.5, entity.getZ()) : hit;
    }

    /**
     * World position of a pixel's centre on a sable sub-level face. When the helper gives no
     * global position, the block's centre is used.
     */
    private static Vec3 sableParticlePosition(ServerLevel level, Object subLevel, BlockPos pos, Direction direction, int pixel) {
        float u = (pixel % 64 + 0.5F) / 64.0F;
        float v = (pixel / 64 + 0.5F) / 64.0F;
        Vec3 localHit = SablePaintHelper.localFacePosition(subLevel, level, pos, direction, u, v, 0.04F);
        Vec3 hit = SablePaintHelper.globalPosition(subLevel, localHit, 1.0F);
        return hit == null ? Vec3.atCenterOf(pos) : hit;
    }

    /**
     * Block-face entry point. It works out the drip direction from the block's paint surface,
     * except on top and bottom faces.
     */
    private static boolean paintThrownInkSplotch(ServerLevel level, ServerPlayer player, int[] face, BlockPos pos, Direction direction, int pixel) {
        int textureDownStep = direction.getAxis() == Direction.Axis.Y ? 1 : textureDownStep(level, pos, direction);
        return paintThrownInkSplotch(player, face, direction, pixel, textureDownStep);
    }

    /**
     * Draws a thrown splat: a random variant picks the body size and drip set. The ragged blob, 22
     * to 31 speckles and drips on side faces follow, and it returns whether any pixel changed.
     */
    private static boolean paintThrownInkSplotch(ServerPlayer player, int[] face, Direction direction, int pixel, int textureDownStep) {
        int paintValue = PrimitivePaint.paintValue(2);
        int centerX = pixel % 64;
        int centerY = pixel / 64;
        int variant = player.getRandom().nextInt(THROWN_INK_DRIP_VARIANTS.length);
        // Variants 0 to 3 give body radii 6, 7, 8 and 6. Only variant 1 raises the half height
        // from 6 to 7.
        int bodyRadius = 6 + (variant % 3);
        int bodyHalfHeight = 6 + (variant == 1 ? 1 : 0);
        centerX = clampPatternCenter(centerX, THROWN_INK_EDGE_MARGIN);
        // On walls, leave room below the body for the drips.
        if (direction.getAxis() == Direction.Axis.Y) {
            // Top and bottom faces keep the centre within 10 pixels of every edge, rows 10..53.
            centerY = clampPatternCenter(centerY, 10);
        } else {
            // With radius 6 and step 1 the row is kept in 8..38. With step -1 it is kept in
            // 25..55, since the drips then run toward row 0.
            centerY = clampDripCenter(centerY, bodyRadius, 18, textureDownStep);
        }
        boolean changed = paintInkBlob(player, face, centerX, centerY, bodyRadius, bodyHalfHeight, paintValue);

        int speckles = 22 + player.getRandom().nextInt(10);
        for (int i = 0; i < speckles; i++) {
            // Speckles land within ±11 columns and ±9 rows of the centre. Off-face positions are
            // dropped by setPixel.
            int x = centerX + player.getRandom().nextInt(23) - 11;
            int y = centerY + player.getRandom().nextInt(19) - 9;
            // Speckles more than radius + 3 columns out are skipped 18% of the time, which thins
            // the outer spray.
            if (player.getRandom().nextFloat() < 0.18F && Math.abs(x - centerX) > bodyRadius + 3) {
                continue;
            }
            changed |= setPixel(face, x, y, paintValue);
            if (player.getRandom().nextFloat() < 0.18F) {
                changed |= setPixel(face, x + (player.getRandom().nextBoolean() ? 1 : -1), y, paintValue);
            }
        }
        // Drips only run down side faces.
        if (direction.getAxis() != Direction.Axis.Y) {
            changed |= paintThrownInkDrips(player, face, centerX, centerY, bodyRadius, textureDownStep, paintValue, variant, 0.45F, 0.42F);
        }
        return changed;
    }

    /**
     * Paints a smaller splat on one panel of an entity and records it as temporary. Storage and
     * syncing happen only if some pixel changed and EntityPaintData accepted the face.
     */
    private static boolean paintEntityInkSplotch(ServerLevel level, ServerPlayer player, Entity entity, EntityPaintSurface.PaintTarget target) {
        if (!validPixel(target.pixel())) {
            return false;
        }

        Direction direction = target.face();
        int panelId = target.panelId();
        int[] stored = EntityPaintData.copyFace(entity, direction, panelId);
        int[] original = stored == null ? new int[4096] : stored;
        int[] face = original.clone();
        int centerX = target.pixel() % 64;
        int centerY = target.pixel() / 64;
        int variant = player.getRandom().nextInt(THROWN_INK_DRIP_VARIANTS.length);
        // Bodies here are one pixel smaller than block splats: radius 5 to 7 and half height 5 or
        // 6.
        int bodyRadius = 5 + (variant % 3);
        int bodyHalfHeight = 5 + (variant == 1 ? 1 : 0);
        // The step is fixed at 1, so drips on entity panels always run toward higher rows.
        int textureDownStep = 1;
        // The centre column is held in 12..51, which keeps the body and speckles mostly on the
        // panel.
        centerX = clampPatternCenter(centerX, 12);
        if (direction.getAxis() == Direction.Axis.Y) {
            centerY = clampPatternCenter(centerY, 9);
        } else {
            centerY = clampDripCenter(centerY, bodyRadius, 14, textureDownStep);
        }
        int paintValue = PrimitivePaint.paintValue(2);
        boolean changed = paintInkBlob(player, face, centerX, centerY, bodyRadius, bodyHalfHeight, paintValue);

        // Sixteen speckles fall within ±9 columns and ±8 rows of the centre.
        for (int i = 0; i < 16; i++) {
            changed |= setPixel(face, centerX + player.getRandom().nextInt(19) - 9, centerY + player.getRandom().nextInt(17) - 8, paintValue);
        }
        if (direction.getAxis() != Direction.Axis.Y) {
            // Drips on entities are longer and more frequent than on blocks: scale 0.65 against
            // 0.45, and chance 0.055 against 0.042.
            changed |= paintThrownInkDrips(player, face, centerX, centerY, bodyRadius, textureDownStep, paintValue, variant, 0.65F, 0.55F);
        }

        if (changed && EntityPaintData.setFace(entity, direction, panelId, face)) {
            TemporaryInkData.recordEntitySplat(entity, direction, panelId, original, face, level.getGameTime() + THROWN_INK_LIFETIME_TICKS);
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    entity,
                    new EntityPaintFacePayload(entity.getId(), direction, panelId, face));
            level.playSound(null, entity.blockPosition(), SoundEvents.SLIME_SQUISH_SMALL, SoundSource.PLAYERS, 0.45F, 0.75F);
            return true;
        }
        return false;
    }

    /**
     * Fills an ellipse with a ragged edge. Pixels with shape at most 1 are always set, those up to
     * 1.35 are kept 28% of the time, and those beyond are never set.
     */
    private static boolean paintInkBlob(ServerPlayer player, int[] face, int centerX, int centerY, int radius, int halfHeight, int paintValue) {
        boolean changed = false;
        for (int y = centerY - halfHeight - 2; y <= centerY + halfHeight + 2; y++) {
            for (int x = centerX - radius - 2; x <= centerX + radius + 2; x++) {
                int dx = x - centerX;
                int dy = y - centerY;
                // Math.max(1, …) avoids division by zero for a zero radius. For radius 6, half
                // height 6, dx = 6, dy = 3, shape = 1 + 0.25 = 1.25, a rim pixel kept only
                // sometimes.
                double shape = (dx * dx) / (double) Math.max(1, radius * radius)
                        + (dy * dy) / (double) Math.max(1, halfHeight * halfHeight);
                if (shape > 1.35 || (shape > 1.0 && player.getRandom().nextFloat() < 0.72F)) {
                    continue;
                }
                // Pixels far out by Manhattan distance, beyond the larger axis plus 4, are dropped
                // a further 40% of the time.
                if (Math.abs(dx) + Math.abs(dy) > Math.max(radius, halfHeight) + 4
                        && player.getRandom().nextFloat() < 0.40F) {
                    continue;
                }
                changed |= setPixel(face, x, y, paintValue);
            }
        }
        return changed;
    }

    /**
     * Draws the drips of one variant. Each drip is kept with probability clusterChance × 0.1. It
     * starts just outside the body in the direction of textureDownStep and runs a scaled random
     * length.
     */
    private static boolean paintThrownInkDrips(ServerPlayer player, int[] face, int centerX, int centerY, int radius, int textureDownStep, int paintValue, int variant, float lengthScale, float clusterChance) {
        boolean changed = false;
        int[][] drips = THROWN_INK_DRIP_VARIANTS[variant % THROWN_INK_DRIP_VARIANTS.length];
        float clusterFrequency = clusterChance * THROWN_INK_DRIP_FREQUENCY_MULTIPLIER;
        for (int[] drip : drips) {
            if (player.getRandom().nextFloat() > clusterFrequency) {
                continue;
            }
            // Each drip's column moves by up to one pixel at random and is kept in 1..62.
            int dripX = clampPatternCenter(centerX + drip[0] + player.getRandom().nextInt(3) - 1, 1);
            // The start lies radius + drip[1] + 0 or 1 rows from the centre, at least 1, with its
            // sign set by the step. Radius 6 and drip[1] = -2 give 4 or 5 rows.
            int startY = centerY + textureDownStep * Math.max(1, radius + drip[1] + player.getRandom().nextInt(2));
            // Lengths are scaled and rounded. Drip {…, 7, 13} at scale 0.45 gives a minimum of
            // round(3.15) = 3 and a maximum of round(5.85) = 6.
            int minLength = Math.max(1, Math.round(drip[2] * lengthScale));
            int maxLength = Math.max(minLength, Math.round(drip[3] * lengthScale));
            int length = minLength + player.getRandom().nextInt(maxLength - minLength + 1);
            for (int step = 0; step < length; step++) {
                // From the third pixel on, each step has an 8% chance of shifting one column. A
                // shift that would reach column 0 or 63 is refused.
                if (step > 1 && player.getRandom().nextFloat() < 0.08F) {
                    int shiftedX = dripX + (player.getRandom().nextBoolean() ? 1 : -1);
                    if (shiftedX > 0 && shiftedX < 63) {
                        dripX = shiftedX;
                    }
                }
                int y = startY + textureDownStep * step;
                changed |= setPixel(face, dripX, y, paintValue);
                if (player.getRandom().nextFloat() < 0.02F) {
                    changed |= setPixel(face, dripX + (player.getRandom().nextBoolean() ? 1 : -1), y, paintValue);
                }
            }
        }
        return changed;
    }

    /**
     * Draws drips below a primitive ink stamp. One drip lands at a random column within the
     * spread, and several are spaced evenly, with random start and length and slight sideways
     * wander.
     */
    private static boolean paintInkDrips(ServerLevel level, ServerPlayer player, int[] face, BlockPos pos, Direction direction, int centerX, int centerY, int radius, int minDrips, int minLength, int maxLength) {
        int textureDownStep = textureDownStep(level, pos, direction);
        int paintValue = PrimitivePaint.paintValue(2);
        boolean changed = false;
        // The spread is the larger of radius + 2 and 2 × radius + 1. For the primitive radius 2
        // that is 5, so a single drip lands within ±5 columns.
        int spread = Math.max(radius + 2, radius * 2 + 1);
        for (int i = 0; i < minDrips; i++) {
            int dripX;
            if (minDrips <= 1) {
                dripX = centerX + player.getRandom().nextInt(spread * 2 + 1) - spread;
            } else {
                // Spread the drips evenly across the pattern width.
                dripX = centerX - spread + Math.round((spread * 2) * i / (float) (minDrips - 1)) + player.getRandom().nextInt(3) - 1;
            }
            dripX = clampPatternCenter(dripX, 1);
            // Drips start radius + 1 or radius + 2 rows from the centre. For radius 2 that is 3 or
            // 4 rows, toward the texture's downward side.
            int startY = centerY + textureDownStep * (radius + 1 + player.getRandom().nextInt(2));
            int length = minLength + player.getRandom().nextInt(Math.max(1, maxLength - minLength + 1));
            for (int step = 0; step < length; step++) {
                if (player.getRandom().nextFloat() < 0.15F) {
                    dripX += player.getRandom().nextBoolean() ? 1 : -1;
                    // Wandering that reaches an edge column is pulled back into 1..62.
                    if (dripX <= 0 || dripX >= 63) {
                        dripX = clampPatternCenter(dripX, 1);
                    }
                }
                changed |= setPixel(face, dripX, startY + textureDownStep * step, paintValue);
                if (player.getRandom().nextFloat() < 0.10F) {
                    changed |= setPixel(face, dripX + (player.getRandom().nextBoolean() ? 1 : -1), startY + textureDownStep * step, paintValue);
                }
            }
        }
        return changed;
    }

    /**
     * Down direction for a block face. The first copycat surface is used when the block has one,
     * otherwise the block's own paint surface.
     */
    private static int textureDownStep(ServerLevel level, BlockPos pos, Direction face) {
        BlockState state = level.getBlockState(pos);
        PaintSurface[] copycatSurfaces = CopycatPaintSurfaceHelper.surfacesForFace(state, face);
        PaintSurface surface = copycatSurfaces.length > 0 ? copycatSurfaces[0] : PaintSurface.of(level, pos, face, 1.0F);
        return textureDownStep(surface);
    }

    /**
     * Down direction for a contraption face, using a unit surface for that direction when the
     * contraption reports none.
     */
    private static int textureDownStep(Entity entity, BlockPos pos, Direction face) {
        PaintSurface[] surfaces = CreateContraptionPaintHelper.paintSurfaces(entity, pos, face);
        PaintSurface surface = surfaces.length > 0 ? surfaces[0] : CopycatPaintSurfaceHelper.unitSurface(face);
        return textureDownStep(surface);
    }

    /**
     * Down direction for a sable sub-level face, using a unit surface when the helper reports
     * none.
     */
    private static int textureDownStep(ServerLevel level, Object subLevel, BlockPos pos, Direction face) {
        PaintSurface[] surfaces = SablePaintHelper.paintSurfaces(subLevel, level, pos, face);
        PaintSurface surface = surfaces.length > 0 ? surfaces[0] : CopycatPaintSurfaceHelper.unitSurface(face);
        return textureDownStep(surface);
    }

    /**
     * Compares the local height of two points on the face centre line, at v = 0.25 and v = 0.75.
     * If row index grows downward it returns 1, if upward -1, and if the face is flat 1.
     */
    private static int textureDownStep(PaintSurface surface) {
        Vec3 top = surface.localPosition(0.5F, 0.25F, 0.0F);
        Vec3 bottom = surface.localPosition(0.5F, 0.75F, 0.0F);
        double deltaY = bottom.y - top.y;
        if (Math.abs(deltaY) < 1.0E-6) {
            return 1;
        }
        return deltaY > 0.0 ? -1 : 1;
    }

    /**
     * Clamps a centre into margin..63 - margin. With margin 3, column 1 becomes 3 and 62 becomes
     * 60. A margin above 31 leaves an empty range, and then only 0..63 is enforced.
     */
    private static int clampPatternCenter(int center, int margin) {
        int min = Math.max(0, margin);
        int max = Math.min(63, 63 - margin);
        if (min > max) {
            return Math.max(0, Math.min(63, center));
        }
        return Math.max(min, Math.min(max, center));
    }

    /**
     * Clamps a drip-bearing pattern's centre so the body keeps radius + 2 pixels from the sides.
     * It also leaves radius + 1 + length rows toward the drip side. When both cannot fit, only the
     * side margin is kept.
     */
    private static int clampDripCenter(int center, int radius, int length, int textureDownStep) {
        int horizontalMargin = radius + 2;
        int min = horizontalMargin;
        int max = 63 - horizontalMargin;
        // Radius 2 and length 9 give a span of 12. With step 1 the centre's row is capped at 51,
        // and with step -1 it must be at least 12.
        int verticalSpan = radius + 1 + length;
        if (textureDownStep > 0) {
            max = Math.min(max, 63 - verticalSpan);
        } else {
            min = Math.max(min, verticalSpan);
        }
        if (min > max) {
            return clampPatternCenter(center, horizontalMargin);
        }
        return Math.max(min, Math.min(max, center));
    }

    /**
     * Writes one pixel. Off-face coordinates are ignored so patterns can overhang edges. It
     * returns true only when the stored value actually changes, which lets callers skip storing
     * and syncing when nothing changed.
     */
    private static boolean setPixel(int[] face, int x, int y, int value) {
        if (x < 0 || x >= 64 || y < 0 || y >= 64) {
            return false;
        }
        int index = FacePaint.index(x, y);
        if (face[index] == value) {
            return false;
        }
        face[index] = value;
        return true;
    }

    /**
     * Records the stain colour for the pigment. It is broadcast to trackers and the player only
     * when the colour differs from the stored one, and a colour of 0 is treated like no stain.
     */
    private static void markPlayerStain(ServerPlayer player, int pigment) {
        int color = PrimitivePaint.stainColor(pigment);
        if (PLAYER_STAINS.getOrDefault(player.getUUID(), 0) == color) {
            return;
        }

        PLAYER_STAINS.put(player.getUUID(), color);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                player,
                new PrimitiveStainPayload(player.getUUID(), color));
    }

    /**
     * Removes the stain and, only if one existed, sends colour 0 to trackers and the player, then
     * plays a soft absorb sound.
     */
    private static void clearPlayerStain(ServerPlayer player) {
        if (PLAYER_STAINS.remove(player.getUUID()) == null) {
            return;
        }

        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                player,
                new PrimitiveStainPayload(player.getUUID(), 0));
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.SPONGE_ABSORB, SoundSource.PLAYERS, 0.22F, 1.35F);
    }

    /**
     * Washes stored block faces near a player. It walks the 7x7 chunks around them and keeps faces
     * within 40 blocks Manhattan distance whose block or neighbour is in water or rain.
     */
    private static void washNearbyPrimitivePaint(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        PaintedWorldData data = PaintedWorldData.get(level);
        ChunkPos center = new ChunkPos(player.blockPosition());

        for (int chunkX = center.x - WASH_SCAN_CHUNK_RADIUS; chunkX <= center.x + WASH_SCAN_CHUNK_RADIUS; chunkX++) {
            for (int chunkZ = center.z - WASH_SCAN_CHUNK_RADIUS; chunkZ <= center.z + WASH_SCAN_CHUNK_RADIUS; chunkZ++) {
                for (var entry : data.facesInChunk(new ChunkPos(chunkX, chunkZ))) {
                    PaintedFaceKey key = entry.getKey();
                    if (key.pos().distManhattan(player.blockPosition()) > WASH_SCAN_RADIUS
                            || !shouldWashPrimitiveFace(level, key.pos(), key.face())) {
                        continue;
                    }
                    washPrimitiveFace(level, data, key.pos(), key.face(), null);
                }
            }
        }
    }

    /**
     * Washes around a spot where fluid placed a block. For each of the six directions it covers
     * the neighbour's face that faces the spot and the spot's own face in that direction.
     */
    private static void washPrimitivePaintAround(ServerLevel level, BlockPos center) {
        PaintedWorldData data = PaintedWorldData.get(level);
        for (Direction direction : Direction.values()) {
            BlockPos pos = center.relative(direction);
            washPrimitiveFace(level, data, pos, direction.getOpposite(), center);
            washPrimitiveFace(level, data, center, direction, center);
        }
    }

    /**
     * Restores any thrown splat on the face, then zeroes every primitive-pigment pixel. The result
     * is stored and sent only when something changed, and it returns true only then.
     */
    private static boolean washPrimitiveFace(ServerLevel level, PaintedWorldData data, BlockPos pos, Direction face, BlockPos soundPos) {
        int[] selectedFace = data.copyFace(pos, face);
        if (selectedFace == null) {
            return false;
        }

        // The splat restore runs before the primitive wipe, so pixels it brings back that are
        // themselves primitive pigment are wiped too.
        boolean changed = TemporaryInkData.get(level).restoreBlockFace(level, pos, face, selectedFace);
        for (int i = 0; i < selectedFace.length; i++) {
            if (FacePaint.isPrimitivePigment(selectedFace[i])) {
                selectedFace[i] = 0;
                changed = true;
            }
        }

        if (!changed || !data.setFace(pos, face, selectedFace)) {
            return false;
        }

        PacketDistributor.sendToPlayersTrackingChunk(
                level,
                new ChunkPos(pos),
                new PaintFacePayload(pos, face, selectedFace));
        // Sound plays at the wash origin when one is given, otherwise at the face's block.
        level.playSound(null, soundPos == null ? pos : soundPos, SoundEvents.SPONGE_ABSORB, SoundSource.BLOCKS, 0.18F, 1.45F);
        return true;
    }

    /**
     * Washes every stored panel of a wet paintable entity. It restores thrown splats and clears
     * primitive pigments, and each changed panel is stored and sent on its own.
     */
    private static void washWetPrimitiveEntityPaint(ServerLevel level, Entity entity) {
        if (!EntityPaintOptimizations.shouldRunPrimitiveEntityPaintWash(level, entity)) {
            return;
        }

        if (!entity.isInWaterRainOrBubble() || !EntityPaintData.isPaintableEntity(entity)) {
            return;
        }

        var original = EntityPaintData.copyFaces(entity);
        if (original.isEmpty()) {
            return;
        }

        boolean changedAny = false;
        for (var entry : original.entrySet()) {
            int[] face = entry.getValue().clone();
            boolean changed = TemporaryInkData.restoreEntityFace(entity, entry.getKey().face(), entry.getKey().panelId(), face);
            for (int i = 0; i < face.length; i++) {
                if (FacePaint.isPrimitivePigment(face[i])) {
                    face[i] = 0;
                    changed = true;
                }
            }
            if (changed && EntityPaintData.setFace(entity, entry.getKey().face(), entry.getKey().panelId(), face)) {
                changedAny = true;
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                        entity,
                        new EntityPaintFacePayload(entity.getId(), entry.getKey().face(), entry.getKey().panelId(), face));
            }
        }

        // Panels may change on consecutive ticks, so the sound plays only on every tenth entity
        // tick.
        if (changedAny && entity.tickCount % 10 == 0) {
            level.playSound(null, entity.blockPosition(), SoundEvents.SPONGE_ABSORB, SoundSource.PLAYERS, 0.16F, 1.35F);
        }
    }

    /**
     * Restores thrown splats on a contraption. While the level reports rain, all its splats are
     * restored wherever they are. Otherwise only faces that isContraptionFaceWet accepts are
     * restored.
     */
    private static void washWetTemporaryContraptionInk(ServerLevel level, Entity entity) {
        if (!EntityPaintOptimizations.hasTemporaryContraptionInk(entity) || !CreateContraptionPaintHelper.isContraptionEntity(entity)) {
            return;
        }
        boolean changed = level.isRaining()
                ? TemporaryInkData.restoreContraptionSplats(entity)
                : TemporaryInkData.restoreMatchingContraptionSplats(entity, (pos, face) -> isContraptionFaceWet(level, entity, pos, face));
        if (changed) {
            level.playSound(null, entity.blockPosition(), SoundEvents.SPONGE_ABSORB, SoundSource.BLOCKS, 0.16F, 1.35F);
        }
    }

    /**
     * Once a second for each player, expires and washes thrown ink on every contraption within 40
     * blocks. This runs on top of the contraptions' own entity ticks.
     */
    private static void washNearbyTemporaryContraptionInk(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        for (Entity entity : level.getEntities(player, player.getBoundingBox().inflate(WASH_SCAN_RADIUS), candidate -> !candidate.isSpectator() && CreateContraptionPaintHelper.isContraptionEntity(candidate))) {
            TemporaryInkData.expireContraptionSplats(level, entity, level.getGameTime());
            washWetTemporaryContraptionInk(level, entity);
        }
    }

    /**
     * Decides whether one contraption face is wet by testing the world at the face centre, 0.05
     * blocks out.
     */
    private static boolean isContraptionFaceWet(ServerLevel level, Entity entity, BlockPos pos, Direction face) {
        // Entities already in water, rain or bubbles count as wet.
        if (entity.isInWaterRainOrBubble()) {
            return true;
        }

        Vec3 hit;
        try {
            hit = CreateContraptionPaintHelper.globalPosition(entity, pos, face, 0.5F, 0.5F, 0.05F, 1.0F);
        } catch (RuntimeException ignored) {
            return isContraptionWet(level, entity);
        }
        if (hit == null) {
            return isContraptionWet(level, entity);
        }

        BlockPos worldPos = BlockPos.containing(hit);
        // Water at or next to the face wets it.
        if (isWaterNear(level, worldPos)) {
            return true;
        }

        // Rain: if it is actively raining over this point, wet ink washes away.
        if (level.isRaining() && (level.isRainingAt(worldPos) || level.isRainingAt(worldPos.above()))) {
            return true;
        }

        return false;
    }

    /**
     * True when the block or any of its six neighbours holds water.
     */
    private static boolean isWaterNear(ServerLevel level, BlockPos pos) {
        if (level.getFluidState(pos).is(FluidTags.WATER)) {
            return true;
        }
        for (Direction neighbor : Direction.values()) {
            if (level.getFluidState(pos.relative(neighbor)).is(FluidTags.WATER)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Falls back to sampling the contraption's bounding box. For a span of 10 blocks the step is
     * 10/3 + 1 = 4, so columns 0, 4 and 8 are tested. Rain is checked just above the top and water
     * at each sampled height.
     */
    private static boolean isContraptionWet(ServerLevel level, Entity entity) {
        if (entity.isInWaterRainOrBubble()) {
            return true;
        }

        AABB box = entity.getBoundingBox();
        int minX = (int) Math.floor(box.minX);
        int maxX = (int) Math.floor(box.maxX);
        int minY = (int) Math.floor(box.minY);
        int maxY = (int) Math.floor(box.maxY);
        int minZ = (int) Math.floor(box.minZ);
        int maxZ = (int) Math.floor(box.maxZ);
        int xStep = Math.max(1, (maxX - minX) / 3 + 1);
        int yStep = Math.max(1, (maxY - minY) / 3 + 1);
        int zStep = Math.max(1, (maxZ - minZ) / 3 + 1);
        for (int x = minX; x <= maxX; x += xStep) {
            for (int z = minZ; z <= maxZ; z += zStep) {
                if (level.isRaining() && level.isRainingAt(BlockPos.containing(x, maxY + 1, z))) {
                    return true;
                }
                for (int y = minY; y <= maxY; y += yStep) {
                    if (level.getFluidState(BlockPos.containing(x, y, z)).is(FluidTags.WATER)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A primitive face washes when its block, or the block it faces, holds water. It also washes
     * when it is raining at that neighbour or just above the block.
     */
    private static boolean shouldWashPrimitiveFace(ServerLevel level, BlockPos pos, Direction face) {
        BlockPos neighbor = pos.relative(face);
        if (level.getFluidState(pos).is(FluidTags.WATER) || level.getFluidState(neighbor).is(FluidTags.WATER)) {
            return true;
        }

        return level.isRaining() && (level.isRainingAt(neighbor) || level.isRainingAt(pos.above()));
    }

    /**
     * Rejects air, blocks holding fluid, canvases, easels and glass-like blocks. Pigment 1 gets a
     * stricter surface rule, sign-like and copycat-only blocks pass, and anything else needs a
     * collision shape that blocks motion.
     */
    private static boolean canPaintPrimitive(ServerLevel level, BlockPos pos, BlockState state, int pigment) {
        if (state.isAir() || !state.getFluidState().isEmpty() || state.getBlock() instanceof CanvasBlock || state.getBlock() instanceof EaselBlock) {
            return false;
        }
        if (isGlassLike(state)) {
            return false;
        }
        if (pigment == 1) {
            return canPaintCharcoalSurface(level, pos, state);
        }
        if (PaintedBlockKinds.isSignLike(state)) {
            return true;
        }
        if (CopycatPaintSurfaceHelper.usesOnlyCustomSurfaces(state)) {
            return true;
        }
        return !state.getCollisionShape(level, pos, CollisionContext.empty()).isEmpty() && state.blocksMotion();
    }

    /**
     * Pigment 1 needs a block without a block entity. Stairs and slabs pass, and anything else
     * needs a full-cube collision shape that blocks motion.
     */
    private static boolean canPaintCharcoalSurface(ServerLevel level, BlockPos pos, BlockState state) {
        if (level.getBlockEntity(pos) != null) {
            return false;
        }
        if (state.getBlock() instanceof StairBlock || state.getBlock() instanceof SlabBlock) {
            return true;
        }
        return state.blocksMotion() && state.isCollisionShapeFullBlock(level, pos);
    }

    private static boolean isGlassLike(BlockState state) {
        if (state.is(Tags.Blocks.GLASS_BLOCKS) || state.is(Tags.Blocks.GLASS_PANES)) {
            return true;
        }

        // Beyond the tags, any block whose registry path contains "glass" or "pane" also counts.
        String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        return path.contains("glass") || path.contains("pane");
    }

    /**
     * Pixel indexes run 0..4095, one per pixel of the 64x64 face.
     */
    private static boolean validPixel(int pixel) {
        return pixel >= 0 && pixel < 4096;
    }

    /**
     * Distance from the eyes to the block centre, compared squared against range + 8. A range of
     * 4.5 allows up to 12.5 blocks.
     */
    private static boolean canReachBlock(Player player, BlockPos pos, double range) {
        double maxDistance = range + 8.0;
        return player.getEyePosition(1.0F).distanceToSqr(Vec3.atCenterOf(pos)) <= maxDistance * maxDistance;
    }

    private static void playPrimitiveSound(ServerLevel level, ServerPlayer player, BlockPos pos, int pigment) {
        long now = level.getGameTime();
        Long lastSound = LAST_SOUND.get(player.getUUID());
        // Only one paint sound per player every 4 ticks.
        if (lastSound != null && now - lastSound < 4L) {
            return;
        }
        LAST_SOUND.put(player.getUUID(), now);

        if (PrimitivePaint.isInk(pigment)) {
            level.playSound(null, pos, SoundEvents.SLIME_SQUISH_SMALL, SoundSource.BLOCKS, 0.38F, 0.82F);
        } else {
            // Non-ink pigments scrape, at higher pitch for pigment 3.
            level.playSound(null, pos, SoundEvents.AXE_SCRAPE, SoundSource.BLOCKS, 0.28F, pigment == 3 ? 1.35F : 0.85F);
        }
    }

    private static void spawnPrimitiveParticles(ServerLevel level, ServerPlayer player, BlockPos pos, Direction direction, int pixel, int pigment) {
        long now = level.getGameTime();
        Long lastParticle = LAST_PARTICLE.get(player.getUUID());
        // Particles spawn at most once every 2 ticks per player.
        if (lastParticle != null && now - lastParticle < 2L) {
            return;
        }
        LAST_PARTICLE.put(player.getUUID(), now);

        Vec3 origin = blockParticlePosition(level, pos, direction, pixel);
        if (PrimitivePaint.isInk(pigment)) {
            // Ink puffs spread less vertically than sideways.
            spawnInkDustParticles(level, origin, 2, 0.010, 0.015, 0.010, 0.001, 0.12F);
            return;
        }

        int color = PrimitivePaint.stainColor(pigment);
        // The stain colour is read as packed RGB bytes. 0x804020 gives about (0.502, 0.251,
        // 0.125).
        Vector3f dustColor = new Vector3f(
                ((color >> 16) & 0xFF) / 255.0F,
                ((color >> 8) & 0xFF) / 255.0F,
                (color & 0xFF) / 255.0F);
        level.sendParticles(new DustParticleOptions(dustColor, 0.55F), origin.x, origin.y, origin.z, 2, 0.025, 0.025, 0.025, 0.005);
    }

    private static void spawnThrownInkParticles(ServerLevel level, Vec3 origin, Direction direction) {
        // Particles are pushed 0.08 blocks out along the face normal so they appear in front of
        // the surface.
        Vec3 offset = new Vec3(direction.getStepX(), direction.getStepY(), direction.getStepZ()).scale(0.08);
        spawnInkDustParticles(level, origin.add(offset), 10, 0.06, 0.002, 0.18F);
    }

    private static void spawnInkDustParticles(ServerLevel level, Vec3 origin, int count, double spread, double speed, float scale) {
        spawnInkDustParticles(level, origin, count, spread, spread, spread, speed, scale);
    }

    private static void spawnInkDustParticles(ServerLevel level, Vec3 origin, int count, double spreadX, double spreadY, double spreadZ, double speed, float scale) {
        level.sendParticles(new DustParticleOptions(INK_DUST_COLOR, scale), origin.x, origin.y, origin.z, count, spreadX, spreadY, spreadZ, speed);
    }

    /**
     * World position of a pixel's centre, 0.035 blocks off a block face. The surface's local
     * position is moved to the block's corner coordinates.
     */
    private static Vec3 blockParticlePosition(ServerLevel level, BlockPos pos, Direction direction, int pixel) {
        BlockState state = level.getBlockState(pos);
        PaintSurface[] copycatSurfaces = CopycatPaintSurfaceHelper.surfacesForFace(state, direction);
        PaintSurface surface = copycatSurfaces.length > 0 ? copycatSurfaces[0] : PaintSurface.of(level, pos, direction, 1.0F);
        float u = (pixel % 64 + 0.5F) / 64.0F;
        float v = (pixel / 64 + 0.5F) / 64.0F;
        return surface.localPosition(u, v, 0.035F).add(pos.getX(), pos.getY(), pos.getZ());
    }

    /**
     * Mutable state of one projectile. Position, velocity and age change through advance, while
     * dimension and visual entity id stay fixed.
     */
    private static final class FlyingInk {
        private final ResourceKey<Level> dimension;
        private Vec3 position;
        private Vec3 velocity;
        private final int visualEntityId;
        private int age;

        private FlyingInk(ResourceKey<Level> dimension, Vec3 position, Vec3 velocity, int visualEntityId) {
            this.dimension = dimension;
            this.position = position;
            this.velocity = velocity;
            this.visualEntityId = visualEntityId;
        }

        private ResourceKey<Level> dimension() {
            return dimension;
        }

        private Vec3 position() {
            return position;
        }

        private Vec3 velocity() {
            return velocity;
        }

        private int visualEntityId() {
            return visualEntityId;
        }

        private int age() {
            return age;
        }

        /**
         * Called once per tick that ends with no hit, so age counts completed steps.
         */
        private void advance(Vec3 position, Vec3 velocity) {
            this.position = position;
            this.velocity = velocity;
            this.age++;
        }
    }

    /**
     * Entity the thrower's client must resolve, and the game time after which its reply is
     * refused.
     */
    private record PendingEntityInkHit(int entityId, long expiresAt) {
    }

    /**
     * Nearest contraption hit, with the world position of its pixel and the squared distance from
     * the segment start to that position.
     */
    private record InkContraptionHit(CreateContraptionPaintHelper.Hit hit, Vec3 location, double distanceSqr) {
    }

    /**
     * Nearest sable sub-level hit, with the world position of its pixel and the squared distance
     * from the segment start.
     */
    private record InkSableHit(SablePaintHelper.Hit hit, Vec3 location, double distanceSqr) {
    }
}
