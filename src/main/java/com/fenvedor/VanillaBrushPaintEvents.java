/*
 * Validates client paint requests on the server and applies brush strokes to blocks, easels,
 * contraption blocks, sub-level blocks, entities and worn armour. Each public handler first
 * requires a server player who may build, an in-range pixel and reach to the target, and most also
 * require a usable brush hand. It then calls a private paint method that resolves the colour from
 * the other hand and writes the change. That method records an undo snapshot, sends the new pixels
 * to clients (armour is written back to its slot instead), uses up stored paint and adds particles
 * and a sound. Per-player state lives in static maps keyed by UUID: sound and particle throttles,
 * a short easel stroke lock, and a brush animation deadline that onPlayerTick reads to keep the
 * brush-use pose running briefly after the last stroke.
 */
package com.fenvedor;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.fenvedor.PaintbrushItem.DyePick;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Registered on the mod's event bus so onPlayerTick receives player tick events; the public handle
 * methods are the entry points for the request payloads.
 */
@EventBusSubscriber(modid = "fenvedor")
public final class VanillaBrushPaintEvents {
	/**
	 * Side length of a paint face in pixels; pixel indices are row-major in 0..4095 (64 × 64), so
	 * pixel 130 is column 2, row 2.
	 */
	private static final int FACE_SIZE = 64;
	/**
	 * Ticks the brush-use pose keeps running after the last successful stroke before onPlayerTick
	 * stops it.
	 */
	private static final long BRUSH_ANIMATION_TIMEOUT_TICKS = 5L;
	/**
	 * Ticks after an easel stroke during which the same player's block, contraption, sable, entity
	 * and armour requests are refused, which keeps an ongoing easel stroke from spilling onto
	 * other targets.
	 */
	private static final long EASEL_STROKE_LOCK_TICKS = 5L;
	/**
	 * Game time of each player's last paint sound; playSoftPaintSound skips sounds less than 4
	 * ticks after it, across every target kind.
	 */
	private static final Map<UUID, Long> LAST_PAINT_SOUND = new ConcurrentHashMap<>();
	/**
	 * Game time of each player's last particle burst, limiting spawnPaintParticles to one burst
	 * per 2 ticks per player.
	 */
	private static final Map<UUID, Long> LAST_PAINT_PARTICLE = new ConcurrentHashMap<>();
	/**
	 * Hand and expiry tick of each player's running brush animation, written by
	 * refreshBrushAnimation and removed by onPlayerTick once expired or once that hand no longer
	 * holds a brush.
	 */
	private static final Map<UUID, BrushAnimation> ACTIVE_BRUSH_ANIMATIONS = new ConcurrentHashMap<>();
	/**
	 * Game tick up to which each player's easel stroke lock holds; expired entries are removed
	 * lazily by hasActiveEaselStroke.
	 */
	private static final Map<UUID, Long> ACTIVE_EASEL_STROKES = new ConcurrentHashMap<>();

	private VanillaBrushPaintEvents() {}

	/**
	 * True when an off-hand brush should not paint because the main hand holds a placement tool
	 * or some other item that is neither a plain water bucket, a paint bucket nor a dye.
	 */
	private static boolean fenveDor$offhandBrushHasBlockingMainHand(Player player) {
		if (!player.getOffhandItem().is(Items.BRUSH)) {
			return false;
		}
		ItemStack main = player.getMainHandItem();
		// An empty main hand never blocks the off-hand brush.
		if (main.isEmpty()) {
			return false;
		}
		// && binds tighter than ||, so a placement tool blocks on its own, while any other item
		// blocks only when it is none of the three accepted sources.
		return DyeResolver.fenveDor$isPlacementToolPaintSource(main)
				|| !isPlainWaterBucket(main)
						&& PaintBucketData.argb(main) == null
						&& DyeResolver.resolve(main) == null;
	}

	/**
	 * Checked first in brushHand, so a placement tool in either hand disables brush painting
	 * whatever else is held; a null player counts as holding none.
	 */
	private static boolean fenveDor$hasPlacementToolInEitherHand(Player player) {
		if (player == null) {
			return false;
		}
		if (DyeResolver.fenveDor$isPlacementToolPaintSource(player.getMainHandItem())) {
			return true;
		}
		return DyeResolver.fenveDor$isPlacementToolPaintSource(player.getOffhandItem());
	}

	/**
	 * Order of the checks: permission, then brush hand, pixel range, easel lock, reach,
	 * block state. The cheap checks on the payload run before any world lookup.
	 */
	public static void handleBlockPaintRequest(Player player, RequestBlockPaintPayload payload) {
		// Non-server players and players who may not build are rejected before anything else, as
		// in every handler below.
		if (!(player instanceof ServerPlayer serverPlayer) || !serverPlayer.mayBuild()) {
			return;
		}
		InteractionHand brushHand = brushHand(serverPlayer);
		// A missing brush ends the request unless VanillaGridBrush lets a bucket alone clear a
		// whole block; brushHand then stays null and reaches shouldClearWholeBlock.
		if (brushHand == null && !VanillaGridBrush.shouldBucketOnlyClearWholeBlock(serverPlayer)) {
			return;
		}
		if (!validPixel(payload.pixel())) {
			return;
		}
		// Refused while an easel stroke is locked or while the player's view hits an easel paint
		// target, so such strokes go to the easel handler instead.
		if (hasActiveEaselStroke(serverPlayer) || hasEaselPaintTarget(serverPlayer)) {
			return;
		}
		if (!canReachBlock(serverPlayer, payload.pos(), serverPlayer.blockInteractionRange())) {
			return;
		}
		ServerLevel level = serverPlayer.serverLevel();
		BlockState state = level.getBlockState(payload.pos());
		// Air is never painted, and blocks flagged by requiresShiftToPaint need sneaking.
		if (state.isAir() || (PaintbrushItem.requiresShiftToPaint(state) && !serverPlayer.isShiftKeyDown())) {
			return;
		}

		// A whole-block clear returns before paintBlock, so none of its undo, particle or sound
		// steps run on this branch.
		if (VanillaGridBrush.shouldClearWholeBlock(serverPlayer, brushHand)) {
			VanillaGridBrush.clearBlockPaint(level, payload.pos());
			return;
		}
		paintBlock(level, serverPlayer, payload.pos(), state, payload.face(), payload.pixel(), brushHand, sanitizeBrushSize(payload.brushSize()));
	}

