/*
 * Clears painted surfaces back to blank when a sneaking player uses the main hand while holding a
 * plain water bucket in the off hand. Three highest-priority interaction handlers cover clicks on
 * blocks, on empty air (sable sub-levels first, then contraptions) and on entities. Five request
 * handlers accept client payloads and repeat the item, permission, pixel-range and reach checks on
 * the server. Each path finds a face or easel tile, confirms it holds paint, replaces it with a
 * fresh zeroed 64x64 array, sends the blank face to clients and plays a sponge sound with splash
 * particles at the clicked pixel.
 */
package com.fenvedor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "fenvedor")
public final class SpongeEraseEvents {
	/**
	 * Side length of a paint face in pixels. Pixel indices run row-major from 0 to 4095, so index
	 * = y * 64 + x; for example, pixel 130 is x 2, y 2.
	 */
	private static final int FACE_SIZE = 64;
	/**
	 * Looked up once when the class loads. If it is null, every sable erase reports failure.
	 */
	private static final Method SABLE_SET_FACE = findSableSetFace();

	private SpongeEraseEvents() {}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		Player player = event.getEntity();
		if (!hasSpongeEraseItems(player, event.getHand())) return;

		Level level = event.getLevel();
		BlockPos pos = event.getPos();
		BlockState state = level.getBlockState(pos);
		// Air has no face to erase.
		if (state.isAir()) return;

		BlockTarget target = target(player, level, pos, state, event.getHitVec());
		// On the client side, or for a player who may not build, the event is left untouched; only
		// the server clears paint.
		if (target == null || level.isClientSide() || !player.mayBuild()) return;

