/*
 * Draws a two-pass outline (a dark, slightly wider box, then a light one) around the pixels that
 * the held brush or pigment item would paint, using the lines render type at the
 * after-translucent-blocks stage. render checks the hands first. With a brush it tries easel,
 * sable, contraption, custom-entity, chest and plain entity targets in that order, and the first
 * one that draws ends the frame. Otherwise it falls through to block faces, choosing between
 * custom copycat surfaces, copycat face picking and a plain PaintSurface. The easel, sable, chest
 * and custom-entity paths store their hit in static fields that are cleared at the start of each
 * such render, and the public getters expose these to other code. A per-class reflection cache
 * supplies an optional applyLocalTransforms hook for contraption entities.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenvedor.CanvasBlock;
import com.fenvedor.ChestPaintTargetHelper;
import com.fenvedor.CopycatPaintSurfaceHelper;
import com.fenvedor.CreateContraptionPaintHelper;
import com.fenvedor.DyeResolver;
import com.fenvedor.EaselBlock;
import com.fenvedor.EaselPaintTargetHelper;
import com.fenvedor.EntityPaintData;
import com.fenvedor.EntityPaintSurface;
import com.fenvedor.PaintBucketData;
import com.fenvedor.PaintSurface;
import com.fenvedor.PaintSurfaceCache;
import com.fenvedor.PaintbrushItem;
import com.fenvedor.PrimitivePaint;
import com.fenvedor.SablePaintHelper;
import com.fenvedor.VanillaGridBrush;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.Tags;

import org.joml.Matrix4f;

public final class PaintTargetHighlightRenderer {

	// Lift outlines slightly off the surface to avoid z-fighting.
	private static final float OFFSET = 0.00125F;
	/**
	 * UV distance by which the dark outer outline is widened around the light one; expanded clamps
	 * the result to the 0..1 range of the surface.
	 */
	private static final float OUTER_EXPAND = 0.0015F;

	/**
	 * One lookup result per entity class for a public applyLocalTransforms(PoseStack, float)
	 * method. Classes without that method cache Optional.empty, so getMethod is not retried every
	 * frame. ConcurrentHashMap.computeIfAbsent runs the lookup once per class.
	 */
	private static final Map<Class<?>, Optional<Method>> LOCAL_TRANSFORM_METHODS = new ConcurrentHashMap<>();

	/**
	 * Hit that the custom entity path drew in the latest after-translucent render, or null when
	 * that path did not draw. The three fields below work the same way for their own paths. The
	 * contraption and plain entity paths record nothing.
	 */
	private static EntityPaintSurface.Hit customEntityHit;
	private static SablePaintHelper.Hit sableHit;
	private static ChestPaintTargetHelper.Hit chestHit;
	private static EaselPaintTargetHelper.Hit easelHit;

	public static void render(RenderLevelStageEvent event) {
		// Other stages return before the reset below, so the hit fields keep their values through
		// the other stage events until the next after-translucent pass.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
		customEntityHit = null;
		sableHit = null;
		chestHit = null;
		easelHit = null;

		Minecraft minecraft = Minecraft.getInstance();
		LocalPlayer player = minecraft.player;
		if (minecraft.level == null || player == null || minecraft.hitResult == null) return;
		// Zero means no brush or pigment stack is in either hand, or a placement tool is held, so
		// nothing is previewed.
		int brushSize = brushSize(player);
		if (brushSize == 0) return;

		// A nonzero pigment on the main-hand stack selects primitive mode, which skips every
		// entity, easel and contraption path and previews only blocks. A pigment stack held only
		// in the off hand still gives brushSize 5, but it is not primitive here, so the brush
		// rules below apply.
		int pigment = PrimitivePaint.pigmentForStack(player.getMainHandItem());
		boolean primitive = pigment != 0;
		if (!primitive && !canUseBrushAsPaintbrush(player)) return;
		boolean shiftDown = player.isShiftKeyDown();

		// Order matters: each helper returns true only after it has drawn, and the first true ends
		// the frame. The chest check comes after the entity checks, and it also needs sneaking.
		if (!primitive) {
			if (renderEaselTarget(event, minecraft, player, brushSize)) return;
			if (renderSableTarget(event, minecraft, player, brushSize)) return;
			if (renderContraptionTarget(event, minecraft, player, brushSize)) return;
			if (renderCustomEntityTarget(event, minecraft, player, brushSize, shiftDown)) return;
			if (renderChestTarget(event, minecraft, player, brushSize)) return;
			// Fallback for a vanilla entity hit. Living paint targets always qualify, and any
			// other entity needs sneaking. render returns here even when renderEntityTarget draws
			// nothing, so no block outline is shown behind an entity.
			if (minecraft.hitResult instanceof EntityHitResult entityHitResult
					&& entityHitResult.getType() == HitResult.Type.ENTITY
					&& (player.isShiftKeyDown() || EntityPaintData.isLivingPaintTarget(entityHitResult.getEntity()))) {
				renderEntityTarget(event, minecraft, entityHitResult, brushSize);
				return;
			}
		}

		float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		Vec3 start = player.getEyePosition(partialTick);
		// Eye-to-reach segment used to search for custom block surfaces. It is also passed to the
		// copycat face choice.
		Vec3 end = start.add(player.getViewVector(partialTick).scale(player.blockInteractionRange()));
		BlockHitResult hit = minecraft.hitResult instanceof BlockHitResult blockHitResult
				&& blockHitResult.getType() == HitResult.Type.BLOCK ? blockHitResult : null;

		// Custom surfaces are searched only up to just past the vanilla block hit. A copycat hit
		// that lies slightly behind the vanilla hit can still win, but one farther behind it
		// cannot.
		double maxCustomDist = customSurfaceMaxDistanceSqr(start, end, hit);
		CopycatPaintSurfaceHelper.BlockSurfaceHit customHit = CopycatPaintSurfaceHelper.nearestSurfaceHit(
				minecraft.level, start, end, maxCustomDist);
		BlockPos pos;
		PaintSurface surface;
		int pixel;
		// A custom surface hit takes priority over the vanilla block hit. Both branches apply the
		// same gates: a preview check in primitive mode, and the shift requirement in brush mode.
		if (customHit != null) {
			pos = customHit.pos();
			BlockState state = minecraft.level.getBlockState(pos);
			if (primitive && !canPreviewPrimitiveBlock(minecraft.level, pos, state, pigment)) return;
			if (!primitive && PaintbrushItem.requiresShiftToPaint(state) && !player.isShiftKeyDown()) return;
			@SuppressWarnings("unused")
			Direction face = customHit.face();
			surface = customHit.surface();
			pixel = customHit.pixel();
		} else if (hit != null) {
			pos = hit.getBlockPos();
			BlockState state = minecraft.level.getBlockState(pos);
			if (primitive && !canPreviewPrimitiveBlock(minecraft.level, pos, state, pigment)) return;
			if (!primitive && PaintbrushItem.requiresShiftToPaint(state) && !player.isShiftKeyDown()) return;
			// Copycat-style blocks pick their own face surface. Any other block uses the face
			// given by storageFace.
			CopycatPaintSurfaceHelper.SurfaceHit copycatSurface = copycatSurfaceHit(state, pos, start, end, hit);
			if (copycatSurface != null) {
				@SuppressWarnings("unused")
				Direction face = copycatSurface.face();
				surface = copycatSurface.surface();
				pixel = copycatSurface.pixel();
			} else {
				// storageFace can map the clicked side to a different face, which is the face
				// whose surface is outlined.
				Direction face = PaintSurface.storageFace(minecraft.level, pos, hit.getDirection());
				surface = PaintSurface.of(minecraft.level, pos, face, partialTick);
				pixel = surface.pixelForHit(hit.getLocation(), pos);
			}
		} else {
			return;
		}
		// Pixels index a 64 by 64 grid row by row, so a valid index is 0..4095. Anything outside
		// that range means the hit missed the surface.
		if (pixel < 0 || pixel >= 4096) return;

		PaintSurface.PixelBounds bounds = surface.pixelBounds(pixel, brushSize);
		Vec3 camera = event.getCamera().getPosition();
		PoseStack poseStack = event.getPoseStack();
		MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
		VertexConsumer lines = buffers.getBuffer(RenderType.lines());

		// surface.localPosition returns coordinates relative to the block corner, so the pose is
		// moved to the block corner minus the camera position.
		poseStack.pushPose();
		poseStack.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);
		Matrix4f pose = poseStack.last().pose();
		// The dark, widened pass goes first and the light exact pass second. endBatch then flushes
		// the lines buffer at once, so the outline is drawn during this stage.
		emitOutline(pose, lines, surface, expanded(bounds, OUTER_EXPAND), 0.0f, 0.0f, 0.0f, 0.85f);
		emitOutline(pose, lines, surface, bounds, 1.0f, 1.0f, 1.0f, 0.95f);
		poseStack.popPose();
		buffers.endBatch(RenderType.lines());

	}

	/**
	 * Squared search limit: the full ray length, or the squared distance to the vanilla hit plus
	 * 0.25, whichever is smaller. Example: a vanilla hit 3 blocks away gives 9.25, which is about
	 * 3.04 blocks, so a surface can lie up to about 0.04 blocks behind that hit.
	 */
	private static double customSurfaceMaxDistanceSqr(Vec3 start, Vec3 end, BlockHitResult vanillaHit) {
		double maxDist = start.distanceToSqr(end);
		if (vanillaHit != null) {
			maxDist = Math.min(maxDist, start.distanceToSqr(vanillaHit.getLocation()) + 0.25);
		}
		return maxDist;
	}

	/**
	 * Takes the exact ray intersection with the block's primary surface, and the surface nearest
	 * the vanilla hit point as a fallback. The nearest surface replaces the ray hit only when
	 * shouldPreferNearestCopycatHit says so. It is also used directly when the ray misses, and
	 * then it may be null.
	 */
	private static CopycatPaintSurfaceHelper.SurfaceHit copycatSurfaceHit(BlockState state, BlockPos pos, Vec3 start, Vec3 end, BlockHitResult vanillaHit) {
		CopycatPaintSurfaceHelper.SurfaceHit rayHit = CopycatPaintSurfaceHelper.intersectPrimarySurface(
				state, pos, start, end);
		CopycatPaintSurfaceHelper.SurfaceHit surfaceHit = nearestCopycatSurfaceHit(state, pos, vanillaHit);
		if (rayHit == null) {
			return surfaceHit;
		}
		if (shouldPreferNearestCopycatHit(rayHit, surfaceHit, start, end, vanillaHit)) {
			return surfaceHit;
		}
		return rayHit;
	}

	private static boolean shouldPreferNearestCopycatHit(
			CopycatPaintSurfaceHelper.SurfaceHit rayHit,
			CopycatPaintSurfaceHelper.SurfaceHit surfaceHit,
			Vec3 start,
			Vec3 end,
			BlockHitResult vanillaHit) {
		// No choice is needed when no nearest hit exists or both hits name the same surface
		// object. vanillaHit is non-null here because render calls this only from its block-hit
		// branch.
		if (surfaceHit == null || surfaceHit.surface() == rayHit.surface()) {
			return false;
		}
		double rayFacing = facingScore(rayHit.surface(), start, end);
		double surfaceFacing = facingScore(surfaceHit.surface(), start, end);
		double rayLocationDist = rayHit.location().distanceToSqr(vanillaHit.getLocation());
		// A facing score below 0.28 means the ray grazes the surface (more than about 74 degrees
		// from its normal). Example: rayFacing 0.2, surfaceFacing 0.9 and a nearest distanceSqr of
		// 0.01 (below 0.02) switch to the nearest surface. The drift case needs the ray point to
		// be more than 0.03 blocks from the vanilla hit (0.0009 squared) while the nearest surface
		// is within 0.1 blocks.
		boolean rayWantsOtherFace = rayFacing < 0.28 && surfaceFacing > rayFacing + 0.06;
		boolean rayDriftedFromVanillaHit = rayLocationDist > 0.0009 && surfaceHit.distanceSqr() < 0.01;
		// && binds tighter than ||, so this is (wantsOtherFace and near) or (driftedFromVanillaHit
		// and facing at least as squarely).
		return rayWantsOtherFace && surfaceHit.distanceSqr() < 0.02
				|| rayDriftedFromVanillaHit && surfaceFacing >= rayFacing;
	}

	/**
	 * Absolute cosine between the view ray and the surface normal: 1 head-on, near 0 grazing.
	 * Because of the absolute value, front and back faces score the same.
	 */
	private static double facingScore(PaintSurface surface, Vec3 start, Vec3 end) {
		Vec3 toHit = end.subtract(start).normalize();
		return Math.abs(surfaceNormal(surface).dot(toHit));
	}

	/**
	 * Surfaces that report no explicit normal fall back to the axis direction of their face.
	 */
	private static Vec3 surfaceNormal(PaintSurface surface) {
		Vec3 normal = surface.normal();
		if (normal != null) {
			return normal.normalize();
		}
		Direction face = surface.face();
		return new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
	}

	/**
	 * Projects the vanilla hit point onto every cached surface of all six faces and measures how
	 * far the centre of the resulting pixel lies from the hit. Faces other than the clicked one
	 * get a 0.0001 penalty, so near-ties go to the clicked face. Among equal distances the first
	 * surface found is kept. The stored distanceSqr omits the penalty.
	 */
	private static CopycatPaintSurfaceHelper.SurfaceHit nearestCopycatSurfaceHit(BlockState state, BlockPos pos, BlockHitResult vanillaHit) {
		CopycatPaintSurfaceHelper.SurfaceHit bestHit = null;
		double bestDistSqr = Double.POSITIVE_INFINITY;
		Direction vanillaFace = vanillaHit.getDirection();
		Vec3 hitLocation = vanillaHit.getLocation();
		for (Direction face : Direction.values()) {
			for (PaintSurface surface : PaintSurfaceCache.surfacesForFace(state, face)) {
				int pixel = surface.pixelForHit(hitLocation, pos);
				if (pixel < 0 || pixel >= 4096) {
					continue;
				}
				int col = pixel % 64;
				int row = pixel / 64;
				// Pixel centre in UV. Example: pixel 130 gives col 2 and row 2, so u = v = 2.5 /
				// 64 = 0.0390625.
				float u = (float) ((col + 0.5) / 64.0);
				float v = (float) ((row + 0.5) / 64.0);
				Vec3 surfaceWorld = surface.localPosition(u, v, 0.0f).add(
						pos.getX(), pos.getY(), pos.getZ());
				double distSqr = surfaceWorld.distanceToSqr(hitLocation) + (face == vanillaFace ? 0.0 : 0.0001);
				if (!(distSqr >= bestDistSqr)) {
					bestDistSqr = distSqr;
					bestHit = new CopycatPaintSurfaceHelper.SurfaceHit(surface.face(), pixel, hitLocation,
							hitLocation.distanceToSqr(surfaceWorld), surface);
				}
			}
		}
		// Accepts the best surface only if its pixel centre lies within about 0.22 blocks (0.05
		// squared) of the hit; otherwise there is no copycat hit.
		if (bestDistSqr <= 0.05) {
			return bestHit;
		}
		return null;
	}

	/**
	 * Tries the living-entity model first. While sneaking it also tries box surfaces of non-living
	 * entities and keeps the nearer hit. Returns false when there is no hit, or when a block is in
	 * the way, so the later paths in render still run.
	 */
	private static boolean renderCustomEntityTarget(RenderLevelStageEvent event, Minecraft minecraft, Player player,
			int brushSize, boolean shiftDown) {
		float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		double reach = player.entityInteractionRange();
		EntityPaintSurface.Hit hit = LivingEntityPaintModel.findHit(player, reach, partialTick);
		if (shiftDown) {
			hit = nearest(hit, EntityPaintSurface.findHit(
					player, reach, partialTick, entity -> !EntityPaintData.isLivingPaintTarget(entity)));
		}
		if (hit == null || EntityPaintSurface.isBlockedByBlockHit(player, hit, reach, partialTick)) return false;

		Vec3 entityPos = interpolatedPosition(hit.entity(), partialTick);
		EntityPaintSurface surface = EntityPaintSurface.of(hit.entity(), partialTick);
		PaintSurface.PixelBounds bounds = surface.pixelBounds(hit.pixel(), brushSize);
		Vec3 camera = event.getCamera().getPosition();
		PoseStack poseStack = event.getPoseStack();
		MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
		VertexConsumer lines = buffers.getBuffer(RenderType.lines());
		poseStack.pushPose();
		// Entity outline points come back in world coordinates, so only the camera offset is
		// applied.
		poseStack.translate(-camera.x, -camera.y, -camera.z);
		Matrix4f pose = poseStack.last().pose();
		// Model panels draw their outer outline one brush size larger instead of using a UV
		// expansion.
		if (LivingEntityPaintModel.isModelPanel(hit.panelId())) {
			LivingEntityPaintModel.emitOutline(pose, lines, hit, brushSize + 1, 0.0f, 0.0f, 0.0f, 0.85f, partialTick);
			LivingEntityPaintModel.emitOutline(pose, lines, hit, brushSize, 1.0f, 1.0f, 1.0f, 0.95f, partialTick);
		} else {
			emitEntityOutline(pose, lines, surface, entityPos, hit.face(), hit.panelId(), expanded(bounds, OUTER_EXPAND), 0.0f, 0.0f, 0.0f, 0.85f);
			emitEntityOutline(pose, lines, surface, entityPos, hit.face(), hit.panelId(), bounds, 1.0f, 1.0f, 1.0f, 0.95f);
		}
		poseStack.popPose();
		buffers.endBatch(RenderType.lines());
		// Recorded only after drawing, so a non-null value always matches an outline drawn in this
		// frame.
		customEntityHit = hit;
		return true;
	}

	/**
	 * These getters return what the latest after-translucent render stored: the path's hit if it
	 * drew, otherwise null.
	 */
	public static EntityPaintSurface.Hit customEntityHit() {
		return customEntityHit;
	}

	public static SablePaintHelper.Hit sableHit() {
		return sableHit;
	}

	public static ChestPaintTargetHelper.Hit chestHit() {
		return chestHit;
	}

	public static EaselPaintTargetHelper.Hit easelHit() {
		return easelHit;
	}

	/**
	 * Outlines the easel pixel under the view within block reach. A vanilla block hit in front of
	 * it returns false, so the later paths can run.
	 */
	private static boolean renderEaselTarget(RenderLevelStageEvent event, Minecraft minecraft, Player player,
			int brushSize) {
		float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		double reach = player.blockInteractionRange();
		EaselPaintTargetHelper.Hit hit = EaselPaintTargetHelper.findHit(
				minecraft.level, player, reach, partialTick, true);
		if (hit == null || EaselPaintTargetHelper.isBlockedByVanillaHit(player, hit, reach, partialTick)) return false;

		PaintSurface.PixelBounds bounds = hit.surface().pixelBounds(hit.pixel(), brushSize);
		Vec3 camera = event.getCamera().getPosition();
		PoseStack poseStack = event.getPoseStack();
		MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
		VertexConsumer lines = buffers.getBuffer(RenderType.lines());
		poseStack.pushPose();
		// Easel surface positions are relative to the easel block, so the pose is moved to that
		// block's corner.
		poseStack.translate(hit.pos().getX() - camera.x, hit.pos().getY() - camera.y, hit.pos().getZ() - camera.z);
		Matrix4f pose = poseStack.last().pose();
		emitOutline(pose, lines, hit.surface(), expanded(bounds, OUTER_EXPAND), 0.0f, 0.0f, 0.0f, 0.85f);
		emitOutline(pose, lines, hit.surface(), bounds, 1.0f, 1.0f, 1.0f, 0.95f);
		poseStack.popPose();
		buffers.endBatch(RenderType.lines());
		easelHit = hit;
		return true;
	}

	/**
	 * Runs only while sneaking. The bounds come from the hit itself instead of from a surface
	 * pixel.
	 */
	private static boolean renderChestTarget(RenderLevelStageEvent event, Minecraft minecraft, Player player,
			int brushSize) {
		if (!player.isShiftKeyDown()) return false;
		float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		double reach = player.blockInteractionRange();
		ChestPaintTargetHelper.Hit hit = ChestPaintTargetHelper.findHit(
				minecraft.level, player, reach, partialTick);
		if (hit == null || ChestPaintTargetHelper.isBlockedByVanillaHit(player, hit, reach, partialTick)) return false;

		PaintSurface.PixelBounds bounds = hit.surfaceBounds(brushSize);
		Vec3 camera = event.getCamera().getPosition();
		PoseStack poseStack = event.getPoseStack();
		MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
		VertexConsumer lines = buffers.getBuffer(RenderType.lines());
		poseStack.pushPose();
		poseStack.translate(hit.pos().getX() - camera.x, hit.pos().getY() - camera.y, hit.pos().getZ() - camera.z);
		Matrix4f pose = poseStack.last().pose();
		emitOutline(pose, lines, hit.surface(), expanded(bounds, OUTER_EXPAND), 0.0f, 0.0f, 0.0f, 0.85f);
		emitOutline(pose, lines, hit.surface(), bounds, 1.0f, 1.0f, 1.0f, 0.95f);
		poseStack.popPose();
		buffers.endBatch(RenderType.lines());
		chestHit = hit;
		return true;
	}

	/**
	 * Non-paintable entities draw nothing. A hit on the living model is outlined through the
	 * model. Any other entity maps the vanilla hit point onto its box surface to find face, panel
	 * and pixel. Nothing is stored in the hit fields.
	 */
	private static void renderEntityTarget(RenderLevelStageEvent event, Minecraft minecraft, EntityHitResult hitResult,
			int brushSize) {
		Entity entity = hitResult.getEntity();
		if (!EntityPaintData.isPaintableEntity(entity)) {
			return;
		}
		float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		// The model lookup is limited to this one entity and to the player's entity reach.
		EntityPaintSurface.Hit modelHit = minecraft.player == null ? null : LivingEntityPaintModel.findHit(
				entity, minecraft.player, minecraft.player.entityInteractionRange(), partialTick);
		if (modelHit != null) {
			renderModelEntityTarget(event, minecraft, modelHit, brushSize, partialTick);
			return;
		}

		Vec3 entityPos = interpolatedPosition(entity, partialTick);
		EntityPaintSurface surface = EntityPaintSurface.of(entity, partialTick);
		EntityPaintSurface.PaintTarget target = surface.targetForWorldHit(entity, hitResult.getLocation(), partialTick);
		PaintSurface.PixelBounds bounds = surface.pixelBounds(target.pixel(), brushSize);
		Vec3 camera = event.getCamera().getPosition();
		PoseStack poseStack = event.getPoseStack();
		MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
		VertexConsumer lines = buffers.getBuffer(RenderType.lines());
		poseStack.pushPose();
		poseStack.translate(-camera.x, -camera.y, -camera.z);
		Matrix4f pose = poseStack.last().pose();
		emitEntityOutline(pose, lines, surface, entityPos, target.face(), target.panelId(), expanded(bounds, OUTER_EXPAND), 0.0f, 0.0f, 0.0f, 0.85f);
		emitEntityOutline(pose, lines, surface, entityPos, target.face(), target.panelId(), bounds, 1.0f, 1.0f, 1.0f, 0.95f);
		poseStack.popPose();
		buffers.endBatch(RenderType.lines());
	}

	/**
	 * Returns whichever hit is not null, or the closer one. On equal distances the first argument,
	 * the living-model hit, wins.
	 */
	private static EntityPaintSurface.Hit nearest(EntityPaintSurface.Hit a, EntityPaintSurface.Hit b) {
		if (a == null) return b;
		if (b == null) return a;
		return a.distanceSqr() <= b.distanceSqr() ? a : b;
	}

	private static void renderModelEntityTarget(RenderLevelStageEvent event, Minecraft minecraft,
			EntityPaintSurface.Hit hit, int brushSize, float partialTick) {
		Vec3 camera = event.getCamera().getPosition();
		PoseStack poseStack = event.getPoseStack();
		MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
		VertexConsumer lines = buffers.getBuffer(RenderType.lines());
		poseStack.pushPose();
		poseStack.translate(-camera.x, -camera.y, -camera.z);
		Matrix4f pose = poseStack.last().pose();
		LivingEntityPaintModel.emitOutline(pose, lines, hit, brushSize + 1, 0.0f, 0.0f, 0.0f, 0.85f, partialTick);
		LivingEntityPaintModel.emitOutline(pose, lines, hit, brushSize, 1.0f, 1.0f, 1.0f, 0.95f, partialTick);
		poseStack.popPose();
		buffers.endBatch(RenderType.lines());
	}

	/**
	 * Contraption blocks need sneaking unless isAeronauticsContraptionEntity accepts the entity.
	 * Bounds come from clampBrushBounds because no PaintSurface is available. Returns true once
	 * the checks pass, even if nothing ends up drawn, so no later path runs; the hit is not
	 * stored.
	 */
	private static boolean renderContraptionTarget(RenderLevelStageEvent event, Minecraft minecraft, Player player,
			int brushSize) {
		float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		double reach = player.blockInteractionRange();
		CreateContraptionPaintHelper.Hit hit = CreateContraptionPaintHelper.findHit(player, reach, partialTick);
		if (hit == null || CreateContraptionPaintHelper.isBlockedByVanillaHit(player, hit, reach, partialTick)) {
			return false;
		}
		if (!player.isShiftKeyDown() && !CreateContraptionPaintHelper.isAeronauticsContraptionEntity(hit.entity())) {
			return false;
		}
		PaintSurface.PixelBounds bounds = clampBrushBounds(hit.pixel(), brushSize);
		Vec3 camera = event.getCamera().getPosition();
		PoseStack poseStack = event.getPoseStack();
		MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
		VertexConsumer lines = buffers.getBuffer(RenderType.lines());
		// Entities that expose applyLocalTransforms are drawn in contraption-local space under
		// their own transform. All others have every outline corner converted to world space.
		Optional<Method> localTransform = localTransform(hit.entity());
		poseStack.pushPose();
		if (localTransform.isPresent()) {
			Vec3 entityPos = interpolatedPosition(hit.entity(), partialTick);
			poseStack.translate(entityPos.x - camera.x, entityPos.y - camera.y, entityPos.z - camera.z);
			// If the reflective call fails, nothing is drawn, but popPose below still restores the
			// stack.
			if (applyLocalTransform(hit.entity(), localTransform.get(), poseStack, partialTick)) {
				Matrix4f pose = poseStack.last().pose();
				emitContraptionOutlineLocal(pose, lines, hit, expanded(bounds, OUTER_EXPAND), 0.0f, 0.0f, 0.0f, 0.85f);
				emitContraptionOutlineLocal(pose, lines, hit, bounds, 1.0f, 1.0f, 1.0f, 0.95f);
			}
		} else {
			poseStack.translate(-camera.x, -camera.y, -camera.z);
			Matrix4f pose = poseStack.last().pose();
			emitContraptionOutline(pose, lines, hit, expanded(bounds, OUTER_EXPAND), 0.0f, 0.0f, 0.0f, 0.85f, partialTick);
			emitContraptionOutline(pose, lines, hit, bounds, 1.0f, 1.0f, 1.0f, 0.95f, partialTick);
		}
		poseStack.popPose();
		buffers.endBatch(RenderType.lines());
		return true;
	}

	/**
	 * Sub-level blocks pick among possibly several surfaces on the hit face, then convert every
	 * corner to world space for the current partial tick.
	 */
	private static boolean renderSableTarget(RenderLevelStageEvent event, Minecraft minecraft, Player player,
			int brushSize) {
		float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		double reach = player.blockInteractionRange();
		SablePaintHelper.Hit hit = SablePaintHelper.findHit(player, reach, partialTick);
		if (hit == null || SablePaintHelper.isBlockedByVanillaHit(player, hit, reach, partialTick)) {
			return false;
		}
		PaintSurface surface = sablePaintSurface(minecraft, player, hit, partialTick);
		PaintSurface.PixelBounds bounds = surface.pixelBounds(hit.pixel(), brushSize);
		Vec3 camera = event.getCamera().getPosition();
		PoseStack poseStack = event.getPoseStack();
		MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
		VertexConsumer lines = buffers.getBuffer(RenderType.lines());
		poseStack.pushPose();
		poseStack.translate(-camera.x, -camera.y, -camera.z);
		Matrix4f pose = poseStack.last().pose();
		emitSableOutline(pose, lines, hit, surface, expanded(bounds, OUTER_EXPAND), 0.0f, 0.0f, 0.0f, 0.85f, partialTick);
		emitSableOutline(pose, lines, hit, surface, bounds, 1.0f, 1.0f, 1.0f, 0.95f, partialTick);
		poseStack.popPose();
		buffers.endBatch(RenderType.lines());
		// Stored only after drawing, so a non-null value matches a drawn outline.
		sableHit = hit;
		return true;
	}

	/**
	 * A placement tool in either hand turns the preview off. Otherwise the main hand decides and
	 * the off hand is consulted only when the main hand gives 0.
	 */
	private static int brushSize(Player player) {
		if (hasPlacementToolInEitherHand(player)) {
			return 0;
		}
		int mainHand = brushSize(player.getMainHandItem());
		return mainHand != 0 ? mainHand : brushSize(player.getOffhandItem());
	}

	private static int brushSize(ItemStack stack) {
		// Pigment stacks always preview a fixed 5-pixel brush. The vanilla brush uses the size
		// selected on the client, and any other item gives 0.
		if (PrimitivePaint.pigmentForStack(stack) != 0) return 5;
		return stack.is(Items.BRUSH) ? FenveDorClient.currentBrushSize() : 0;
	}

	/**
	 * Brush in the main hand: any item in the off hand is enough. Brush in the off hand: the main
	 * hand must hold a paint source or a plain water bucket. Empty other hand: the brush must
	 * already carry a stored colour.
	 */
	private static boolean canUseBrushAsPaintbrush(Player player) {
		InteractionHand brushHand = brushHand(player);
		if (brushHand == null) return false;
		InteractionHand otherHand = brushHand == InteractionHand.MAIN_HAND
				? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
		ItemStack other = player.getItemInHand(otherHand);
		if (!other.isEmpty()) {
			if (brushHand == InteractionHand.MAIN_HAND) return true;
			return isPaintSource(other) || isPlainWaterBucket(other);
		}
		return PaintbrushItem.storedColor(player.getItemInHand(brushHand)) != null;
	}

	private static boolean isPaintSource(ItemStack stack) {
		// A paint source is either a bucket with stored paint colour data or a stack that
		// DyeResolver maps to a dye.
		return PaintBucketData.argb(stack) != null || DyeResolver.resolve(stack) != null;
	}

	private static boolean isPlainWaterBucket(ItemStack stack) {
		// A water bucket counts as plain only when it carries no paint colour data.
		return stack.is(Items.WATER_BUCKET) && PaintBucketData.argb(stack) == null;
	}

	/**
	 * Returns the hand holding the brush, preferring the main hand. Returns null when a placement
	 * tool is held, or when an off-hand brush is blocked by the main-hand item.
	 */
	private static InteractionHand brushHand(Player player) {
		if (hasPlacementToolInEitherHand(player)) {
			return null;
		}
		if (offhandBrushHasBlockingMainHand(player)) {
			return null;
		}
		if (player.getMainHandItem().is(Items.BRUSH)) return InteractionHand.MAIN_HAND;
		if (player.getOffhandItem().is(Items.BRUSH)) return InteractionHand.OFF_HAND;
		return null;
	}

	/**
	 * Primitive pigments never preview on air, blocks with fluid, canvases, easels or glass. Glass
	 * is checked both by tag and by "glass" or "pane" in the registry path. Pigment 1 goes through
	 * canPreviewCharcoalSurface. Other pigments accept sign-like and custom-surface blocks, and
	 * otherwise need a motion-blocking block with a non-empty collision shape.
	 */
	private static boolean canPreviewPrimitiveBlock(Level level, BlockPos pos, BlockState state, int pigment) {
		if (state.isAir() || !state.getFluidState().isEmpty() || state.getBlock() instanceof CanvasBlock
				|| state.getBlock() instanceof EaselBlock) return false;
		if (state.is(Tags.Blocks.GLASS_BLOCKS) || state.is(Tags.Blocks.GLASS_PANES)) {
			return false;
		}
		String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
		if (path.contains("glass") || path.contains("pane")) {
			return false;
		}
		if (pigment == 1) {
			return canPreviewCharcoalSurface(level, pos, state);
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
	 * Any block entity rules the block out. Stairs and slabs are always accepted, and anything
	 * else needs a full-cube collision shape.
	 */
	private static boolean canPreviewCharcoalSurface(Level level, BlockPos pos, BlockState state) {
		if (level.getBlockEntity(pos) != null) {
			return false;
		}
		if (state.getBlock() instanceof StairBlock || state.getBlock() instanceof SlabBlock) {
			return true;
		}
		return state.blocksMotion() && state.isCollisionShapeFullBlock(level, pos);
	}

	/**
	 * Widens each side by the given amount but clamps to 0..1. At a surface edge, the dark outline
	 * therefore lies on the light one on that side.
	 */
	private static PaintSurface.PixelBounds expanded(PaintSurface.PixelBounds bounds, float amount) {
		return new PaintSurface.PixelBounds(
				Math.max(0.0f, bounds.u0() - amount),
				Math.max(0.0f, bounds.v0() - amount),
				Math.min(1.0f, bounds.u1() + amount),
				Math.min(1.0f, bounds.v1() + amount)
		);
	}

	/**
	 * Builds a square of pixels around the hit pixel, then lets VanillaGridBrush snap each edge.
	 * Example: pixel 130 with size 5 gives centre (2,2) and half 2, so x and y run 0..4 before
	 * snapping and the UV box runs 0 to 5 / 64 = 0.078125. Sizes 0 and 1 both give a single pixel.
	 */
	private static PaintSurface.PixelBounds clampBrushBounds(int pixel, int brushSize) {
		// Clamping keeps the centre column and row inside the 64 by 64 grid even for an
		// out-of-range pixel.
		pixel = Mth.clamp(pixel, 0, 4095);
		int cx = pixel % 64;
		int cy = pixel / 64;
		int half = Math.max(1, brushSize) / 2;
		int x0 = Math.max(0, cx - half);
		int y0 = Math.max(0, cy - half);
		int x1 = Math.min(63, cx + half);
		int y1 = Math.min(63, cy + half);
		x0 = VanillaGridBrush.snapMinX(pixel, brushSize, x0);
		y0 = VanillaGridBrush.snapMinY(pixel, brushSize, y0);
		x1 = VanillaGridBrush.snapMaxX(pixel, brushSize, x1);
		y1 = VanillaGridBrush.snapMaxY(pixel, brushSize, y1);
		float cell = 0.015625f;
		// The max edges add one cell so the box covers the whole last pixel; a cell is 1/64.
		return new PaintSurface.PixelBounds(x0 * cell, y0 * cell, (x1 + 1) * cell, (y1 + 1) * cell);
	}

	/**
	 * Emits the four sides as separate vertex pairs, going around u0,v0 then u1,v0 then u1,v1 then
	 * u0,v1, because the lines render type reads its vertices in pairs.
	 */
	private static void emitOutline(Matrix4f pose, VertexConsumer lines, PaintSurface surface,
			PaintSurface.PixelBounds bounds, float red, float green, float blue, float alpha) {
		emitLine(pose, lines, surface, bounds.u0(), bounds.v0(), bounds.u1(), bounds.v0(), red, green, blue, alpha);
		emitLine(pose, lines, surface, bounds.u1(), bounds.v0(), bounds.u1(), bounds.v1(), red, green, blue, alpha);
		emitLine(pose, lines, surface, bounds.u1(), bounds.v1(), bounds.u0(), bounds.v1(), red, green, blue, alpha);
		emitLine(pose, lines, surface, bounds.u0(), bounds.v1(), bounds.u0(), bounds.v0(), red, green, blue, alpha);
	}

	/**
	 * Faces split into panels are outlined per panel. Faces without panels use the whole-face
	 * mapping.
	 */
	private static void emitEntityOutline(Matrix4f pose, VertexConsumer lines, EntityPaintSurface surface, Vec3 entityPos,
			Direction face, int panelId, PaintSurface.PixelBounds bounds, float red, float green, float blue, float alpha) {
		if (surface.panelCount(face) > 0) {
			emitEntityPanelOutline(pose, lines, surface, entityPos, face, panelId, bounds, red, green, blue, alpha);
			return;
		}
		emitEntityLine(pose, lines, surface, entityPos, face, bounds.u0(), bounds.v0(), bounds.u1(), bounds.v0(), red, green, blue, alpha);
		emitEntityLine(pose, lines, surface, entityPos, face, bounds.u1(), bounds.v0(), bounds.u1(), bounds.v1(), red, green, blue, alpha);
		emitEntityLine(pose, lines, surface, entityPos, face, bounds.u1(), bounds.v1(), bounds.u0(), bounds.v1(), red, green, blue, alpha);
		emitEntityLine(pose, lines, surface, entityPos, face, bounds.u0(), bounds.v1(), bounds.u0(), bounds.v0(), red, green, blue, alpha);
	}

	/**
	 * Clips the brush box to the panel's UV rectangle. An unknown panel id or an empty overlap
	 * draws nothing.
	 */
	private static void emitEntityPanelOutline(Matrix4f pose, VertexConsumer lines, EntityPaintSurface surface, Vec3 entityPos,
			Direction face, int panelId, PaintSurface.PixelBounds bounds, float red, float green, float blue, float alpha) {
		EntityPaintSurface.Panel panel = surface.panelById(face, panelId);
		if (panel == null) return;
		float u0 = Math.max(bounds.u0(), panel.u0());
		float v0 = Math.max(bounds.v0(), panel.v0());
		float u1 = Math.min(bounds.u1(), panel.u1());
		float v1 = Math.min(bounds.v1(), panel.v1());
		if (u0 >= u1 || v0 >= v1) {
			return;
		}
		emitEntityPanelLine(pose, lines, surface, entityPos, panel, u0, v0, u1, v0, red, green, blue, alpha);
		emitEntityPanelLine(pose, lines, surface, entityPos, panel, u1, v0, u1, v1, red, green, blue, alpha);
		emitEntityPanelLine(pose, lines, surface, entityPos, panel, u1, v1, u0, v1, red, green, blue, alpha);
		emitEntityPanelLine(pose, lines, surface, entityPos, panel, u0, v1, u0, v0, red, green, blue, alpha);
	}

	/**
	 * Each corner is converted to world space through the contraption entity for the current
	 * partial tick.
	 */
	private static void emitContraptionOutline(Matrix4f pose, VertexConsumer lines, CreateContraptionPaintHelper.Hit hit,
			PaintSurface.PixelBounds bounds, float red, float green, float blue, float alpha, float partialTick) {
		emitContraptionLine(pose, lines, hit, bounds.u0(), bounds.v0(), bounds.u1(), bounds.v0(), red, green, blue, alpha, partialTick);
		emitContraptionLine(pose, lines, hit, bounds.u1(), bounds.v0(), bounds.u1(), bounds.v1(), red, green, blue, alpha, partialTick);
		emitContraptionLine(pose, lines, hit, bounds.u1(), bounds.v1(), bounds.u0(), bounds.v1(), red, green, blue, alpha, partialTick);
		emitContraptionLine(pose, lines, hit, bounds.u0(), bounds.v1(), bounds.u0(), bounds.v0(), red, green, blue, alpha, partialTick);
	}

	/**
	 * The pose already carries the entity's own transform, so corners stay in contraption-local
	 * coordinates.
	 */
	private static void emitContraptionOutlineLocal(Matrix4f pose, VertexConsumer lines, CreateContraptionPaintHelper.Hit hit,
			PaintSurface.PixelBounds bounds, float red, float green, float blue, float alpha) {
		emitContraptionLineLocal(pose, lines, hit, bounds.u0(), bounds.v0(), bounds.u1(), bounds.v0(), red, green, blue, alpha);
		emitContraptionLineLocal(pose, lines, hit, bounds.u1(), bounds.v0(), bounds.u1(), bounds.v1(), red, green, blue, alpha);
		emitContraptionLineLocal(pose, lines, hit, bounds.u1(), bounds.v1(), bounds.u0(), bounds.v1(), red, green, blue, alpha);
		emitContraptionLineLocal(pose, lines, hit, bounds.u0(), bounds.v1(), bounds.u0(), bounds.v0(), red, green, blue, alpha);
	}

	private static void emitSableOutline(Matrix4f pose, VertexConsumer lines, SablePaintHelper.Hit hit,
			PaintSurface surface, PaintSurface.PixelBounds bounds, float red, float green, float blue, float alpha, float partialTick) {
		emitSableLine(pose, lines, hit, surface, bounds.u0(), bounds.v0(), bounds.u1(), bounds.v0(), red, green, blue, alpha, partialTick);
		emitSableLine(pose, lines, hit, surface, bounds.u1(), bounds.v0(), bounds.u1(), bounds.v1(), red, green, blue, alpha, partialTick);
		emitSableLine(pose, lines, hit, surface, bounds.u1(), bounds.v1(), bounds.u0(), bounds.v1(), red, green, blue, alpha, partialTick);
		emitSableLine(pose, lines, hit, surface, bounds.u0(), bounds.v1(), bounds.u0(), bounds.v0(), red, green, blue, alpha, partialTick);
	}

	/**
	 * Both ends are lifted by OFFSET along the surface. The vertex normal is the line's own
	 * direction, which is what the lines render type expects, not the surface normal.
	 */
	private static void emitLine(Matrix4f pose, VertexConsumer lines, PaintSurface surface,
			float u0, float v0, float u1, float v1, float red, float green, float blue, float alpha) {
		Vec3 start = surface.localPosition(u0, v0, OFFSET);
		Vec3 end = surface.localPosition(u1, v1, OFFSET);
		Vec3 normal = end.subtract(start).normalize();
		lines.addVertex(pose, (float) start.x, (float) start.y, (float) start.z).setColor(red, green, blue, alpha)
				.setNormal((float) normal.x, (float) normal.y, (float) normal.z);
		lines.addVertex(pose, (float) end.x, (float) end.y, (float) end.z).setColor(red, green, blue, alpha)
				.setNormal((float) normal.x, (float) normal.y, (float) normal.z);
	}

	private static void emitEntityLine(Matrix4f pose, VertexConsumer lines, EntityPaintSurface surface, Vec3 entityPos,
			Direction face, float u0, float v0, float u1, float v1, float red, float green, float blue, float alpha) {
		Vec3 start = surface.worldPosition(entityPos, face, u0, v0, OFFSET);
		Vec3 end = surface.worldPosition(entityPos, face, u1, v1, OFFSET);
		Vec3 normal = end.subtract(start).normalize();
		lines.addVertex(pose, (float) start.x, (float) start.y, (float) start.z).setColor(red, green, blue, alpha)
				.setNormal((float) normal.x, (float) normal.y, (float) normal.z);
		lines.addVertex(pose, (float) end.x, (float) end.y, (float) end.z).setColor(red, green, blue, alpha)
				.setNormal((float) normal.x, (float) normal.y, (float) normal.z);
	}

	private static void emitEntityPanelLine(Matrix4f pose, VertexConsumer lines, EntityPaintSurface surface, Vec3 entityPos,
			EntityPaintSurface.Panel panel, float u0, float v0, float u1, float v1, float red, float green, float blue, float alpha) {
		Vec3 start = surface.panelWorldPosition(entityPos, panel, u0, v0, OFFSET);
		Vec3 end = surface.panelWorldPosition(entityPos, panel, u1, v1, OFFSET);
		Vec3 normal = end.subtract(start).normalize();
		lines.addVertex(pose, (float) start.x, (float) start.y, (float) start.z).setColor(red, green, blue, alpha)
				.setNormal((float) normal.x, (float) normal.y, (float) normal.z);
		lines.addVertex(pose, (float) end.x, (float) end.y, (float) end.z).setColor(red, green, blue, alpha)
				.setNormal((float) normal.x, (float) normal.y, (float) normal.z);
	}

	/**
	 * Each side converts its own two corners. A corner that cannot be placed in the world drops
	 * only that side.
	 */
	private static void emitContraptionLine(Matrix4f pose, VertexConsumer lines, CreateContraptionPaintHelper.Hit hit,
			float u0, float v0, float u1, float v1, float red, float green, float blue, float alpha, float partialTick) {
		Vec3 start = CreateContraptionPaintHelper.globalPosition(hit.entity(), hit.localPos(), hit.face(), u0, v0, OFFSET, partialTick);
		Vec3 end = CreateContraptionPaintHelper.globalPosition(hit.entity(), hit.localPos(), hit.face(), u1, v1, OFFSET, partialTick);
		if (start == null || end == null) return;
		Vec3 normal = end.subtract(start).normalize();
		lines.addVertex(pose, (float) start.x, (float) start.y, (float) start.z).setColor(red, green, blue, alpha)
				.setNormal((float) normal.x, (float) normal.y, (float) normal.z);
		lines.addVertex(pose, (float) end.x, (float) end.y, (float) end.z).setColor(red, green, blue, alpha)
				.setNormal((float) normal.x, (float) normal.y, (float) normal.z);
	}

	private static void emitContraptionLineLocal(Matrix4f pose, VertexConsumer lines, CreateContraptionPaintHelper.Hit hit,
			float u0, float v0, float u1, float v1, float red, float green, float blue, float alpha) {
		Vec3 start = CreateContraptionPaintHelper.localFacePosition(hit.entity(), hit.localPos(), hit.face(), u0, v0, OFFSET);
		Vec3 end = CreateContraptionPaintHelper.localFacePosition(hit.entity(), hit.localPos(), hit.face(), u1, v1, OFFSET);
		Vec3 normal = end.subtract(start).normalize();
		lines.addVertex(pose, (float) start.x, (float) start.y, (float) start.z).setColor(red, green, blue, alpha)
				.setNormal((float) normal.x, (float) normal.y, (float) normal.z);
		lines.addVertex(pose, (float) end.x, (float) end.y, (float) end.z).setColor(red, green, blue, alpha)
				.setNormal((float) normal.x, (float) normal.y, (float) normal.z);
	}

	/**
	 * Corners are first placed in sub-level block coordinates, then moved to world space. A side
	 * with a corner that cannot be mapped is skipped.
	 */
	private static void emitSableLine(Matrix4f pose, VertexConsumer lines, SablePaintHelper.Hit hit,
			PaintSurface surface, float u0, float v0, float u1, float v1, float red, float green, float blue, float alpha, float partialTick) {
		Vec3 localStart = sableSurfacePosition(hit, surface, u0, v0, OFFSET);
		Vec3 localEnd = sableSurfacePosition(hit, surface, u1, v1, OFFSET);
		Vec3 start = SablePaintHelper.globalPosition(hit.subLevel(), localStart, partialTick);
		Vec3 end = SablePaintHelper.globalPosition(hit.subLevel(), localEnd, partialTick);
		if (start == null || end == null) return;
		Vec3 normal = end.subtract(start).normalize();
		lines.addVertex(pose, (float) start.x, (float) start.y, (float) start.z).setColor(red, green, blue, alpha)
				.setNormal((float) normal.x, (float) normal.y, (float) normal.z);
		lines.addVertex(pose, (float) end.x, (float) end.y, (float) end.z).setColor(red, green, blue, alpha)
				.setNormal((float) normal.x, (float) normal.y, (float) normal.z);
	}

	/**
	 * No listed surfaces: falls back to the single paintSurface result. One surface: uses it.
	 * Several surfaces: picks the one whose hit-pixel centre, in world space, lies closest to the
	 * view segment. Surfaces that cannot be mapped to the world are skipped, and if all are
	 * skipped the first one is used.
	 */
	private static PaintSurface sablePaintSurface(Minecraft minecraft, Player player, SablePaintHelper.Hit hit,
			float partialTick) {
		PaintSurface[] surfaces = SablePaintHelper.paintSurfaces(hit.subLevel(), minecraft.level, hit.pos(), hit.face());
		if (surfaces.length == 0) {
			return SablePaintHelper.paintSurface(hit.subLevel(), minecraft.level, hit.pos(), hit.face());
		}
		if (surfaces.length == 1) {
			return surfaces[0];
		}
		Vec3 eye = player.getEyePosition(partialTick);
		Vec3 end = eye.add(player.getViewVector(partialTick).scale(player.blockInteractionRange()));
		PaintSurface best = surfaces[0];
		double bestDist = Double.MAX_VALUE;
		for (PaintSurface surface : surfaces) {
			PaintSurface.PixelBounds bounds = surface.pixelBounds(hit.pixel());
			float u = (bounds.u0() + bounds.u1()) * 0.5f;
			float v = (bounds.v0() + bounds.v1()) * 0.5f;
			Vec3 sublevel = sableSurfacePosition(hit, surface, u, v, 0.0f);
			Vec3 world = SablePaintHelper.globalPosition(hit.subLevel(), sublevel, partialTick);
			if (world == null) {
				continue;
			}
			double dist = distanceToSegmentSqr(world, eye, end);
			if (dist < bestDist) {
				bestDist = dist;
				best = surface;
			}
		}
		return best;
	}

	/**
	 * Surface-local point shifted by the hit block's position, giving sub-level coordinates that
	 * globalPosition can convert.
	 */
	private static Vec3 sableSurfacePosition(SablePaintHelper.Hit hit, PaintSurface surface, float u, float v, float offset) {
		return surface.localPosition(u, v, offset).add(hit.pos().getX(), hit.pos().getY(), hit.pos().getZ());
	}

	/**
	 * Squared distance from a point to the nearest point of a segment, with the projection clamped
	 * to the segment's ends. Example: a segment from the origin to (10,0,0) and the point (12,1,0)
	 * give t = 1.2, clamped to 1, so the result is 4 + 1 = 5. A segment of near-zero length falls
	 * back to the distance from the start point.
	 */
	private static double distanceToSegmentSqr(Vec3 point, Vec3 start, Vec3 end) {
		Vec3 segment = end.subtract(start);
		double lengthSqr = segment.lengthSqr();
		if (lengthSqr < 1.0e-9) {
			return point.distanceToSqr(start);
		}
		double t = Mth.clamp(point.subtract(start).dot(segment) / lengthSqr, 0.0, 1.0);
		return point.distanceToSqr(start.add(segment.scale(t)));
	}

	private static Vec3 localFacePosition(BlockPos pos, Direction face, float u, float v, float offset) {
		double x = pos.getX();
		double y = pos.getY();
		double z = pos.getZ();
		Vec3 position = switch (face) {
			case UP -> new Vec3(x + u, y + 1.0, z + v);
			case DOWN -> new Vec3(x + u, y, z + v);
			case SOUTH -> new Vec3(x + u, y + v, z + 1.0);
			case NORTH -> new Vec3(x + u, y + v, z);
			case EAST -> new Vec3(x + 1.0, y + v, z + u);
			case WEST -> new Vec3(x, y + v, z + u);
		};
		return position.add(face.getStepX() * offset, face.getStepY() * offset, face.getStepZ() * offset);
	}

	/**
	 * Looks up the method once per entity class and reuses the cached Optional afterwards.
	 */
	private static Optional<Method> localTransform(Entity entity) {
		return LOCAL_TRANSFORM_METHODS.computeIfAbsent(entity.getClass(), PaintTargetHighlightRenderer::findLocalTransform);
	}

	/**
	 * getMethod finds only public methods, inherited ones included, with exactly a PoseStack and a
	 * float parameter.
	 */
	private static Optional<Method> findLocalTransform(Class<?> type) {
		try {
			return Optional.of(type.getMethod("applyLocalTransforms", PoseStack.class, float.class));
		} catch (NoSuchMethodException ignored) {
			return Optional.empty();
		}
	}

	/**
	 * The invoked method changes the given pose stack in place. A failed call reports false, so
	 * the caller skips drawing instead of using a wrong transform.
	 */
	private static boolean applyLocalTransform(Entity entity, Method method, PoseStack poseStack, float partialTick) {
		try {
			method.invoke(entity, poseStack, partialTick);
			return true;
		} catch (IllegalAccessException | InvocationTargetException ignored) {
			return false;
		}
	}

	private static Vec3 interpolatedPosition(Entity entity, float partialTick) {
		// Position interpolated between the entity's previous and current tick, so the outline
		// follows the entity smoothly between ticks.
		return entity.getPosition(partialTick);
	}

	private PaintTargetHighlightRenderer() {
	}

	/**
	 * An off-hand brush is blocked when the main hand holds a placement-tool paint source, or any
	 * item that is neither a paint source nor a plain water bucket. An empty main hand never
	 * blocks.
	 */
	private static boolean offhandBrushHasBlockingMainHand(Player player) {
		if (!player.getOffhandItem().is(Items.BRUSH)) return false;
		ItemStack main = player.getMainHandItem();
		if (main.isEmpty()) return false;
		if (DyeResolver.fenveDor$isPlacementToolPaintSource(main)) return true;
		return !isPlainWaterBucket(main) && !isPaintSource(main);
	}

	/**
	 * A null player counts as holding no placement tool. Either hand holding a placement-tool
	 * paint source is enough to return true.
	 */
	private static boolean hasPlacementToolInEitherHand(Player player) {
		if (player == null) return false;
		if (DyeResolver.fenveDor$isPlacementToolPaintSource(player.getMainHandItem())) {
			return true;
		}
		return DyeResolver.fenveDor$isPlacementToolPaintSource(player.getOffhandItem());
	}
}