	public static void handleEaselPaintRequest(Player player, RequestEaselPaintPayload payload) {
		if (!(player instanceof ServerPlayer serverPlayer) || !serverPlayer.mayBuild()) {
			return;
		}
		InteractionHand brushHand = brushHand(serverPlayer);
		// Cells address one of the easel's 3 × 3 tiles; the easel stroke lock is not checked here
		// because this path is the one that sets it.
		if (brushHand == null || !isValidEaselCell(payload.cellX(), payload.cellY()) || !validPixel(payload.pixel())) {
			return;
		}
		ServerLevel level = serverPlayer.serverLevel();
		if (!canReachBlock(serverPlayer, payload.pos(), serverPlayer.blockInteractionRange()) || !(level.getBlockState(payload.pos()).getBlock() instanceof EaselBlock)) {
			return;
		}
		// The block entity must carry a tile at the addressed cell, otherwise there is nothing to
		// paint.
		if (!(level.getBlockEntity(payload.pos()) instanceof EaselBlockEntity easel) || !easel.hasTile(payload.cellX(), payload.cellY())) {
			return;
		}
		paintEasel(level, serverPlayer, payload.pos(), easel, payload.cellX(), payload.cellY(), payload.pixel(), brushHand, sanitizeBrushSize(payload.brushSize()));
	}

	public static void handleContraptionPaintRequest(Player player, RequestContraptionPaintPayload payload) {
		if (!(player instanceof ServerPlayer serverPlayer) || !serverPlayer.mayBuild()) {
			return;
		}
		InteractionHand brushHand = brushHand(serverPlayer);
		// A negative entity id is rejected before the world lookup.
		if (brushHand == null || payload.entityId() < 0 || !validPixel(payload.pixel())) {
			return;
		}
		if (hasActiveEaselStroke(serverPlayer) || hasEaselPaintTarget(serverPlayer)) {
			return;
		}
		Entity entity = serverPlayer.level().getEntity(payload.entityId());
		if (entity == null || !CreateContraptionPaintHelper.isContraptionEntity(entity)) {
			return;
		}
		// Unless isAeronauticsContraptionEntity accepts the entity, the player must be sneaking.
		if (!serverPlayer.isShiftKeyDown() && !CreateContraptionPaintHelper.isAeronauticsContraptionEntity(entity)) {
			return;
		}
		// Contraption reach is measured to the entity's position using the block interaction
		// range.
		if (!canReachPaintEntity(serverPlayer, entity, serverPlayer.blockInteractionRange())) {
			return;
		}
		// Canvas and easel blocks carried by a contraption are refused; see
		// canPaintContraptionBlock.
		if (!canPaintContraptionBlock(entity, payload.pos())) {
			return;
		}

		paintContraption(serverPlayer.serverLevel(), serverPlayer, entity, payload.pos(), payload.face(), payload.pixel(), brushHand, sanitizeBrushSize(payload.brushSize()));
	}

	public static void handleSablePaintRequest(Player player, RequestSablePaintPayload payload) {
		if (!(player instanceof ServerPlayer serverPlayer) || !serverPlayer.mayBuild()) {
			return;
		}
		InteractionHand brushHand = brushHand(serverPlayer);
		if (brushHand == null || !validPixel(payload.pixel())) {
			return;
		}
		if (hasActiveEaselStroke(serverPlayer) || hasEaselPaintTarget(serverPlayer)) {
			return;
		}
		// The sub-level is looked up by id and passed around as a plain Object; if it is missing,
		// or the face centre in world space is out of reach, the request ends.
		Object subLevel = SablePaintHelper.subLevelById(serverPlayer.level(), payload.subLevelId());
		if (subLevel == null || !canReachSable(serverPlayer, subLevel, payload.pos(), payload.face(), serverPlayer.blockInteractionRange())) {
			return;
		}

		paintSable(serverPlayer.serverLevel(), serverPlayer, subLevel, payload.subLevelId(), payload.pos(), payload.face(), payload.pixel(), brushHand, sanitizeBrushSize(payload.brushSize()));
	}

	public static void handleEntityPaintRequest(Player player, RequestEntityPaintPayload payload) {
		if (!(player instanceof ServerPlayer serverPlayer) || !serverPlayer.mayBuild()) {
			return;
		}
		InteractionHand brushHand = brushHand(serverPlayer);
		if (brushHand == null || payload.entityId() < 0 || !validPixel(payload.pixel())) {
			return;
		}
		// Entity and armour requests check only the easel stroke lock, not whether an easel is in
		// view.
		if (hasActiveEaselStroke(serverPlayer)) {
			return;
		}
		Entity entity = serverPlayer.level().getEntity(payload.entityId());
		if (entity == null || !EntityPaintData.isPaintableEntity(entity)) {
			return;
		}
		// Non-living paintable entities need sneaking; living paint targets do not.
		if (!serverPlayer.isShiftKeyDown() && !EntityPaintData.isLivingPaintTarget(entity)) {
			return;
		}
		// Entities use the entity interaction range instead of the block range.
		if (!canReachPaintEntity(serverPlayer, entity, serverPlayer.entityInteractionRange())) {
			return;
		}

		paintEntity(serverPlayer.serverLevel(), serverPlayer, entity, payload.face(), payload.panelId(), payload.pixel(), brushHand, sanitizeBrushSize(payload.brushSize()));
	}