		// An easel hit clears the whole tile. Any other block clears its whole stored face, and
		// the pixel is used only to place the particles.
		boolean cleared = target.easelHit() != null
			? eraseEaselCell((ServerLevel)level, pos, target.easel(), target.easelHit())
			: eraseBlockFace((ServerLevel)level, pos, state, target.face(), target.pixel());
		// If nothing was cleared (an unpainted face, for example), the event is left to normal
		// handling.
		if (!cleared) return;
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);
		event.setUseBlock(TriState.FALSE);
		event.setUseItem(TriState.FALSE);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
		Player player = event.getEntity();
		if (!hasSpongeEraseItems(player, event.getHand())) return;
		if (event.getLevel().isClientSide() || !player.mayBuild()) return;

		ServerLevel level = (ServerLevel)event.getLevel();
		double range = player.blockInteractionRange();
		SablePaintHelper.Hit sableHit = SablePaintHelper.findHit(player, range, 1.0F);
		if (sableHit != null && !SablePaintHelper.isBlockedByVanillaHit(player, sableHit, range, 1.0F)) {
			if (eraseSable(level, player, sableHit.subLevel(), sableHit.subLevelId(), sableHit.pos(), sableHit.face(), sableHit.pixel())) {
				event.setCanceled(true);
				event.setCancellationResult(InteractionResult.SUCCESS);
			}
			return;
		}

		// Contraptions are checked only when no usable sable hit was found.
		CreateContraptionPaintHelper.Hit contraptionHit = CreateContraptionPaintHelper.findHit(player, range, 1.0F);
		if (contraptionHit == null || CreateContraptionPaintHelper.isBlockedByVanillaHit(player, contraptionHit, range, 1.0F)) return;
		if (!eraseContraption(level, player, contraptionHit.entity(), contraptionHit.localPos(), contraptionHit.face(), contraptionHit.pixel())) return;

		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
		Player player = event.getEntity();
		if (!hasSpongeEraseItems(player, event.getHand())) return;
		if (event.getLevel().isClientSide() || !player.mayBuild()) return;

		ServerLevel level = (ServerLevel)event.getLevel();
		Entity target = event.getTarget();
		boolean cleared = false;
		if (CreateContraptionPaintHelper.isContraptionEntity(target)) {
			double range = player.blockInteractionRange();
			CreateContraptionPaintHelper.Hit hit = CreateContraptionPaintHelper.findHit(player, range, 1.0F);
			// The identity check makes sure the ray's contraption is the one that was clicked, not
			// another one along the same line of sight.
			cleared = hit != null
				&& hit.entity() == target
				&& !CreateContraptionPaintHelper.isBlockedByVanillaHit(player, hit, range, 1.0F)
				&& eraseContraption(level, player, target, hit.localPos(), hit.face(), hit.pixel());
		} else if (EntityPaintData.isPaintableEntity(target)) {
			double range = player.entityInteractionRange();
			EntityPaintSurface.Hit hit = EntityPaintSurface.findHit(target, player, range, 1.0F);
			cleared = hit != null
				&& !EntityPaintSurface.isBlockedByBlockHit(player, hit, range, 1.0F)
				&& eraseEntity(level, player, target, hit.face(), hit.panelId(), hit.pixel());
		}
		if (!cleared) return;

		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);
	}

	/**
	 * A client-requested block erase. Nothing in the payload is taken on trust: the item gate,
	 * build permission, pixel range and reach are all checked again before any write.
	 */
	public static void handleBlockRequest(Player player, RequestSpongeEraseBlockPayload payload) {
		if (!(player instanceof ServerPlayer serverPlayer)) return;
		if (!serverPlayer.mayBuild() || !hasSpongeEraseItems(serverPlayer, InteractionHand.MAIN_HAND)) return;
		// Rejects indices outside 0..4095; for example, 4096 returns here.
		if (payload.pixel() < 0 || payload.pixel() >= FACE_SIZE * FACE_SIZE) return;
		// Reach allows the interaction range plus 2 blocks, measured from the eye to the block
		// centre.
		if (!canReachBlock(serverPlayer, payload.pos(), serverPlayer.blockInteractionRange())) return;

		ServerLevel level = serverPlayer.serverLevel();
		BlockState state = level.getBlockState(payload.pos());
		if (state.isAir()) return;
		eraseBlockFace(level, payload.pos(), state, payload.face(), payload.pixel());
	}

	public static void handleContraptionRequest(Player player, RequestSpongeEraseContraptionPayload payload) {
		if (!(player instanceof ServerPlayer serverPlayer)) return;
		if (!serverPlayer.mayBuild() || !hasSpongeEraseItems(serverPlayer, InteractionHand.MAIN_HAND)) return;
		// A negative entity id is rejected before the lookup.
		if (payload.entityId() < 0 || payload.pixel() < 0 || payload.pixel() >= FACE_SIZE * FACE_SIZE) return;

		Entity entity = serverPlayer.level().getEntity(payload.entityId());
		if (entity == null || !CreateContraptionPaintHelper.isContraptionEntity(entity)) return;
		// Contraptions are measured with block reach, but with the wider slack of 8 blocks.
		if (!canReachPaintEntity(serverPlayer, entity, serverPlayer.blockInteractionRange())) return;

		eraseContraption(serverPlayer.serverLevel(), serverPlayer, entity, payload.pos(), payload.face(), payload.pixel());
	}

	public static void handleEaselRequest(Player player, RequestSpongeEraseEaselPayload payload) {
		if (!(player instanceof ServerPlayer serverPlayer)) return;
		if (!serverPlayer.mayBuild() || !hasSpongeEraseItems(serverPlayer, InteractionHand.MAIN_HAND)) return;
		if (payload.pixel() < 0 || payload.pixel() >= FACE_SIZE * FACE_SIZE) return;
		if (!canReachBlock(serverPlayer, payload.pos(), serverPlayer.blockInteractionRange())) return;

		ServerLevel level = serverPlayer.serverLevel();
		if (level.getBlockEntity(payload.pos()) instanceof EaselBlockEntity easel) {
			// The flat pixel index is split into column and row; for example, 200 becomes x 8, y
			// 3. If the payload's cell has no tile, eraseEaselCell returns false.
			eraseEaselCell(level, payload.pos(), easel, new EaselBlockEntity.Hit(payload.cellX(), payload.cellY(), payload.pixel() % FACE_SIZE, payload.pixel() / FACE_SIZE));
		}
	}

	public static void handleEntityRequest(Player player, RequestSpongeEraseEntityPayload payload) {
		if (!(player instanceof ServerPlayer serverPlayer)) return;
		if (!serverPlayer.mayBuild() || !hasSpongeEraseItems(serverPlayer, InteractionHand.MAIN_HAND)) return;
		if (payload.entityId() < 0 || payload.pixel() < 0 || payload.pixel() >= FACE_SIZE * FACE_SIZE) return;

		Entity entity = serverPlayer.level().getEntity(payload.entityId());
		if (entity == null || !EntityPaintData.isPaintableEntity(entity)) return;
		// Paintable entities use entity reach instead of block reach.
		if (!canReachPaintEntity(serverPlayer, entity, serverPlayer.entityInteractionRange())) return;

		eraseEntity(serverPlayer.serverLevel(), serverPlayer, entity, payload.face(), payload.panelId(), payload.pixel());
	}

	public static void handleSableRequest(Player player, RequestSpongeEraseSablePayload payload) {
		if (!(player instanceof ServerPlayer serverPlayer)) return;
		if (!serverPlayer.mayBuild() || !hasSpongeEraseItems(serverPlayer, InteractionHand.MAIN_HAND)) return;
		if (payload.pixel() < 0 || payload.pixel() >= FACE_SIZE * FACE_SIZE) return;

		var subLevel = SablePaintHelper.subLevelById(serverPlayer.level(), payload.subLevelId());
		// Reach is measured to the world position of the face centre; an unknown sub-level UUID
		// ends the request.
		if (subLevel == null || !canReachSable(serverPlayer, subLevel, payload.pos(), payload.face(), serverPlayer.blockInteractionRange())) return;
		eraseSable(serverPlayer.serverLevel(), serverPlayer, subLevel, payload.subLevelId(), payload.pos(), payload.face(), payload.pixel());
	}

	private static boolean hasSpongeEraseItems(Player player, InteractionHand hand) {
		// Shared gate for every path. The request handlers always pass MAIN_HAND, so for them only
		// sneaking and the off-hand item decide.
		if (hand != InteractionHand.MAIN_HAND || !player.isShiftKeyDown()) return false;
		return isPlainWaterBucket(player.getOffhandItem());
	}

	private static boolean isPlainWaterBucket(ItemStack stack) {
		// A water bucket that carries a paint colour is treated as paint, not as an eraser.
		return stack.is(Items.WATER_BUCKET) && PaintBucketData.argb(stack) == null;
	}

	/**
	 * Resolves the click in this order: easel tile, then copycat primary surface, then the regular
	 * stored face. Returns null when there is nothing erasable at that point.
	 */
	private static BlockTarget target(Player player, Level level, BlockPos pos, BlockState state, BlockHitResult hit) {
		BlockEntity blockEntity = level.getBlockEntity(pos);
		if (state.getBlock() instanceof EaselBlock && blockEntity instanceof EaselBlockEntity easel) {
			EaselBlockEntity.Hit easelHit = EaselBlockEntity.hitFor(state, pos, hit.getLocation());
			// An easel cell with no tile yields null and does not fall through to the surface
			// checks.
			return easelHit != null && easel.hasTile(easelHit.cellX(), easelHit.cellY()) ? BlockTarget.easel(easel, easelHit) : null;
		}

		Vec3Pair ray = ray(player, player.blockInteractionRange(), 1.0F);
		// Casts a fresh ray from the eye across full block reach instead of using the event's hit
		// location.
		CopycatPaintSurfaceHelper.SurfaceHit surfaceHit = CopycatPaintSurfaceHelper.intersectPrimarySurface(state, pos, ray.start(), ray.end());
		if (surfaceHit != null) return BlockTarget.block(surfaceHit.face(), surfaceHit.pixel());

		// Maps the clicked side to the face the paint is stored under before the pixel is
		// computed.
		Direction face = PaintSurface.storageFace(level, pos, hit.getDirection());
		PaintSurface surface = PaintSurface.of(level, pos, face);
		int pixel = surface.pixelForHit(hit.getLocation(), pos);
		// A pixel outside 0..4095 (a negative result, for example) means no target.
		return pixel >= 0 && pixel < FACE_SIZE * FACE_SIZE ? BlockTarget.block(face, pixel) : null;
	}

	private static boolean eraseBlockFace(ServerLevel level, BlockPos pos, BlockState state, Direction face, int pixel) {
		PaintedWorldData data = PaintedWorldData.get(level);
		// A face with no stored paint, or a failed write, returns before any block entity change,
		// packet or sound.
		if (data.copyFace(pos, face) == null || !data.setFace(pos, face, emptyFace())) return false;
		BlockEntity blockEntity = level.getBlockEntity(pos);
		// Canvas blocks keep a second copy of their pixels in the block entity, which is blanked
		// too, but only for a face the canvas treats as paintable.
		if (state.getBlock() instanceof CanvasBlock && CanvasBlock.isPaintableFace(state, face) && blockEntity instanceof CanvasBlockEntity) {
			((CanvasBlockEntity)blockEntity).setPixels(emptyFace());
		}
		// Only clients tracking the chunk receive the blank face.
		PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), new PaintFacePayload(pos, face, emptyFace()));
		playCleanEffect(level, pos, SoundSource.BLOCKS, blockParticlePosition(level, pos, state, face, pixel));
		return true;
	}

	private static boolean eraseEaselCell(ServerLevel level, BlockPos pos, EaselBlockEntity easel, EaselBlockEntity.Hit hit) {
		// Returns false when the tile is missing, its paint is empty, or no pixel actually
		// changed.
		EaselBlockEntity.Tile tile = easel.tile(hit.cellX(), hit.cellY());
		if (tile == null || tile.paint().isEmpty()) return false;
		boolean changed = false;
		// Uses |= so all 4096 pixels are written while recording whether any write reported a
		// change.
		for (int i = 0; i < FACE_SIZE * FACE_SIZE; i++) changed |= tile.paint().setPixel(i, 0);
		if (!changed) return false;
		BlockState state = level.getBlockState(pos);
		// The banner design is rebuilt from the cleared tiles before the block entity is marked
		// dirty and synced.
		easel.syncBannerDesignFromTiles();
		easel.setChanged();
		// Flag 3 notifies neighbours and sends the update to clients.
		level.sendBlockUpdated(pos, state, state, 3);
		level.blockEntityChanged(pos);
		level.getChunkSource().blockChanged(pos);
		playCleanEffect(level, pos, SoundSource.BLOCKS, easelParticlePosition(level, pos, state, hit));
		return true;
	}

	private static boolean eraseContraption(ServerLevel level, Player player, Entity entity, BlockPos local, Direction face, int pixel) {
		if (!CreateContraptionPaintHelper.isContraptionEntity(entity)) return false;
		// Erasing requires an existing stored face for this entity, local position and side.
		if (contraptionFace(entity, local, face) == null) return false;
		if (!ContraptionPaintData.setFace(entity, local, face, emptyFace())) return false;
		// The blank face goes to players tracking the contraption entity.
		PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, new ContraptionPaintFacePayload(entity.getId(), local, face, emptyFace()));
		playCleanEffect(level, entity.blockPosition(), SoundSource.PLAYERS, contraptionParticlePosition(entity, local, face, pixel));
		return true;
	}

	private static boolean eraseEntity(ServerLevel level, Player player, Entity entity, Direction face, int panelId, int pixel) {
		// Faces are keyed by side and panel id, and an unpainted one returns false before any
		// write.
		if (EntityPaintData.copyFace(entity, face, panelId) == null) return false;
		if (!EntityPaintData.setFace(entity, face, panelId, emptyFace())) return false;
		PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, new EntityPaintFacePayload(entity.getId(), face, panelId, emptyFace()));
		playCleanEffect(level, entity.blockPosition(), SoundSource.PLAYERS, entityParticlePosition(entity, face, panelId, pixel));
		return true;
	}

	private static boolean eraseSable(ServerLevel level, Player player, Object subLevel, UUID subLevelId, BlockPos pos, Direction face, int pixel) {
		if (sableFace(subLevel, subLevelId, pos, face) == null) return false;
		// The write goes through the reflected method; failure leaves clients and effects
		// untouched.
		if (!setSableFace(subLevel, pos, face, emptyFace())) return false;
		SablePaintFacePayload payload = new SablePaintFacePayload(subLevelId, pos, face, emptyFace());
		// Unlike the other paths, the update is sent to every player in the level, not just to
		// trackers.
		for (ServerPlayer serverPlayer : level.players()) {
			PacketDistributor.sendToPlayer(serverPlayer, payload);
		}
		// Face centre at u = v = 0.5 with zero offset. When no world position comes back, the
		// sound falls back to the local pos.
		Vec3 center = SablePaintHelper.globalPosition(subLevel, SablePaintHelper.localFacePosition(subLevel, level, pos, face, 0.5F, 0.5F, 0.0F), 1.0F);
		playCleanEffect(level, center == null ? pos : BlockPos.containing(center), SoundSource.BLOCKS, sableParticlePosition(level, subLevel, pos, face, pixel));
		return true;
	}

	private static int[] contraptionFace(Entity entity, BlockPos local, Direction face) {
		// Linear scan of a copied map, matching entity id, local position and side. Returns null
		// when nothing matches.
		for (var entry : ContraptionPaintData.copyFaces(entity).entrySet()) {
			ContraptionPaintFaceKey key = entry.getKey();
			if (key.entityId() == entity.getId() && key.pos().equals(local) && key.face() == face) return entry.getValue();
		}
		return null;
	}

	private static int[] sableFace(Object subLevel, UUID subLevelId, BlockPos pos, Direction face) {
		// Same scan as contraptionFace, keyed by sub-level UUID instead of an entity id.
		for (var entry : SablePaintData.copyFaces(subLevel, subLevelId).entrySet()) {
			SablePaintFaceKey key = entry.getKey();
			if (key.subLevelId().equals(subLevelId) && key.pos().equals(pos) && key.face() == face) return entry.getValue();
		}
		return null;
	}

	private static Vec3 blockParticlePosition(ServerLevel level, BlockPos pos, BlockState state, Direction face, int pixel) {
		// Uses the first copycat surface for the face when there is one, otherwise a full-block
		// surface. The point sits 0.035 off the surface and is moved to world space by adding the
		// block coordinates.
		PaintSurface[] surfaces = CopycatPaintSurfaceHelper.surfacesForFace(state, face);
		PaintSurface surface = surfaces.length > 0 ? surfaces[0] : PaintSurface.of(level, pos, face, 1.0F);
		return surface.localPosition(particleU(pixel), particleV(pixel), 0.035F).add(pos.getX(), pos.getY(), pos.getZ());
	}

	private static Vec3 easelParticlePosition(ServerLevel level, BlockPos pos, BlockState state, EaselBlockEntity.Hit hit) {
		// A block that is no longer an easel puts the particles at the block centre.
		if (!(state.getBlock() instanceof EaselBlock)) return Vec3.atCenterOf(pos);
		PaintSurface surface = EaselPaintTargetHelper.surface(state, hit.cellX(), hit.cellY(), 0.035F);
		// The pixel index is rebuilt from the hit's x and y, so the particles land on the cleared
		// cell at the clicked spot.
		return surface.localPosition(particleU(FacePaint.index(hit.pixelX(), hit.pixelY())), particleV(FacePaint.index(hit.pixelX(), hit.pixelY())), 0.0F).add(pos.getX(), pos.getY(), pos.getZ());
	}

	private static Vec3 entityParticlePosition(Entity entity, Direction face, int panelId, int pixel) {
		float u = particleU(pixel);
		float v = particleV(pixel);
		EntityPaintSurface surface = EntityPaintSurface.of(entity, 1.0F);
		Vec3 position = new Vec3(entity.getX(), entity.getY(), entity.getZ());
		EntityPaintSurface.Panel panel = surface.panelById(face, panelId);
		// Uses the panel's own position when the panel id resolves, otherwise the whole entity
		// face.
		return panel == null ? surface.worldPosition(position, face, u, v, 0.035F) : surface.panelWorldPosition(position, panel, u, v, 0.035F);
	}

	private static Vec3 contraptionParticlePosition(Entity entity, BlockPos local, Direction face, int pixel) {
		Vec3 position = CreateContraptionPaintHelper.globalPosition(entity, local, face, particleU(pixel), particleV(pixel), 0.04F, 1.0F);
		// With no world position, the particles go half a block above the entity's origin.
		return position == null ? new Vec3(entity.getX(), entity.getY() + 0.5, entity.getZ()) : position;
	}

	private static Vec3 sableParticlePosition(ServerLevel level, Object subLevel, BlockPos pos, Direction face, int pixel) {
		Vec3 position = SablePaintHelper.globalPosition(subLevel, SablePaintHelper.localFacePosition(subLevel, level, pos, face, particleU(pixel), particleV(pixel), 0.04F), 1.0F);
		// With no world position, the point is computed as for a block at pos in this level.
		return position == null ? blockParticlePosition(level, pos, level.getBlockState(pos), face, pixel) : position;
	}

	private static void playCleanEffect(ServerLevel level, BlockPos pos, SoundSource source, Vec3 particle) {
		// The sound always plays; the five splash particles with 0.035 spread are sent only when a
		// position exists.
		level.playSound(null, pos, SoundEvents.SPONGE_ABSORB, source, 0.45F, 1.12F);
		if (particle != null) level.sendParticles(ParticleTypes.SPLASH, particle.x, particle.y, particle.z, 5, 0.035, 0.035, 0.035, 0.01);
	}

	private static boolean canReachBlock(Player player, BlockPos pos, double range) {
		// Compares squared distances to avoid a square root; for example, range 4.5 gives 6.5,
		// which is compared against 42.25.
		double maxDistance = range + 2.0;
		return player.getEyePosition(1.0F).distanceToSqr(Vec3.atCenterOf(pos)) <= maxDistance * maxDistance;
	}

	private static boolean canReachPaintEntity(Player player, Entity entity, double range) {
		// Measured from the player's position, not the eye, with 8 blocks of slack; for example,
		// range 3 allows a squared distance of 121.
		double maxDistance = range + 8.0;
		return player.distanceToSqr(entity) <= maxDistance * maxDistance;
	}

	private static boolean canReachSable(Player player, Object subLevel, BlockPos pos, Direction face, double range) {
		Vec3 center = SablePaintHelper.globalPosition(subLevel, SablePaintHelper.localFacePosition(subLevel, player.level(), pos, face, 0.5F, 0.5F, 0.0F), 1.0F);
		// A face with no world position counts as out of reach.
		if (center == null) return false;
		double maxDistance = range + 8.0;
		return player.getEyePosition(1.0F).distanceToSqr(center) <= maxDistance * maxDistance;
	}

	private static Vec3Pair ray(Player player, double range, float partialTick) {
		Vec3 eye = player.getEyePosition(partialTick);
		// The end point is eye + view direction * range.
		return new Vec3Pair(eye, eye.add(player.getViewVector(partialTick).scale(range)));
	}

	private static float particleU(int pixel) {
		// Horizontal centre of the pixel's column; for example, pixel 130 gives (2 + 0.5) / 64 =
		// 0.0390625.
		return ((pixel % FACE_SIZE) + 0.5F) / FACE_SIZE;
	}

	private static float particleV(int pixel) {
		// Vertical centre of the pixel's row; for example, pixel 130 gives (2 + 0.5) / 64 =
		// 0.0390625.
		return ((pixel / FACE_SIZE) + 0.5F) / FACE_SIZE;
	}

	private static int[] emptyFace() {
		// Returns a new array on each call, so the stored face and each payload get separate
		// arrays.
		return new int[FACE_SIZE * FACE_SIZE];
	}

	private static boolean setSableFace(Object subLevel, BlockPos pos, Direction face, int[] pixels) {
		// Static call with a null receiver. Any result other than Boolean true, and any access or
		// invocation exception, counts as failure.
		if (SABLE_SET_FACE == null) return false;
		try {
			Object result = SABLE_SET_FACE.invoke(null, subLevel, pos, face, pixels);
			return result instanceof Boolean && (Boolean)result;
		} catch (IllegalAccessException | InvocationTargetException ignored) {
			return false;
		}
	}

	// Resolved reflectively; null when the method is not available.
	private static Method findSableSetFace() {
		try {
			// The lookup needs the exact parameter types Object, BlockPos, Direction and int[];
			// setAccessible allows a non-public method to be called.
			Method method = SablePaintData.class.getDeclaredMethod("setFace", Object.class, BlockPos.class, Direction.class, int[].class);
			method.setAccessible(true);
			return method;
		} catch (NoSuchMethodException ignored) {
			return null;
		}
	}

	/**
	 * Start and end points of the view ray used for copycat hits.
	 */
	private record Vec3Pair(Vec3 start, Vec3 end) {}

	/**
	 * easel and easelHit are null for plain block targets; a non-null easelHit selects the easel
	 * branch.
	 */
	private record BlockTarget(Direction face, int pixel, EaselBlockEntity easel, EaselBlockEntity.Hit easelHit) {
		private static BlockTarget block(Direction face, int pixel) {
			return new BlockTarget(face, pixel, null, null);
		}

		private static BlockTarget easel(EaselBlockEntity easel, EaselBlockEntity.Hit hit) {
			// The face is set to NORTH and is not read on the easel branch; pixel holds the hit's
			// flat index.
			return new BlockTarget(Direction.NORTH, FacePaint.index(hit.pixelX(), hit.pixelY()), easel, hit);
		}
	}
}