	public static void handleArmorPaintRequest(Player player, RequestArmorPaintPayload payload) {
		if (!(player instanceof ServerPlayer serverPlayer) || !serverPlayer.mayBuild()) {
			return;
		}
		InteractionHand brushHand = brushHand(serverPlayer);
		// Only the head, chest, legs and feet slots are accepted.
		if (brushHand == null || payload.entityId() < 0 || !validPixel(payload.pixel()) || !isArmorSlot(payload.slot())) {
			return;
		}
		if (hasActiveEaselStroke(serverPlayer)) {
			return;
		}
		Entity entity = serverPlayer.level().getEntity(payload.entityId());
		// The target must be a living entity whose item in that slot is paintable armour.
		if (!(entity instanceof LivingEntity living) || !ArmorPaintData.isPaintableArmor(living.getItemBySlot(payload.slot()))) {
			return;
		}
		if (!canReachPaintEntity(serverPlayer, entity, serverPlayer.entityInteractionRange())) {
			return;
		}

		paintArmor(serverPlayer.serverLevel(), serverPlayer, living, payload.slot(), payload.face(), payload.panelId(), payload.pixel(), brushHand, sanitizeBrushSize(payload.brushSize()));
	}

	/**
	 * Paints a block face: a clean brush softens canvas faces and does nothing elsewhere;
	 * otherwise the colour gets brush opacity, passes through opaqueGridColor for the brush size
	 * and is written as a single pixel or a brush stamp.
	 */
	private static void paintBlock(ServerLevel level, Player player, BlockPos pos, BlockState state, Direction face, int pixel, InteractionHand brushHand, int brushSize) {
		DyePick dyePick = PaintbrushItem.pickDyeFromOtherHand(player, brushHand);
		boolean clear = shouldClear(player, brushHand);
		boolean canvasTarget = isCanvasTarget(state, face);
		if (!clear && isCleanBrush(dyePick)) {
			if (canvasTarget) {
				softenCanvasBlock(level, player, pos, state, face, pixel, brushHand, brushSize);
			}
			return;
		}
		// A colour of zero ends a paint stroke (paintColorOrWarn has already warned when the other
		// hand held something without a colour); in clear mode zero is passed on and the stroke
		// continues.
		int color = paintColorOrWarn(player, dyePick, clear);
		if (!clear && color == 0) {
			return;
		}
		int displayColor = VanillaGridBrush.opaqueGridColor(brushSize, applyBrushOpacity(player, brushHand, dyePick, color, clear, canvasTarget));
		// Opacity can reduce the colour to zero (brush alpha of 0 or below), which also stops a
		// paint stroke.
		if (!clear && displayColor == 0) {
			return;
		}
		PaintedWorldData data = PaintedWorldData.get(level);
		// The face is copied before any change so undo can restore it, but it is only recorded
		// after a change succeeds.
		int[] before = PaintUndoEvents.copyBlockFace(level, pos, state, face);
		int[] after;
		// Single-pixel strokes on non-canvas faces send only the changed pixel; brush stamps and
		// every canvas stroke send the whole face.
		if (brushSize == 1 && !canvasTarget) {
			// A false result means nothing was written, so no packet, undo entry, paint use or
			// effects follow.
			if (!data.paintPixel(pos, face, pixel, displayColor)) {
				return;
			} else {
				after = data.copyFace(pos, face);
			}
			// The sent value is read back from the stored face, falling back to 0 when copyFace
			// returns null.
			PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), new PaintPixelPayload(pos, face, pixel, after == null ? 0 : after[pixel]));
		} else {
			after = data.paintBrush(pos, face, pixel, brushSize, displayColor);
			if (after == null) {
				return;
			}
			PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), new PaintFacePayload(pos, face, after));
		}
		if (player instanceof ServerPlayer serverPlayer) {
			PaintUndoEvents.recordBlock(serverPlayer, level, pos, state, face, before);
		}
		// A canvas block entity keeps its own copy of the face, refreshed from the stored result;
		// a null result stores a blank 64 × 64 array.
		if (canvasTarget && level.getBlockEntity(pos) instanceof CanvasBlockEntity canvas) {
			canvas.setPixels(after == null ? new int[FACE_SIZE * FACE_SIZE] : after);
		}
		// Stored paint is used up only after the change is stored and sent, so rejected strokes
		// cost nothing.
		consumeBrushPaint(player, brushHand, dyePick, clear);
		refreshBrushAnimation(player, brushHand);
		var particlePos = blockParticlePosition(level, pos, state, face, pixel);
		spawnPaintParticles(level, player, particlePos, displayColor, clear);
		playSoftPaintSound(level, player, pos, SoundSource.BLOCKS, clear);
	}

	/**
	 * Banner easels ignore clean brushes and take paint at full alpha; other easels soften on a
	 * clean brush and take brush opacity as a canvas target.
	 */
	private static void paintEasel(ServerLevel level, Player player, BlockPos pos, EaselBlockEntity easel, int cellX, int cellY, int pixel, InteractionHand brushHand, int brushSize) {
		DyePick dyePick = PaintbrushItem.pickDyeFromOtherHand(player, brushHand);
		boolean clear = shouldClear(player, brushHand);
		if (!clear && isCleanBrush(dyePick)) {
			if (easel.hasBanner()) {
				return;
			}
			softenEasel(level, player, pos, easel, cellX, cellY, pixel, brushHand, brushSize);
			return;
		}
		int color = paintColorOrWarn(player, dyePick, clear);
		if (!clear && color == 0) {
			return;
		}
		int displayColor = VanillaGridBrush.opaqueGridColor(brushSize, easel.hasBanner() ? applyOpaqueBrushPaint(color, clear) : applyBrushOpacity(player, brushHand, dyePick, color, clear, true));
		if (!clear && displayColor == 0) {
			return;
		}
		// All tiles are snapshotted for undo before paintAtCellPixel changes one; a false result
		// means no change and ends the stroke.
		var before = easel.copyTiles();
		if (!easel.paintAtCellPixel(cellX, cellY, pixel, brushSize, displayColor)) {
			return;
		}
		if (player instanceof ServerPlayer serverPlayer) {
			PaintUndoEvents.recordEasel(serverPlayer, level, pos, before);
		}
		consumeBrushPaint(player, brushHand, dyePick, clear);
		// Each easel stroke renews the 5-tick lock that keeps the other handlers from painting for
		// this player.
		refreshEaselStrokeLock(player);
		refreshBrushAnimation(player, brushHand);
		var particlePos = easelParticlePosition(level, pos, cellX, cellY, pixel);
		spawnPaintParticles(level, player, particlePos, displayColor, clear);
		playSoftPaintSound(level, player, pos, SoundSource.BLOCKS, clear);
	}

	/**
	 * Softens canvas pixels under a clean brush without using paint; particles take their colour
	 * from the softened face and the sound uses the lower clear pitch.
	 */
	private static void softenCanvasBlock(ServerLevel level, Player player, BlockPos pos, BlockState state, Direction face, int pixel, InteractionHand brushHand, int brushSize) {
		PaintedWorldData data = PaintedWorldData.get(level);
		int[] before = PaintUndoEvents.copyBlockFace(level, pos, state, face);
		int[] after = data.softenBrush(pos, face, pixel, brushSize);
		if (after == null) {
			return;
		}
		if (player instanceof ServerPlayer serverPlayer) {
			PaintUndoEvents.recordBlock(serverPlayer, level, pos, state, face, before);
		}
		PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), new PaintFacePayload(pos, face, after));
		if (level.getBlockEntity(pos) instanceof CanvasBlockEntity canvas) {
			canvas.setPixels(after);
		}
		refreshBrushAnimation(player, brushHand);
		var particlePos = blockParticlePosition(level, pos, state, face, pixel);
		spawnPaintParticles(level, player, particlePos, softenedParticleColor(after, pixel), false);
		playSoftPaintSound(level, player, pos, SoundSource.BLOCKS, true);
	}

	/**
	 * Easel counterpart of softenCanvasBlock; its particles are spawned in clear mode, so they
	 * always show the fixed 0xF4F4E6 colour.
	 */
	private static void softenEasel(ServerLevel level, Player player, BlockPos pos, EaselBlockEntity easel, int cellX, int cellY, int pixel, InteractionHand brushHand, int brushSize) {
		var before = easel.copyTiles();
		if (!easel.softenAtCellPixel(cellX, cellY, pixel, brushSize)) {
			return;
		}
		if (player instanceof ServerPlayer serverPlayer) {
			PaintUndoEvents.recordEasel(serverPlayer, level, pos, before);
		}
		refreshEaselStrokeLock(player);
		refreshBrushAnimation(player, brushHand);
		var particlePos = easelParticlePosition(level, pos, cellX, cellY, pixel);
		spawnPaintParticles(level, player, particlePos, 0xF4F4E6, true);
		playSoftPaintSound(level, player, pos, SoundSource.BLOCKS, true);
	}

	/**
	 * Contraption, sable, entity and armour strokes have no clean-brush softening: an empty other
	 * hand yields colour 0 and the stroke ends.
	 */
	private static void paintContraption(ServerLevel level, Player player, Entity entity, BlockPos pos, Direction face, int pixel, InteractionHand brushHand, int brushSize) {
		if (!canPaintContraptionBlock(entity, pos)) {
			return;
		}

		DyePick dyePick = PaintbrushItem.pickDyeFromOtherHand(player, brushHand);
		boolean clear = shouldClear(player, brushHand);
		int color = paintColorOrWarn(player, dyePick, clear);
		if (!clear && color == 0) {
			return;
		}
		int displayColor = VanillaGridBrush.opaqueGridColor(brushSize, applyBrushOpacity(player, brushHand, dyePick, color, clear, false));
		if (!clear && displayColor == 0) {
			return;
		}

		int[] before = PaintUndoEvents.copyContraptionFace(entity, pos, face);
		int[] after = ContraptionPaintData.paintBrush(entity, pos, face, pixel, brushSize, displayColor);
		if (after == null) {
			return;
		}
		if (player instanceof ServerPlayer serverPlayer) {
			PaintUndoEvents.recordContraption(serverPlayer, level, entity, pos, face, before);
		}
		// Sent to every player tracking the contraption entity.
		PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, new ContraptionPaintFacePayload(entity.getId(), pos, face, after));
		consumeBrushPaint(player, brushHand, dyePick, clear);
		refreshBrushAnimation(player, brushHand);
		var particlePos = contraptionParticlePosition(entity, pos, face, pixel);
		spawnPaintParticles(level, player, particlePos, displayColor, clear);
		// Entity-based strokes play the sound at the entity's block position under the PLAYERS
		// source.
		playSoftPaintSound(level, player, entity.blockPosition(), SoundSource.PLAYERS, clear);
	}

	/**
	 * Refuses canvas and easel blocks on contraptions; a null state from the lookup is allowed
	 * through, leaving the outcome to ContraptionPaintData.
	 */
	private static boolean canPaintContraptionBlock(Entity entity, BlockPos pos) {
		BlockState state = CreateContraptionPaintHelper.blockState(entity, pos);
		return state == null || !(state.getBlock() instanceof CanvasBlock || state.getBlock() instanceof EaselBlock);
	}

	private static void paintSable(ServerLevel level, Player player, Object subLevel, UUID subLevelId, BlockPos pos, Direction face, int pixel, InteractionHand brushHand, int brushSize) {
		DyePick dyePick = PaintbrushItem.pickDyeFromOtherHand(player, brushHand);
		boolean clear = shouldClear(player, brushHand);
		int color = paintColorOrWarn(player, dyePick, clear);
		if (!clear && color == 0) {
			return;
		}
		int displayColor = VanillaGridBrush.opaqueGridColor(brushSize, applyBrushOpacity(player, brushHand, dyePick, color, clear, false));
		if (!clear && displayColor == 0) {
			return;
		}

		int[] before = PaintUndoEvents.copySableFace(subLevel, subLevelId, pos, face);
		int[] after = SablePaintData.paintBrush(subLevel, subLevelId, pos, face, pixel, brushSize, displayColor);
		if (after == null) {
			return;
		}
		if (player instanceof ServerPlayer serverPlayer) {
			PaintUndoEvents.recordSable(serverPlayer, level, subLevelId, pos, face, before);
		}
		var payload = new SablePaintFacePayload(subLevelId, pos, face, after);
		// The face packet goes to every player in the level, not just those tracking the chunk.
		for (ServerPlayer levelPlayer : level.players()) {
			PacketDistributor.sendToPlayer(levelPlayer, payload);
		}
		// The sound is placed at the world position of the face centre, or at the local position
		// when conversion returns null.
		var global = SablePaintHelper.globalPosition(subLevel, SablePaintHelper.localFacePosition(subLevel, level, pos, face, 0.5F, 0.5F, 0.0F), 1.0F);
		BlockPos soundPos = global == null ? pos : BlockPos.containing(global.x, global.y, global.z);
		consumeBrushPaint(player, brushHand, dyePick, clear);
		refreshBrushAnimation(player, brushHand);
		var particlePos = sableParticlePosition(level, subLevel, pos, face, pixel);
		spawnPaintParticles(level, player, particlePos, displayColor, clear);
		playSoftPaintSound(level, player, soundPos, SoundSource.BLOCKS, clear);
	}

	private static void paintEntity(ServerLevel level, Player player, Entity entity, Direction face, int panelId, int pixel, InteractionHand brushHand, int brushSize) {
		DyePick dyePick = PaintbrushItem.pickDyeFromOtherHand(player, brushHand);
		boolean clear = shouldClear(player, brushHand);
		int color = paintColorOrWarn(player, dyePick, clear);
		if (!clear && color == 0) {
			return;
		}
		int displayColor = VanillaGridBrush.opaqueGridColor(brushSize, applyBrushOpacity(player, brushHand, dyePick, color, clear, false));
		if (!clear && displayColor == 0) {
			return;
		}

		int[] before = EntityPaintData.copyFace(entity, face, panelId);
		int[] after = EntityPaintData.paintBrush(entity, face, panelId, pixel, brushSize, displayColor);
		if (after == null) {
			return;
		}
		if (player instanceof ServerPlayer serverPlayer) {
			PaintUndoEvents.recordEntity(serverPlayer, level, entity, face, panelId, before);
		}
		PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, new EntityPaintFacePayload(entity.getId(), face, panelId, after));
		consumeBrushPaint(player, brushHand, dyePick, clear);
		refreshBrushAnimation(player, brushHand);
		var particlePos = entityParticlePosition(entity, face, panelId, pixel);
		spawnPaintParticles(level, player, particlePos, displayColor, clear);
		playSoftPaintSound(level, player, entity.blockPosition(), SoundSource.PLAYERS, clear);
	}

	private static void paintArmor(ServerLevel level, Player player, LivingEntity entity, EquipmentSlot slot, Direction face, int panelId, int pixel, InteractionHand brushHand, int brushSize) {
		DyePick dyePick = PaintbrushItem.pickDyeFromOtherHand(player, brushHand);
		boolean clear = shouldClear(player, brushHand);
		int color = paintColorOrWarn(player, dyePick, clear);
		if (!clear && color == 0) {
			return;
		}
		int displayColor = VanillaGridBrush.opaqueGridColor(brushSize, applyBrushOpacity(player, brushHand, dyePick, color, clear, false));
		if (!clear && displayColor == 0) {
			return;
		}

		// The worn stack is copied and painted aside, so a null result leaves the equipped item
		// untouched.
		ItemStack stack = entity.getItemBySlot(slot).copy();
		int[] before = ArmorPaintData.copyFace(stack, face, panelId);
		int[] after = ArmorPaintData.paintBrush(stack, face, panelId, pixel, brushSize, displayColor);
		if (after == null) {
			return;
		}
		if (player instanceof ServerPlayer serverPlayer) {
			PaintUndoEvents.recordArmor(serverPlayer, level, entity, slot, face, panelId, before);
		}
		// The painted copy replaces the slot only after undo has captured the earlier face.
		entity.setItemSlot(slot, stack);
		consumeBrushPaint(player, brushHand, dyePick, clear);
		refreshBrushAnimation(player, brushHand);
		var particlePos = armorParticlePosition(entity, slot);
		spawnPaintParticles(level, player, particlePos, displayColor, clear);
		playSoftPaintSound(level, player, entity.blockPosition(), SoundSource.PLAYERS, clear);
	}

	/**
	 * While the animation is live and the hand still holds a brush, item use is restarted if it
	 * lapsed; once game time passes expiresAt (a stroke at tick 200 expires at 205, so removal
	 * happens on tick 206) or the brush is gone, the entry is removed and brush use in that hand
	 * stops.
	 */
	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		BrushAnimation animation = ACTIVE_BRUSH_ANIMATIONS.get(player.getUUID());
		if (animation == null) {
			return;
		} else if (player.level().getGameTime() > animation.expiresAt() || !player.getItemInHand(animation.hand()).is(Items.BRUSH)) {
			ACTIVE_BRUSH_ANIMATIONS.remove(player.getUUID());
			// Use is stopped only when it is a brush in the animated hand, so other item use is
			// left alone.
			if (player.isUsingItem() && player.getUsedItemHand() == animation.hand() && player.getUseItem().is(Items.BRUSH)) {
				player.stopUsingItem();
			}
		} else if (!player.isUsingItem()) {
			player.startUsingItem(animation.hand());
		}
	}

	/**
	 * Stored brush paint takes the held brush's alpha (canvas or normal), direct dye the fixed
	 * direct alphas; clearing, zero, gold leaf and primitive pigments pass unchanged, and an alpha
	 * of 0 or below yields 0, which callers treat as no stroke.
	 */
	private static int applyBrushOpacity(Player player, InteractionHand brushHand, DyePick dyePick, int argb, boolean clear, boolean canvasTarget) {
		if (clear || argb == 0 || FacePaint.isGoldLeaf(argb) || FacePaint.isPrimitivePigment(argb)) {
			return argb;
		}
		int alpha;
		if (dyePick.storedBrush()) {
			alpha = canvasTarget ? PaintbrushItem.canvasPaintAlpha(player.getItemInHand(brushHand)) : PaintbrushItem.paintAlpha(player.getItemInHand(brushHand));
		} else {
			alpha = canvasTarget ? PaintbrushItem.canvasDirectPaintAlpha() : PaintbrushItem.directPaintAlpha();
		}
		if (alpha <= 0) {
			return 0;
		} else {
			return FacePaint.withPaintAlpha(argb, alpha);
		}
	}

	/**
	 * Used for banner easels: the same pass-through cases as applyBrushOpacity, but every other
	 * colour is forced to alpha 255.
	 */
	private static int applyOpaqueBrushPaint(int argb, boolean clear) {
		if (clear || argb == 0 || FacePaint.isGoldLeaf(argb) || FacePaint.isPrimitivePigment(argb)) {
			return argb;
		} else {
			return FacePaint.withPaintAlpha(argb, 255);
		}
	}

	/**
	 * Only stored brush paint is consumed; direct dye from the other hand and clearing cost
	 * nothing here.
	 */
	private static void consumeBrushPaint(Player player, InteractionHand brushHand, DyePick dyePick, boolean clear) {
		if (clear || !dyePick.storedBrush()) {
			return;
		} else {
			PaintbrushItem.consumeStoredPaint(player.getItemInHand(brushHand));
		}
	}

	/**
	 * Pushes the animation deadline to 5 ticks from now and starts the brush-use pose at once
	 * unless the player is already using an item; the hand must still hold a brush.
	 */
	private static void refreshBrushAnimation(Player player, InteractionHand brushHand) {
		if (!(player instanceof ServerPlayer serverPlayer)) {
			return;
		} else if (!serverPlayer.getItemInHand(brushHand).is(Items.BRUSH)) {
			return;
		} else {
			ACTIVE_BRUSH_ANIMATIONS.put(serverPlayer.getUUID(), new BrushAnimation(brushHand, serverPlayer.level().getGameTime() + BRUSH_ANIMATION_TIMEOUT_TICKS));
			if (serverPlayer.isUsingItem()) {
				return;
			} else {
				serverPlayer.startUsingItem(brushHand);
			}
		}
	}

	/**
	 * Sets the lock to end 5 ticks after the current game time, replacing any earlier deadline.
	 */
	private static void refreshEaselStrokeLock(Player player) {
		if (!(player instanceof ServerPlayer serverPlayer)) {
			return;
		}
		ACTIVE_EASEL_STROKES.put(serverPlayer.getUUID(), serverPlayer.level().getGameTime() + EASEL_STROKE_LOCK_TICKS);
	}

	/**
	 * True while game time is at or before the stored tick: a lock until 105 still holds on tick
	 * 105, and on tick 106 the stale entry is dropped.
	 */
	private static boolean hasActiveEaselStroke(ServerPlayer player) {
		Long lockedUntil = ACTIVE_EASEL_STROKES.get(player.getUUID());
		if (lockedUntil == null) {
			return false;
		} else if (player.level().getGameTime() > lockedUntil) {
			ACTIVE_EASEL_STROKES.remove(player.getUUID());
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Casts the player's view over the block interaction range at partial tick 1.0 and reports
	 * whether an easel paint target is hit.
	 */
	private static boolean hasEaselPaintTarget(ServerPlayer player) {
		var hit = EaselPaintTargetHelper.findHit(player.level(), player, player.blockInteractionRange(), 1.0F, true);
		return hit != null;
	}

	/**
	 * Returns 0 when clearing, 0 silently when the other hand is empty, 0 with an action-bar
	 * no-dye message when the other hand holds something without a colour, and otherwise the
	 * picked ARGB.
	 */
	private static int paintColorOrWarn(Player player, DyePick dyePick, boolean clear) {
		if (clear) {
			return 0;
		} else if (dyePick.emptyOtherHand()) {
			return 0;
		} else if (dyePick.argb() == null) {
			player.displayClientMessage(Component.translatable("message.fenvedor.no_dye"), true);
			return 0;
		} else {
			return dyePick.argb();
		}
	}

	/**
	 * A clean brush has nothing in the other hand, no stored paint and no colour; callers soften
	 * with it instead of painting.
	 */
	private static boolean isCleanBrush(DyePick dyePick) {
		return dyePick.emptyOtherHand() && !dyePick.storedBrush() && dyePick.argb() == null;
	}

	private static boolean isCanvasTarget(BlockState state, Direction face) {
		return state.getBlock() instanceof CanvasBlock && CanvasBlock.isPaintableFace(state, face);
	}

	/**
	 * Prefers the stroked pixel's colour, then the first non-zero pixel in row order: if pixel 10
	 * is 0 but pixel 3 is coloured, pixel 3's colour is returned; with no array or no coloured
	 * pixel, 0xF4F4E6.
	 */
	private static int softenedParticleColor(int[] pixels, int pixel) {
		if (pixels == null) {
			return 0xF4F4E6;
		} else if (validPixel(pixel) && pixels[pixel] != 0) {
			return pixels[pixel];
		} else {
			for (int color : pixels) {
				if (color != 0) {
					return color;
				}
			}
			return 0xF4F4E6;
		}
	}

	/**
	 * Clearing is on when VanillaGridBrush reports a water bucket in the other hand, or when the
	 * hand opposite the brush holds a plain water bucket.
	 */
	private static boolean shouldClear(Player player, InteractionHand brushHand) {
		if (VanillaGridBrush.hasWaterBucketInOtherHand(player, brushHand)) {
			return true;
		}

		if (brushHand == null) {
			return false;
		} else {
			InteractionHand bucketHand = brushHand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
			ItemStack bucket = player.getItemInHand(bucketHand);
			return isPlainWaterBucket(bucket);
		}
	}

	/**
	 * A water bucket carrying a paint-bucket colour is a paint source, not a clearing tool.
	 */
	private static boolean isPlainWaterBucket(ItemStack bucket) {
		return bucket.is(Items.WATER_BUCKET) && PaintBucketData.argb(bucket) == null;
	}

	/**
	 * Returns null when painting is disabled; when both hands hold a brush the main hand wins.
	 */
	private static InteractionHand brushHand(Player player) {
		if (fenveDor$hasPlacementToolInEitherHand(player)) {
			return null;
		}
		if (fenveDor$offhandBrushHasBlockingMainHand(player)) {
			return null;
		}
		if (player.getMainHandItem().is(Items.BRUSH)) {
			return InteractionHand.MAIN_HAND;
		} else if (player.getOffhandItem().is(Items.BRUSH)) {
			return InteractionHand.OFF_HAND;
		} else {
			return null;
		}
	}

	/**
	 * Config can force -4 for every stroke; otherwise grid sizes pass through and other values
	 * snap down to 5, 3 or 1, e.g. a non-grid 7 becomes 5, a non-grid 4 becomes 3, and 0 becomes
	 * 1.
	 */
	private static int sanitizeBrushSize(int brushSize) {
		if (FenveDorConfig.forceVanilla16GridOnly()) {
			return -4;
		} else if (VanillaGridBrush.isGrid(brushSize)) {
			return brushSize;
		} else if (brushSize >= 5) {
			return 5;
		} else if (brushSize >= 3) {
			return 3;
		} else {
			return 1;
		}
	}

	private static boolean validPixel(int pixel) {
		return pixel >= 0 && pixel < FACE_SIZE * FACE_SIZE;
	}

	/**
	 * Easel cells run from 0 to 2 on each axis.
	 */
	private static boolean isValidEaselCell(int cellX, int cellY) {
		return cellX >= 0 && cellX < 3 && cellY >= 0 && cellY < 3;
	}

	private static boolean isArmorSlot(EquipmentSlot slot) {
		return slot == EquipmentSlot.HEAD || slot == EquipmentSlot.CHEST || slot == EquipmentSlot.LEGS || slot == EquipmentSlot.FEET;
	}

	/**
	 * Measures from the player's position, not the eye, to the target with 8 blocks of slack,
	 * comparing squares: a reach of 3 gives a limit of 11, compared as 121.
	 */
	private static boolean canReachPaintEntity(Player player, Entity target, double baseReach) {
		double maxDistance = baseReach + 8.0D;
		return player.distanceToSqr(target) <= maxDistance * maxDistance;
	}

	/**
	 * Eye to block centre with the same slack: a reach of 4.5 gives 12.5, compared as 156.25.
	 */
	private static boolean canReachBlock(Player player, BlockPos pos, double baseReach) {
		double maxDistance = baseReach + 8.0D;
		return player.getEyePosition(1.0F).distanceToSqr(Vec3.atCenterOf(pos)) <= maxDistance * maxDistance;
	}

	/**
	 * Converts the face centre from sub-level space to world space; a failed conversion counts as
	 * out of reach.
	 */
	private static boolean canReachSable(Player player, Object subLevel, BlockPos localPos, Direction face, double baseReach) {
		Vec3 local = SablePaintHelper.localFacePosition(subLevel, player.level(), localPos, face, 0.5F, 0.5F, 0.0F);
		Vec3 global = SablePaintHelper.globalPosition(subLevel, local, 1.0F);
		if (global == null) {
			return false;
		}
		double maxDistance = baseReach + 8.0D;
		return player.getEyePosition(1.0F).distanceToSqr(global) <= maxDistance * maxDistance;
	}

	/**
	 * One sound per player per 4 ticks: after a sound at tick 100, ticks 101 to 103 are silent and
	 * 104 plays; clearing and softening use pitch 0.75, painting 1.25.
	 */
	private static void playSoftPaintSound(ServerLevel level, Player player, BlockPos pos, SoundSource source, boolean clear) {
		long now = level.getGameTime();
		Long last = LAST_PAINT_SOUND.get(player.getUUID());
		if (last != null && now - last < 4L) {
			return;
		}
		LAST_PAINT_SOUND.put(player.getUUID(), now);
		level.playSound(null, pos, SoundEvents.BRUSH_GENERIC, source, 0.22F, clear ? 0.75F : 1.25F);
	}

	/**
	 * A null position returns before the throttle is updated, so it does not delay the next burst;
	 * the colour is split into 0..1 red, green and blue for a single small dust particle.
	 */
	private static void spawnPaintParticles(ServerLevel level, Player player, Vec3 pos, int color, boolean clear) {
		if (pos == null) {
			return;
		}
		long now = level.getGameTime();
		Long last = LAST_PAINT_PARTICLE.get(player.getUUID());
		if (last != null && now - last < 2L) {
			return;
		}
		LAST_PAINT_PARTICLE.put(player.getUUID(), now);
		int displayColor = clear ? 0xF4F4E6 : FacePaint.visibleArgb(color);
		float red = ((displayColor >> 16) & 255) / 255.0F;
		float green = ((displayColor >> 8) & 255) / 255.0F;
		float blue = (displayColor & 255) / 255.0F;
		level.sendParticles(new DustParticleOptions(new Vector3f(red, green, blue), clear ? 0.28F : 0.34F), pos.x, pos.y, pos.z, 1, 0.012D, 0.012D, 0.012D, 0.004D);
	}

	/**
	 * Plain-face particle point from PaintSurface, 0.025 out from the face, shifted from
	 * block-local coordinates by the block origin.
	 */
	private static Vec3 blockParticlePosition(ServerLevel level, BlockPos pos, Direction face, int pixel) {
		float u = particleU(pixel);
		float v = particleV(pixel);
		Vec3 local = PaintSurface.of(level, pos, face, 1.0F).localPosition(u, v, 0.025F);
		return local.add(pos.getX(), pos.getY(), pos.getZ());
	}

	/**
	 * When CopycatPaintSurfaceHelper returns surfaces, the first one places the particle; an empty
	 * array falls back to the plain face.
	 */
	private static Vec3 blockParticlePosition(ServerLevel level, BlockPos pos, BlockState state, Direction face, int pixel) {
		PaintSurface[] surfaces = CopycatPaintSurfaceHelper.surfacesForFace(state, face);
		if (surfaces.length > 0) {
			Vec3 local = surfaces[0].localPosition(particleU(pixel), particleV(pixel), 0.025F);
			return local.add(pos.getX(), pos.getY(), pos.getZ());
		} else {
			return blockParticlePosition(level, pos, face, pixel);
		}
	}

	/**
	 * Falls back to the block centre if the block is no longer an easel.
	 */
	private static Vec3 easelParticlePosition(ServerLevel level, BlockPos pos, int cellX, int cellY, int pixel) {
		BlockState state = level.getBlockState(pos);
		if (!(state.getBlock() instanceof EaselBlock)) {
			return Vec3.atCenterOf(pos);
		} else {
			float u = particleU(pixel);
			float v = particleV(pixel);
			Vec3 local = EaselPaintTargetHelper.surface(state, cellX, cellY, 0.03F).localPosition(u, v, 0.0F);
			return local.add(pos.getX(), pos.getY(), pos.getZ());
		}
	}

	/**
	 * Uses the addressed panel when panelById finds it, otherwise the whole face.
	 */
	private static Vec3 entityParticlePosition(Entity entity, Direction face, int panelId, int pixel) {
		float u = particleU(pixel);
		float v = particleV(pixel);
		EntityPaintSurface surface = EntityPaintSurface.of(entity, 1.0F);
		Vec3 entityPos = new Vec3(entity.getX(), entity.getY(), entity.getZ());
		EntityPaintSurface.Panel panel = surface.panelById(face, panelId);
		return panel == null ? surface.worldPosition(entityPos, face, u, v, 0.03F) : surface.panelWorldPosition(entityPos, panel, u, v, 0.03F);
	}

	/**
	 * Armour particles ignore the pixel and sit at a fixed fraction of the entity height per slot:
	 * a 1.8-tall entity's chest point is 1.8 × 0.62 = 1.116 above its Y.
	 */
	private static Vec3 armorParticlePosition(LivingEntity entity, EquipmentSlot slot) {
		double yFrac = 0.5D;
		if (slot == EquipmentSlot.HEAD) {
			yFrac = 0.85D;
		} else if (slot == EquipmentSlot.CHEST) {
			yFrac = 0.62D;
		} else if (slot == EquipmentSlot.LEGS) {
			yFrac = 0.38D;
		} else if (slot == EquipmentSlot.FEET) {
			yFrac = 0.18D;
		}
		return new Vec3(entity.getX(), entity.getY() + entity.getBbHeight() * yFrac, entity.getZ());
	}

	/**
	 * Falls back to half a block above the entity's position when the contraption conversion
	 * fails.
	 */
	private static Vec3 contraptionParticlePosition(Entity entity, BlockPos pos, Direction face, int pixel) {
		Vec3 global = CreateContraptionPaintHelper.globalPosition(entity, pos, face, particleU(pixel), particleV(pixel), 0.035F, 1.0F);
		return global == null ? new Vec3(entity.getX(), entity.getY() + 0.5D, entity.getZ()) : global;
	}

	/**
	 * Falls back to treating pos as a level position when the sub-level conversion fails.
	 */
	private static Vec3 sableParticlePosition(ServerLevel level, Object subLevel, BlockPos pos, Direction face, int pixel) {
		Vec3 local = SablePaintHelper.localFacePosition(subLevel, level, pos, face, particleU(pixel), particleV(pixel), 0.035F);
		Vec3 global = SablePaintHelper.globalPosition(subLevel, local, 1.0F);
		return global == null ? blockParticlePosition(level, pos, face, pixel) : global;
	}

	/**
	 * Centre of the pixel's column as a 0..1 fraction: pixel 130 gives (2 + 0.5) / 64 ≈ 0.039.
	 */
	private static float particleU(int pixel) {
		return (pixel % FACE_SIZE + 0.5F) / FACE_SIZE;
	}

	/**
	 * Centre of the pixel's row, the same way: pixel 130 is row 2, so also ≈ 0.039.
	 */
	private static float particleV(int pixel) {
		return (pixel / FACE_SIZE + 0.5F) / FACE_SIZE;
	}

	/**
	 * Hand to animate and the game tick after which onPlayerTick ends the animation.
	 */
	private record BrushAnimation(InteractionHand hand, long expiresAt) {}
}
