/*
 * Builds the paintable faces of a set of non-cubic block shapes as quads in block-local
 * coordinates, and casts an eye-to-target segment against them to find the nearest face and its
 * pixel. nearestSurfaceHit scans the block positions around the segment and keeps those that
 * usesOnlyCustomSurfaces accepts. For each one it asks intersectPrimarySurface, which gets the
 * faces from surfacesFor and tests each with intersect and uv. surfacesFor picks one builder per
 * block kind; builders place boxes or quads given in sixteenths, turn them about the block centre
 * by yaw, X rotation or an upside-down flip, and tag each quad with the Direction nearest its
 * normal. compatDyeTexture separately picks the texture drawn on a face. The only fields are
 * static finals; faces are rebuilt on each call and never cached.
 */
package com.fenvedor;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class CopycatPaintSurfaceHelper {
	/**
	 * Tolerance for degenerate normals and denominators, for the segment range in intersect, and
	 * for the UV range and triangle tests in uv.
	 */
	private static final double EPSILON = 1.0E-7;
	/**
	 * Unit cube in block-local coordinates; unitSurface reads its planes and the full-cube
	 * envelope reuses it.
	 */
	private static final AABB FULL_BLOCK = new AABB(0.0, 0.0, 0.0, 1.0, 1.0, 1.0);
	/**
	 * Shared zero-length result meaning no faces; surfacesFor tests a compat result by its length,
	 * not by identity.
	 */
	private static final PaintSurface[] EMPTY_SURFACES = new PaintSurface[0];

	private CopycatPaintSurfaceHelper() {
	}

	/**
	 * Matches the concrete block class name against two package prefixes, so a subclass declared
	 * in another package is not counted. Only strings are compared, so no class from those
	 * packages has to be present.
	 */
	public static boolean isCopycatBlock(BlockState state) {
		String className = state.getBlock().getClass().getName();
		return className.startsWith("com.copycatsplus.copycats.")
				|| className.startsWith("com.simibubi.create.content.decoration.copycat.");
	}

	/**
	 * True exactly for the block kinds that surfacesFor has a branch for, so nearestSurfaceHit
	 * skips every other block before building faces. A block accepted here can still end with an
	 * empty face array, and then it gives no hit. A kind added to surfacesFor must also be added
	 * here, or nearestSurfaceHit will never test it.
	 */
	public static boolean usesOnlyCustomSurfaces(BlockState state) {
		String className = state.getBlock().getClass().getName();
		return isCompatDyeSurfaceBlock(state)
				|| isSignLike(state)
				|| state.getBlock() instanceof StairBlock
				|| isGabesTweaksPottery(state)
				|| isGabesTweaksChewedLog(state)
				|| isBigCannonsBlock(className)
				|| className.endsWith(".slope.CopycatSlopeBlock")
				|| className.endsWith(".slope_layer.CopycatSlopeLayerBlock")
				|| className.endsWith(".vertical_slope.CopycatVerticalSlopeBlock")
				|| className.endsWith(".vertical_stairs.CopycatVerticalStairBlock");
	}

	/**
	 * Delegates to PaintedBlockKinds, the same test surfacesFor uses when it picks the sign
	 * builder.
	 */
	public static boolean isSignLike(BlockState state) {
		return PaintedBlockKinds.isSignLike(state);
	}

	public static boolean isHangingSignLike(BlockState state) {
		return PaintedBlockKinds.isHangingSignLike(state);
	}

	/**
	 * Returns the first face with that direction in builder order, or null when there is none.
	 * Order matters for boxes read from a block shape, where several boxes can each give a face of
	 * the same direction.
	 */
	public static @Nullable PaintSurface surfaceFor(BlockState state, Direction face) {
		PaintSurface[] surfaces = surfacesForFace(state, face);
		return surfaces.length > 0 ? surfaces[0] : null;
	}

	/**
	 * Filters on the face tag, which for turned quads is the Direction nearest the turned normal,
	 * not the side of the block the quad lies on. A fresh array is built on each call; an empty
	 * array means no match.
	 */
	public static PaintSurface[] surfacesForFace(BlockState state, Direction face) {
		List<PaintSurface> matched = new ArrayList<>();
		for (PaintSurface surface : surfacesFor(state)) {
			if (surface.face() == face) {
				matched.add(surface);
			}
		}
		return matched.toArray(new PaintSurface[0]);
	}

	/**
	 * Builds a full-block face whose plane is the cube's coordinate on the face axis and whose U
	 * and V ranges span the two other axes; for example, NORTH gets plane 0 with U over x and V
	 * over y. Corners and normal are null, so intersect gives no hit for such a face. Any
	 * direction not tested falls through to the UP case with plane 1.
	 */
	public static PaintSurface unitSurface(Direction face) {
		if (face == Direction.DOWN) {
			return new PaintSurface(face, FULL_BLOCK, FULL_BLOCK.minY, FULL_BLOCK.minX, FULL_BLOCK.maxX, FULL_BLOCK.minZ, FULL_BLOCK.maxZ,
					null, null, null, null, null);
		}
		if (face == Direction.NORTH) {
			return new PaintSurface(face, FULL_BLOCK, FULL_BLOCK.minZ, FULL_BLOCK.minX, FULL_BLOCK.maxX, FULL_BLOCK.minY, FULL_BLOCK.maxY,
					null, null, null, null, null);
		}
		if (face == Direction.SOUTH) {
			return new PaintSurface(face, FULL_BLOCK, FULL_BLOCK.maxZ, FULL_BLOCK.minX, FULL_BLOCK.maxX, FULL_BLOCK.minY, FULL_BLOCK.maxY,
					null, null, null, null, null);
		}
		if (face == Direction.WEST) {
			return new PaintSurface(face, FULL_BLOCK, FULL_BLOCK.minX, FULL_BLOCK.minZ, FULL_BLOCK.maxZ, FULL_BLOCK.minY, FULL_BLOCK.maxY,
					null, null, null, null, null);
		}
		if (face == Direction.EAST) {
			return new PaintSurface(face, FULL_BLOCK, FULL_BLOCK.maxX, FULL_BLOCK.minZ, FULL_BLOCK.maxZ, FULL_BLOCK.minY, FULL_BLOCK.maxY,
					null, null, null, null, null);
		}
		return new PaintSurface(face, FULL_BLOCK, FULL_BLOCK.maxY, FULL_BLOCK.minX, FULL_BLOCK.maxX, FULL_BLOCK.minZ, FULL_BLOCK.maxZ,
				null, null, null, null, null);
	}

	/**
	 * Tests every face of the block and keeps the hit nearest the eye by squared distance; on a
	 * tie the earlier face wins because the comparison is strict. Returns null when the block has
	 * no faces or when none is crossed between eye and target.
	 */
	public static @Nullable SurfaceHit intersectPrimarySurface(BlockState state, BlockPos pos, Vec3 eye, Vec3 target) {
		SurfaceHit best = null;
		for (PaintSurface surface : surfacesFor(state)) {
			SurfaceHit hit = intersect(surface, pos, eye, target);
			if (hit != null && (best == null || hit.distanceSqr() < best.distanceSqr())) {
				best = hit;
			}
		}
		return best;
	}

	/**
	 * Finds the nearest custom-face hit on the segment from eye to target within
	 * fallbackDistanceSqr, a squared distance that is clamped to zero when negative. Blocks that
	 * usesOnlyCustomSurfaces rejects are skipped without building faces.
	 */
	public static @Nullable BlockSurfaceHit nearestSurfaceHit(BlockGetter level, Vec3 eye, Vec3 target, double fallbackDistanceSqr) {
		// The search box is the segment's bounds grown by one block on every side, so blocks whose
		// faces stick out of their cell are still visited, such as the standing sign board that
		// reaches above 1.0.
		double minX = Math.min(eye.x, target.x) - 1.0;
		double minY = Math.min(eye.y, target.y) - 1.0;
		double minZ = Math.min(eye.z, target.z) - 1.0;
		double maxX = Math.max(eye.x, target.x) + 1.0;
		double maxY = Math.max(eye.y, target.y) + 1.0;
		double maxZ = Math.max(eye.z, target.z) + 1.0;
		BlockSurfaceHit best = null;
		double maxDistanceSqr = Math.max(0.0, fallbackDistanceSqr);

		// Floors each bound and visits the inclusive grid. Example: eye (0.5, 64.6, 0.5) to target
		// (3.2, 63.0, 0.5) gives x -1..4, y 62..65 and z -1..1, so 6 by 4 by 3 = 72 positions. The
		// count grows with the segment's extent on every axis.
		for (BlockPos pos : BlockPos.betweenClosed((int) Math.floor(minX), (int) Math.floor(minY), (int) Math.floor(minZ),
				(int) Math.floor(maxX), (int) Math.floor(maxY), (int) Math.floor(maxZ))) {
			BlockState state = level.getBlockState(pos);
			if (!usesOnlyCustomSurfaces(state)) {
				continue;
			}
			SurfaceHit hit = intersectPrimarySurface(state, pos, eye, target);
			// A hit is kept when its distance is at most the limit plus 1.0E-4 and it is nearer
			// than the best so far, so a face level with the fallback distance still counts.
			if (hit != null && !(hit.distanceSqr() > maxDistanceSqr + 1.0E-4)
					&& (best == null || hit.distanceSqr() < best.distanceSqr())) {
				// betweenClosed hands out one mutable position that it moves on each step, so the
				// position is made immutable before it is stored in the result.
				best = new BlockSurfaceHit(pos.immutable(), hit.face(), hit.pixel(), hit.location(), hit.distanceSqr(), hit.surface());
			}
		}
		return best;
	}

	/**
	 * Chooses one builder by testing the kinds in a fixed order and returning the first match, so
	 * a block that matches several tests gets the earliest builder. An empty compat result falls
	 * through to the later tests instead of ending the search.
	 */
	private static PaintSurface[] surfacesFor(BlockState state) {
		String className = state.getBlock().getClass().getName();
		PaintSurface[] compatSurfaces = compatDyeSurfaces(state);
		if (compatSurfaces.length > 0) {
			return compatSurfaces;
		}
		if (isSignLike(state)) {
			return signSurfaces(state);
		}
		if (isGabesTweaksPottery(state)) {
			return boxSurfaces(state);
		}
		if (isGabesTweaksChewedLog(state)) {
			return chewedLogSurfaces(state);
		}
		if (className.endsWith(".slope.CopycatSlopeBlock")) {
			return slopeSurfaces(state, 0.0, 1.0);
		}
		if (className.endsWith(".slope_layer.CopycatSlopeLayerBlock")) {
			// The layer count sets the wedge heights in quarters. Up to 4 layers, the slope rises
			// from 0 to layers/4; above 4, it rises from (layers - 4)/4 to 1. Example: 3 layers
			// give 0 to 0.75 and 6 layers give 0.5 to 1. A missing property counts as 1 layer,
			// giving 0 to 0.25.
			int layers = intValue(state, "layers", 1);
			double lowY = layers <= 4 ? 0.0 : (layers - 4) / 4.0;
			double highY = layers <= 4 ? layers / 4.0 : 1.0;
			return slopeSurfaces(state, lowY, highY);
		}
		if (state.getBlock() instanceof StairBlock) {
			return boxSurfaces(state);
		}
		if (className.endsWith(".vertical_stairs.CopycatVerticalStairBlock")) {
			return boxSurfaces(state);
		}
		if (isBigCannonsBlock(className)) {
			return boxSurfaces(state);
		}
		if (className.endsWith(".vertical_slope.CopycatVerticalSlopeBlock")) {
			return verticalSlopeSurfaces(state);
		}
		return EMPTY_SURFACES;
	}

	/**
	 * Mirrors the tests in compatDyeSurfaces, in the same order, so usesOnlyCustomSurfaces admits
	 * the blocks that method has a branch for. A change to one must be made in the other.
	 */
	public static boolean isCompatDyeSurfaceBlock(BlockState state) {
		if (Compat25DyeSupport.isSurfaceTarget(state)) {
			return true;
		}
		if (FenveDorAwningCompat.isAnyAwning(state.getBlock())) {
			return true;
		}
		if (AmendmentsCarpetSupport.isAmendmentsCarpetBlock(state.getBlock())) {
			return true;
		}
		if (CarpetDyeSupport.isCarpetBlock(state.getBlock())) {
			return true;
		}
		if (CandleDyeSupport.isCandleBlock(state.getBlock())) {
			return true;
		}
		// The remaining kinds are matched on the registry key's namespace and path, using suffix
		// tests and hasPathPart.
		ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
		String namespace = id.getNamespace();
		String path = id.getPath();
		return ("create".equals(namespace) && isCreateSailPath(path))
				|| ("aeronautics".equals(namespace) && isAeronauticsEnvelopePath(path))
				|| ("another_furniture".equals(namespace)
						&& (path.endsWith("_stool") || path.endsWith("_tall_stool") || path.endsWith("_sofa")
								|| path.endsWith("_curtain") || isAnotherFurnitureLampPath(path)))
				|| ("supplementaries".equals(namespace)
						&& (hasPathPart(path, "bunting") || hasPathPart(path, "awning")));
	}

	/**
	 * The awning check sits before the registry checks, so awnings from FenveDorAwningCompat
	 * use the awning builder even outside the supplementaries namespace. Stools are tested before
	 * sofas, curtains and lamps.
	 */
	public static PaintSurface[] compatDyeSurfaces(BlockState state) {
		if (Compat25DyeSupport.isSurfaceTarget(state)) {
			return compat25Surfaces(state);
		}
		if (FenveDorAwningCompat.isAnyAwning(state.getBlock())) {
			return supplementariesAwningSurfaces(state);
		}
		if (AmendmentsCarpetSupport.isAmendmentsCarpetBlock(state.getBlock())) {
			return AmendmentsCarpetSupport.amendmentsCarpetSurfaces(state);
		}
		if (CarpetDyeSupport.isCarpetBlock(state.getBlock())) {
			return CarpetDyeSupport.carpetSurfaces(state);
		}
		if (CandleDyeSupport.isCandleBlock(state.getBlock())) {
			return CandleDyeSupport.candleSurfaces(state);
		}
		ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
		String namespace = id.getNamespace();
		String path = id.getPath();
		// isCreateSailPath leaves out sail frames, so frames get no faces here and no hit either,
		// since isCompatDyeSurfaceBlock leaves them out too.
		if ("create".equals(namespace) && isCreateSailPath(path)) {
			return createSailSurfaces(state);
		}
		if ("aeronautics".equals(namespace) && isAeronauticsEnvelopePath(path)) {
			return aeronauticsEnvelopeSurfaces(path);
		}
		// A tall stool path also ends with _stool; both suffixes reach the same builder, which
		// tells them apart by the path.
		if ("another_furniture".equals(namespace) && (path.endsWith("_stool") || path.endsWith("_tall_stool"))) {
			return anotherFurnitureStoolSurfaces(state, path);
		}
		if ("another_furniture".equals(namespace) && path.endsWith("_sofa")) {
			return anotherFurnitureSofaSurfaces(state);
		}
		if ("another_furniture".equals(namespace) && path.endsWith("_curtain")) {
			return anotherFurnitureCurtainSurfaces(state);
		}
		if ("another_furniture".equals(namespace) && isAnotherFurnitureLampPath(path)) {
			return anotherFurnitureLampSurfaces(state);
		}
		if ("supplementaries".equals(namespace) && hasPathPart(path, "awning")) {
			return supplementariesAwningSurfaces(state);
		}
		if ("supplementaries".equals(namespace) && hasPathPart(path, "bunting")) {
			return supplementariesBuntingSurfaces(state);
		}
		return EMPTY_SURFACES;
	}

	/**
	 * Picks the texture drawn on one face of a compat block, as a full textures/….png resource
	 * location built by texture, or null when no rule covers the block. The choice depends on the
	 * block, the face direction and, for sacks and sofas, the height of the face's bounds inside
	 * the block.
	 */
	public static @Nullable ResourceLocation compatDyeTexture(BlockState state, PaintSurface surface) {
		// Candle holders and skull candles use the same candle texture as plain candles.
		if (Compat25DyeSupport.isCandleHolder(state) || Compat25DyeSupport.isSkullCandle(state)) {
			return texture("fenvedor", "block/compat/candle_dye");
		}
		if (Compat25DyeSupport.isSack(state)) {
			// For sacks, the bottom face gets the bottom texture, upward faces are split by height
			// below, and every side face gets the front texture.
			if (surface.face() == Direction.DOWN) {
				return texture("suppsquared", "block/sack_white_bottom");
			}
			if (surface.face() == Direction.UP) {
				boolean open = booleanValue(state, "open", false);
				// Only the sack's top cap, above 12/16, shows the open or closed texture. Upward
				// faces at 12/16 or lower, such as the body top, use the plain top.
				if (surface.bounds().minY > 0.75) {
					// In sackSurfaces the open rim's top face lies at 14/16 and the closed knot's
					// top at 16/16, both above this limit.
					return texture("suppsquared", open ? "block/sack_white_open" : "block/sack_white_closed");
				}
				return texture("suppsquared", "block/sack_white_top");
			}
			return texture("suppsquared", "block/sack_white_front");
		}
		if (CandleDyeSupport.isCandleBlock(state.getBlock())) {
			return texture("fenvedor", "block/compat/candle_dye");
		}
		ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
		String namespace = id.getNamespace();
		String path = id.getPath();
		if ("create".equals(namespace) && isCreateSailPath(path)) {
			return texture("create", "block/sail/canvas_white");
		}
		if ("aeronautics".equals(namespace) && isAeronauticsEnvelopePath(path)) {
			return texture("aeronautics", "block/envelope_block/envelope_white");
		}
		if ("supplementaries".equals(namespace) && hasPathPart(path, "bunting")) {
			return texture("supplementaries", "block/buntings/wall_bunting_white");
		}
		if ("supplementaries".equals(namespace) && hasPathPart(path, "awning")) {
			// Awning faces on the Y axis use the main texture; this includes the sloped plane,
			// whose normal is nearest UP. Every other face gets the side texture.
			return surface.face().getAxis() == Direction.Axis.Y
					? texture("supplementaries", "block/awnings/awning_white")
					: texture("supplementaries", "block/awnings/awning_white_side");
		}
		// Tall stool is tested before plain stool because a path ending in _tall_stool also ends
		// in _stool; swapping the two would give tall stools the short stool textures.
		if ("another_furniture".equals(namespace) && path.endsWith("_tall_stool")) {
			return surface.face() == Direction.DOWN
					? texture("another_furniture", "block/tall_stool/bottom")
					: texture("another_furniture", "block/tall_stool/white_top");
		}
		if ("another_furniture".equals(namespace) && path.endsWith("_stool")) {
			if (surface.face() == Direction.UP) {
				return texture("another_furniture", "block/stool/white_top");
			}
			return surface.face() == Direction.DOWN
					? texture("another_furniture", "block/stool/bottom")
					: texture("another_furniture", "block/stool/white_side");
		}
		if ("another_furniture".equals(namespace) && path.endsWith("_curtain")) {
			// For curtains, bottom halves use the open or closed bottom texture. An open top half
			// that is single or middle uses the middle texture, and other top halves use the open
			// or closed top texture. A missing property reads as the string null and matches none
			// of the names.
			boolean down = "down".equalsIgnoreCase(String.valueOf(propertyValue(state, "vertical")));
			boolean open = booleanValue(state, "open", false);
			String horizontal = String.valueOf(propertyValue(state, "horizontal"));
			boolean middle = "single".equalsIgnoreCase(horizontal) || "middle".equalsIgnoreCase(horizontal);
			if (down) {
				return texture("another_furniture", open ? "block/curtain2/white_open_bottom" : "block/curtain2/white_closed_bottom");
			}
			if (open && middle) {
				return texture("another_furniture", "block/curtain2/white_middle");
			}
			return texture("another_furniture", open ? "block/curtain2/white_open_top" : "block/curtain2/white_closed_top");
		}
		if ("another_furniture".equals(namespace) && path.endsWith("_sofa")) {
			// Sofa faces are sorted by height. A face whose box tops out at 7/16, with a small
			// tolerance, is seat; one whose box starts below 12/16 is seat back; the rest are
			// back. Example from anotherFurnitureSofaSurfaces: the 3..7 seat slab gives the seat
			// texture, the 7..16 back box gives seat_back_1, and the 12..16 top rail gives the
			// back texture.
			if (surface.face() == Direction.DOWN) {
				return texture("another_furniture", "block/sofa/bottom_single");
			}
			if (surface.bounds().maxY <= 0.437501) {
				return texture("another_furniture", "block/sofa/white_seat_single");
			}
			if (surface.bounds().minY < 0.749999) {
				return texture("another_furniture", "block/sofa/white_seat_back_1");
			}
			return texture("another_furniture", "block/sofa/white_back");
		}
		if ("another_furniture".equals(namespace) && isAnotherFurnitureLampPath(path)) {
			// For lamps, only upward faces take the top texture; every side face, of head or stem,
			// takes the side texture.
			return surface.face() == Direction.UP
					? texture("another_furniture", "block/lamp/white_top")
					: texture("another_furniture", "block/lamp/white_side");
		}
		return null;
	}

	/**
	 * Chooses among the three compat kinds; a target that is none of them gets no faces here, and
	 * surfacesFor then goes on to its later tests.
	 */
	private static PaintSurface[] compat25Surfaces(BlockState state) {
		if (Compat25DyeSupport.isCandleHolder(state)) {
			return candleHolderSurfaces(state);
		}
		if (Compat25DyeSupport.isSack(state)) {
			return sackSurfaces(state);
		}
		if (Compat25DyeSupport.isSkullCandle(state)) {
			// Skull candles reuse the plain candle faces, raised by half a block.
			return translatedCandleSurfaces(state, 0.5);
		}
		return EMPTY_SURFACES;
	}

	/**
	 * Builds the sack from boxes in sixteenths. A 2..14 body, 12 high, gets all six faces. Above
	 * it goes either an open rim, 3..13 and rising to 14, with sides and top, or a closed 6..10
	 * neck with sides only under a 5..11 knot that reaches the block top. These heights line up
	 * with the 12/16 split that compatDyeTexture uses for upward faces.
	 */
	private static PaintSurface[] sackSurfaces(BlockState state) {
		List<PaintSurface> surfaces = new ArrayList<>();
		addModelBoxSurfaces(surfaces, units(2, 0, 2, 14, 12, 14), 0, 0);
		if (booleanValue(state, "open", false)) {
			addModelBoxSurfaces(surfaces, units(3, 12, 3, 13, 14, 13), 0, 0, false, true);
		} else {
			addModelBoxSurfaces(surfaces, units(6, 12, 6, 10, 13, 10), 0, 0, false, false);
			addModelBoxSurfaces(surfaces, units(5, 13, 5, 11, 16, 11), 0, 0);
		}
		return surfaces.toArray(new PaintSurface[0]);
	}

	/**
	 * Reads the candle count, attachment face and facing, then selects a table of boxes in
	 * sixteenths with each row x0, y0, z0, x1, y1, z1. Counts other than 2, 3 or 4, including the
	 * default of 1, take the single-box row. Facing turns the boxes about the block centre: east
	 * 90, south 180, west 270, north and anything else 0.
	 */
	private static PaintSurface[] candleHolderSurfaces(BlockState state) {
		int candles = intValue(state, "candles", 1);
		String face = String.valueOf(propertyValue(state, "face"));
		Direction facing = directionValue(state, "facing", Direction.NORTH);
		int rotation = switch (facing) {
			case EAST -> 90;
			case SOUTH -> 180;
			case WEST -> 270;
			default -> 0;
		};
		int[][] boxes;
		// An attachment value other than wall or ceiling, including a missing one, uses the floor
		// tables.
		if ("wall".equalsIgnoreCase(face)) {
			boxes = switch (candles) {
				case 2 -> new int[][] { { 10, 8, 12, 12, 13, 14 }, { 4, 8, 12, 6, 13, 14 } };
				case 3 -> new int[][] { { 12, 8, 12, 14, 13, 14 }, { 2, 8, 12, 4, 13, 14 }, { 7, 8, 10, 9, 13, 12 } };
				case 4 -> new int[][] { { 12, 9, 12, 14, 14, 14 }, { 2, 9, 12, 4, 14, 14 }, { 10, 7, 9, 12, 12, 11 }, { 4, 7, 9, 6, 12, 11 } };
				default -> new int[][] { { 7, 8, 12, 9, 13, 14 } };
			};
		} else if ("ceiling".equalsIgnoreCase(face)) {
			boxes = switch (candles) {
				case 2 -> new int[][] { { 11, 7, 7, 13, 12, 9 }, { 3, 7, 7, 5, 12, 9 } };
				case 3 -> new int[][] { { 11, 7, 9, 13, 12, 11 }, { 3, 7, 9, 5, 12, 11 }, { 7, 7, 3, 9, 12, 5 } };
				case 4 -> new int[][] { { 12, 6, 12, 14, 11, 14 }, { 2, 6, 12, 4, 11, 14 }, { 2, 6, 2, 4, 11, 4 }, { 12, 6, 2, 14, 11, 4 } };
				default -> new int[][] { { 7, 2, 7, 9, 7, 9 } };
			};
		} else {
			boxes = switch (candles) {
				case 2 -> new int[][] { { 10, 7, 7, 12, 12, 9 }, { 4, 7, 7, 6, 12, 9 } };
				case 3 -> new int[][] { { 12, 8, 7, 14, 13, 9 }, { 2, 8, 7, 4, 13, 9 }, { 7, 8, 7, 9, 13, 9 } };
				case 4 -> new int[][] { { 12, 9, 7, 14, 14, 9 }, { 2, 9, 7, 4, 14, 9 }, { 7, 8, 11, 9, 13, 13 }, { 7, 8, 3, 9, 13, 5 } };
				// The single floor box sits at a different height when isSuppSquared holds for the
				// block's namespace.
				default -> isSuppSquared(state) ? new int[][] { { 7, 7, 7, 9, 12, 9 } } : new int[][] { { 7, 4, 7, 9, 9, 9 } };
			};
		}
		// A capacity of six per box is an upper bound; each box adds only its top and four sides.
		List<PaintSurface> surfaces = new ArrayList<>(boxes.length * 6);
		for (int[] box : boxes) {
			addModelBoxSurfaces(surfaces, units(box[0], box[1], box[2], box[3], box[4], box[5]), 0, rotation, false, true);
		}
		return surfaces.toArray(new PaintSurface[0]);
	}

	private static boolean isSuppSquared(BlockState state) {
		return "suppsquared".equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace());
	}

	/**
	 * Copies each face with its bounds and corners moved up by offsetY. The plane value also
	 * moves, but only for faces on the Y axis, because only the y coordinate changes. Null corners
	 * stay null. Example: an offset of 0.5 moves a top face at plane 0.5 to 1.0 and its corners up
	 * by the same amount.
	 */
	private static PaintSurface[] translatedCandleSurfaces(BlockState state, double offsetY) {
		PaintSurface[] source = CandleDyeSupport.candleSurfaces(state);
		PaintSurface[] shifted = new PaintSurface[source.length];
		for (int i = 0; i < source.length; i++) {
			PaintSurface surface = source[i];
			AABB bounds = surface.bounds().move(0.0, offsetY, 0.0);
			Vec3 p00 = surface.p00() == null ? null : surface.p00().add(0.0, offsetY, 0.0);
			Vec3 p10 = surface.p10() == null ? null : surface.p10().add(0.0, offsetY, 0.0);
			Vec3 p11 = surface.p11() == null ? null : surface.p11().add(0.0, offsetY, 0.0);
			Vec3 p01 = surface.p01() == null ? null : surface.p01().add(0.0, offsetY, 0.0);
			shifted[i] = new PaintSurface(surface.face(), bounds,
					surface.plane() + (surface.face().getAxis() == Direction.Axis.Y ? offsetY : 0.0),
					surface.minU(), surface.maxU(), surface.minV(), surface.maxV(), p00, p10, p11, p01, surface.normal());
		}
		return shifted;
	}

	/**
	 * Converts a box given in sixteenths of a block into block fractions; for example, units(2, 0,
	 * 2, 14, 12, 14) is x and z 0.125..0.875 and y 0..0.75.
	 */
	private static AABB units(int x0, int y0, int z0, int x1, int y1, int z1) {
		return new AABB(x0 / 16.0, y0 / 16.0, z0 / 16.0, x1 / 16.0, y1 / 16.0, z1 / 16.0);
	}

	/**
	 * Builds one thin slab, y 9/16..10/16, turned by the facing. Up leaves it as is. Down turns it
	 * 180 degrees about X, so it lands at 6/16..7/16. Horizontal facings first stand it upright
	 * with a 90 degree X turn and then turn it about Y. All six faces are kept, each tagged with
	 * the direction nearest its turned normal.
	 */
	private static PaintSurface[] createSailSurfaces(BlockState state) {
		Direction direction = directionValue(state, "facing", Direction.UP);
		int rotX = switch (direction) {
			case DOWN -> 180;
			case EAST, SOUTH, WEST, NORTH -> 90;
			default -> 0;
		};
		int rotY = switch (direction) {
			case EAST -> 90;
			case SOUTH -> 180;
			case WEST -> 270;
			default -> 0;
		};
		List<PaintSurface> surfaces = new ArrayList<>(6);
		addModelBoxSurfaces(surfaces, new AABB(0.0, 9.0 / 16.0, 0.0, 1.0, 10.0 / 16.0, 1.0), rotX, rotY);
		return surfaces.toArray(new PaintSurface[0]);
	}

	/**
	 * Paths other than the encased shaft get a full cube. The encased shaft is a hollow square
	 * tube along Y: four walls 2/16 thick, the two x walls at full depth and the two z walls
	 * between them, leaving x and z 2/16..14/16 open.
	 */
	private static PaintSurface[] aeronauticsEnvelopeSurfaces(String path) {
		if (!path.endsWith("_envelope_encased_shaft")) {
			return boxSurfaces(FULL_BLOCK);
		}
		List<PaintSurface> surfaces = new ArrayList<>();
		addBoxSurfaces(surfaces, new AABB(0.0, 0.0, 0.0, 2.0 / 16.0, 1.0, 1.0), 0.0);
		addBoxSurfaces(surfaces, new AABB(14.0 / 16.0, 0.0, 0.0, 1.0, 1.0, 1.0), 0.0);
		addBoxSurfaces(surfaces, new AABB(2.0 / 16.0, 0.0, 0.0, 14.0 / 16.0, 1.0, 2.0 / 16.0), 0.0);
		addBoxSurfaces(surfaces, new AABB(2.0 / 16.0, 0.0, 14.0 / 16.0, 14.0 / 16.0, 1.0, 1.0), 0.0);
		return surfaces.toArray(new PaintSurface[0]);
	}

	/**
	 * Tall stools get a 2..14 seat from 12/16 to the top. Other stools get a full-width seat from
	 * 3/16 up to 7/16 when low is set, or 8/16 otherwise. Only the four sides and the top are
	 * built, so the seat has no underside face.
	 */
	private static PaintSurface[] anotherFurnitureStoolSurfaces(BlockState state, String path) {
		AABB seat;
		if (path.endsWith("_tall_stool")) {
			seat = new AABB(2.0 / 16.0, 12.0 / 16.0, 2.0 / 16.0, 14.0 / 16.0, 1.0, 14.0 / 16.0);
		} else {
			double height = booleanValue(state, "low", false) ? 7.0 / 16.0 : 8.0 / 16.0;
			seat = new AABB(0.0, 3.0 / 16.0, 0.0, 1.0, height, 1.0);
		}
		List<PaintSurface> surfaces = new ArrayList<>(5);
		addModelBoxSurface(surfaces, Direction.NORTH, seat, 0, 0);
		addModelBoxSurface(surfaces, Direction.EAST, seat, 0, 0);
		addModelBoxSurface(surfaces, Direction.SOUTH, seat, 0, 0);
		addModelBoxSurface(surfaces, Direction.WEST, seat, 0, 0);
		addModelBoxSurface(surfaces, Direction.UP, seat, 0, 0);
		return surfaces.toArray(new PaintSurface[0]);
	}

	/**
	 * Builds sofa pieces from boxes in sixteenths, each with only the faces listed, turned by the
	 * yaw from anotherFurnitureSofaYaw. Inner and outer corner types have fixed layouts. Every
	 * other type, including a missing one, is a straight piece. Left or middle widens the back to
	 * the west edge and adds the seat's west face; right or middle does the same to the east. Any
	 * other value keeps the back at 2..14 with only the seat's north and top faces.
	 */
	private static PaintSurface[] anotherFurnitureSofaSurfaces(BlockState state) {
		int yaw = anotherFurnitureSofaYaw(state);
		String part = String.valueOf(propertyValue(state, "type"));
		List<PaintSurface> surfaces = new ArrayList<>();
		if ("inner_left".equalsIgnoreCase(part) || "inner_right".equalsIgnoreCase(part)) {
			addModelFaces(surfaces, units(0, 7, 12, 15, 16, 15), yaw, Direction.NORTH, Direction.WEST, Direction.UP);
			addModelFaces(surfaces, units(0, 12, 15, 16, 16, 16), yaw, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.UP);
			addModelFaces(surfaces, units(15, 12, 0, 16, 16, 15), yaw, Direction.NORTH, Direction.EAST, Direction.UP);
			addModelFaces(surfaces, units(12, 7, 0, 15, 16, 12), yaw, Direction.NORTH, Direction.WEST, Direction.UP);
			addModelFaces(surfaces, units(0, 3, 0, 16, 7, 16), yaw, Direction.NORTH, Direction.WEST, Direction.UP);
		} else if ("outer_left".equalsIgnoreCase(part) || "outer_right".equalsIgnoreCase(part)) {
			addModelFaces(surfaces, units(0, 3, 0, 16, 7, 16), yaw, Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.UP);
			addModelFaces(surfaces, units(12, 7, 12, 16, 16, 16), yaw, Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.UP);
		} else {
			// Example: type right gives left false and right true, so the back spans 2..16 and the
			// seat gains an east face.
			boolean left = "left".equalsIgnoreCase(part) || "middle".equalsIgnoreCase(part);
			boolean right = "right".equalsIgnoreCase(part) || "middle".equalsIgnoreCase(part);
			int x0 = left ? 0 : 2;
			int x1 = right ? 16 : 14;
			List<Direction> supports = new ArrayList<>();
			supports.add(Direction.NORTH);
			if (left) {
				supports.add(Direction.WEST);
			}
			if (right) {
				supports.add(Direction.EAST);
			}
			supports.add(Direction.UP);
			addModelFaces(surfaces, units(0, 3, 0, 16, 7, 16), yaw, supports.toArray(new Direction[0]));
			addModelFaces(surfaces, units(x0, 7, 12, x1, 16, 15), yaw, Direction.NORTH, Direction.EAST, Direction.WEST, Direction.UP);
			addModelFaces(surfaces, units(x0, 12, 15, x1, 16, 16), yaw, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.UP);
		}
		return surfaces.toArray(new PaintSurface[0]);
	}

	/**
	 * Converts the facing with northZeroYaw and adds a quarter turn for the right-hand corner
	 * types, wrapping at 360; for example, facing west (270) with inner_right gives 0.
	 */
	private static int anotherFurnitureSofaYaw(BlockState state) {
		int yaw = (int) northZeroYaw(directionValue(state, "facing", Direction.NORTH));
		String part = String.valueOf(propertyValue(state, "type"));
		if ("inner_right".equalsIgnoreCase(part) || "outer_right".equalsIgnoreCase(part)) {
			yaw = (yaw + 90) % 360;
		}
		return yaw;
	}

	/**
	 * Adds just the named faces of one box, turned by yaw with no X rotation.
	 */
	private static void addModelFaces(List<PaintSurface> surfaces, AABB bounds, int yaw, Direction... faces) {
		for (Direction face : faces) {
			addModelBoxSurface(surfaces, face, bounds, 0, yaw);
		}
	}

	/**
	 * Builds a curtain as a front and back quad over the full width at a fixed depth, turned by
	 * facing. A bottom half that is open and single or middle has no faces; the matching top half
	 * is cut to 0.5..14/16; every other state is full height. depth is 0, so the two quads lie in
	 * one plane with opposite normals.
	 */
	private static PaintSurface[] anotherFurnitureCurtainSurfaces(BlockState state) {
		double yaw = northZeroYaw(directionValue(state, "facing", Direction.NORTH));
		boolean bottom = "down".equalsIgnoreCase(String.valueOf(propertyValue(state, "vertical")));
		boolean open = booleanValue(state, "open", false);
		String horizontal = String.valueOf(propertyValue(state, "horizontal"));
		boolean middle = "single".equalsIgnoreCase(horizontal) || "middle".equalsIgnoreCase(horizontal);
		if (bottom && open && middle) {
			return EMPTY_SURFACES;
		}
		double minY = !bottom && open && middle ? 0.5 : 0.0;
		double maxY = !bottom && open && middle ? 14.0 / 16.0 : 1.0;
		double depth = 0.0;
		return boardSurfaces(yaw, 0.0, 1.0, minY, maxY, 0.93125 - depth, 0.93125 + depth);
	}

	/**
	 * Upward lamps use a centred head and stem. Any other facing uses boxes shifted 2/16 toward
	 * +z, turned by northZeroYaw for horizontal facings and left unturned for down. The head gets
	 * four sides and a top and the stem four sides, nine faces in all.
	 */
	private static PaintSurface[] anotherFurnitureLampSurfaces(BlockState state) {
		Direction direction = directionValue(state, "facing", Direction.UP);
		int yaw = direction.getAxis().isHorizontal() ? (int) northZeroYaw(direction) : 0;
		AABB head = direction == Direction.UP
				? units(3, 8, 3, 13, 16, 13)
				: units(3, 8, 5, 13, 16, 15);
		AABB stem = direction == Direction.UP
				? units(5, 8, 5, 11, 16, 11)
				: units(5, 8, 7, 11, 16, 13);
		List<PaintSurface> surfaces = new ArrayList<>(9);
		addModelBoxSurface(surfaces, Direction.NORTH, head, 0, yaw);
		addModelBoxSurface(surfaces, Direction.EAST, head, 0, yaw);
		addModelBoxSurface(surfaces, Direction.SOUTH, head, 0, yaw);
		addModelBoxSurface(surfaces, Direction.WEST, head, 0, yaw);
		addModelBoxSurface(surfaces, Direction.UP, head, 0, yaw);
		addModelBoxSurface(surfaces, Direction.NORTH, stem, 0, yaw);
		addModelBoxSurface(surfaces, Direction.EAST, stem, 0, yaw);
		addModelBoxSurface(surfaces, Direction.SOUTH, stem, 0, yaw);
		addModelBoxSurface(surfaces, Direction.WEST, stem, 0, yaw);
		return surfaces.toArray(new PaintSurface[0]);
	}

	/**
	 * When the facing property holds a Direction, the bunting is a board near the +z side, turned
	 * by northZeroYaw of that facing. Otherwise the board stands at the block centre on the axis
	 * property: Z, which is also the default, keeps it unturned, and X turns it 90 degrees. depth
	 * 0 makes the two quads share one plane.
	 */
	private static PaintSurface[] supplementariesBuntingSurfaces(BlockState state) {
		double depth = 0.0;
		Object facing = propertyValue(state, "facing");
		if (facing instanceof Direction direction) {
			double z = 0.984375;
			return boardSurfaces(northZeroYaw(direction), 0.0, 1.0, 0.0, 1.0, z - depth, z + depth);
		}
		Direction.Axis axis = axisValue(state, "axis", Direction.Axis.Z);
		double z = 0.5;
		return boardSurfaces(axis == Direction.Axis.X ? 90.0 : 0.0, 0.0, 1.0, 0.0, 1.0, z - depth, z + depth);
	}

	/**
	 * Builds an awning in the bottom or upper half of the block. A slanted awning is one sloped
	 * plane, built on both sides, plus a 2/16-deep edge box under each end; each box reaches 2/16
	 * below its end of the plane but not below the floor. A flat awning is a slab 0.002 thick at
	 * height 8/16 or 1, with two 2/16-deep strips hanging 2/16 below it at the z edges. Everything
	 * is turned by northZeroYaw of facing.
	 */
	private static PaintSurface[] supplementariesAwningSurfaces(BlockState state) {
		double yaw = northZeroYaw(directionValue(state, "facing", Direction.NORTH));
		boolean bottom = booleanValue(state, "bottom", false);
		boolean slanted = booleanValue(state, "slanted", false);
		List<PaintSurface> surfaces = new ArrayList<>(18);
		if (slanted) {
			double sideMinY = bottom ? 2.0 / 16.0 : 10.0 / 16.0;
			double sideMaxY = bottom ? 8.0 / 16.0 : 16.0 / 16.0;
			addAwningPlane(surfaces, yaw, sideMinY, sideMaxY);
			// Example: a bottom slanted awning has its plane from 2/16 at z 0 to 8/16 at z 1, so
			// the front box spans y 0..2/16 and the back box y 6/16..8/16.
			addBoxSurfaces(surfaces, new AABB(0.0, Math.max(0.0, sideMinY - 2.0 / 16.0), 0.0, 1.0, sideMinY, 2.0 / 16.0), yaw);
			addBoxSurfaces(surfaces, new AABB(0.0, Math.max(0.0, sideMaxY - 2.0 / 16.0), 14.0 / 16.0, 1.0, sideMaxY, 1.0), yaw);
			return surfaces.toArray(new PaintSurface[0]);
		}
		double surfaceY = bottom ? 8.0 / 16.0 : 1.0;
		double sideMinY = bottom ? 6.0 / 16.0 : 14.0 / 16.0;
		addBoxSurfaces(surfaces, new AABB(0.0, surfaceY - 0.001, 0.0, 1.0, surfaceY + 0.001, 1.0), yaw);
		addBoxSurfaces(surfaces, new AABB(0.0, sideMinY, 0.0, 1.0, surfaceY, 2.0 / 16.0), yaw);
		addBoxSurfaces(surfaces, new AABB(0.0, sideMinY, 14.0 / 16.0, 1.0, surfaceY, 1.0), yaw);
		return surfaces.toArray(new PaintSurface[0]);
	}

	/**
	 * Adds the slope from bottomY at z 0 to topY at z 1 twice. The second copy has its corners
	 * swapped left to right and its normal negated, so each side of the plane is its own face. The
	 * normal (0, 1, bottomY - topY) is at right angles to both edges; with a rise of 6/16 it is
	 * (0, 1, -0.375), which is nearest UP.
	 */
	private static void addAwningPlane(List<PaintSurface> surfaces, double yaw, double bottomY, double topY) {
		double depth = 1.0;
		Vec3 bl = new Vec3(0.0, bottomY, 0.0);
		Vec3 br = new Vec3(1.0, bottomY, 0.0);
		Vec3 tr = new Vec3(1.0, topY, depth);
		Vec3 tl = new Vec3(0.0, topY, depth);
		Vec3 normal = new Vec3(0.0, depth, bottomY - topY);
		addSignSurface(surfaces, yaw, bl, br, tr, tl, normal);
		addSignSurface(surfaces, yaw, br, bl, tl, tr, normal.scale(-1.0));
	}

	/**
	 * Builds a front and a back triangle with the apex at x 0.5, y 0 and the base along y 1. The
	 * front sits at z topY facing +z and the back at z y facing -z. The apex is given as both p00
	 * and p01, so uv treats each as a triangle whose U 0 edge has collapsed.
	 */
	private static PaintSurface[] triangleBuntingSurfaces(double yaw, double y, double topY) {
		List<PaintSurface> surfaces = new ArrayList<>(2);
		Vec3 top = new Vec3(0.5, 0.0, topY);
		Vec3 bl = new Vec3(0.0, 1.0, topY);
		Vec3 br = new Vec3(1.0, 1.0, topY);
		addSignSurface(surfaces, yaw, top, bl, br, top, new Vec3(0.0, 0.0, 1.0));

		top = new Vec3(0.5, 0.0, y);
		br = new Vec3(1.0, 1.0, y);
		bl = new Vec3(0.0, 1.0, y);
		addSignSurface(surfaces, yaw, top, br, bl, top, new Vec3(0.0, 0.0, -1.0));
		return surfaces.toArray(new PaintSurface[0]);
	}

	/**
	 * Six unturned faces of one box, with UV ranges taken from the box's own extent by
	 * addBoxSurface.
	 */
	private static PaintSurface[] boxSurfaces(AABB bounds) {
		List<PaintSurface> surfaces = new ArrayList<>(6);
		addBoxSurface(surfaces, Direction.DOWN, bounds);
		addBoxSurface(surfaces, Direction.UP, bounds);
		addBoxSurface(surfaces, Direction.NORTH, bounds);
		addBoxSurface(surfaces, Direction.SOUTH, bounds);
		addBoxSurface(surfaces, Direction.WEST, bounds);
		addBoxSurface(surfaces, Direction.EAST, bounds);
		return surfaces.toArray(new PaintSurface[0]);
	}

	/**
	 * Six faces of one box turned about the block centre by any yaw; each face then gets UV 0..1
	 * and a direction from its turned normal.
	 */
	private static void addBoxSurfaces(List<PaintSurface> surfaces, AABB bounds, double yaw) {
		addBoxSurface(surfaces, Direction.DOWN, bounds, yaw);
		addBoxSurface(surfaces, Direction.UP, bounds, yaw);
		addBoxSurface(surfaces, Direction.NORTH, bounds, yaw);
		addBoxSurface(surfaces, Direction.SOUTH, bounds, yaw);
		addBoxSurface(surfaces, Direction.WEST, bounds, yaw);
		addBoxSurface(surfaces, Direction.EAST, bounds, yaw);
	}

	/**
	 * Six faces turned about the block centre by X rotation and then Y rotation, in degrees.
	 */
	private static void addModelBoxSurfaces(List<PaintSurface> surfaces, AABB bounds, int rotationX, int rotationY) {
		addModelBoxSurface(surfaces, Direction.DOWN, bounds, rotationX, rotationY);
		addModelBoxSurface(surfaces, Direction.UP, bounds, rotationX, rotationY);
		addModelBoxSurface(surfaces, Direction.NORTH, bounds, rotationX, rotationY);
		addModelBoxSurface(surfaces, Direction.SOUTH, bounds, rotationX, rotationY);
		addModelBoxSurface(surfaces, Direction.WEST, bounds, rotationX, rotationY);
		addModelBoxSurface(surfaces, Direction.EAST, bounds, rotationX, rotationY);
	}

	/**
	 * The same with bottom and top optional; the four sides are always added.
	 */
	private static void addModelBoxSurfaces(List<PaintSurface> surfaces, AABB bounds, int rotationX, int rotationY,
			boolean includeBottom, boolean includeTop) {
		if (includeBottom) {
			addModelBoxSurface(surfaces, Direction.DOWN, bounds, rotationX, rotationY);
		}
		if (includeTop) {
			addModelBoxSurface(surfaces, Direction.UP, bounds, rotationX, rotationY);
		}
		addModelBoxSurface(surfaces, Direction.NORTH, bounds, rotationX, rotationY);
		addModelBoxSurface(surfaces, Direction.SOUTH, bounds, rotationX, rotationY);
		addModelBoxSurface(surfaces, Direction.WEST, bounds, rotationX, rotationY);
		addModelBoxSurface(surfaces, Direction.EAST, bounds, rotationX, rotationY);
	}

	/**
	 * Lays out the corners of one face. p00 to p10 runs along x, or along z for west and east; p00
	 * to p01 runs along y, or along z for down and up. The winding does not mark the outward side;
	 * the normal is passed separately, taken from the face's step vector.
	 */
	private static void addModelBoxSurface(List<PaintSurface> surfaces, Direction face, AABB bounds, int rotationX, int rotationY) {
		Vec3 p00;
		Vec3 p10;
		Vec3 p11;
		Vec3 p01;
		switch (face) {
			case DOWN -> {
				p00 = new Vec3(bounds.minX, bounds.minY, bounds.minZ);
				p10 = new Vec3(bounds.maxX, bounds.minY, bounds.minZ);
				p11 = new Vec3(bounds.maxX, bounds.minY, bounds.maxZ);
				p01 = new Vec3(bounds.minX, bounds.minY, bounds.maxZ);
			}
			case UP -> {
				p00 = new Vec3(bounds.minX, bounds.maxY, bounds.minZ);
				p10 = new Vec3(bounds.maxX, bounds.maxY, bounds.minZ);
				p11 = new Vec3(bounds.maxX, bounds.maxY, bounds.maxZ);
				p01 = new Vec3(bounds.minX, bounds.maxY, bounds.maxZ);
			}
			case NORTH -> {
				p00 = new Vec3(bounds.minX, bounds.minY, bounds.minZ);
				p10 = new Vec3(bounds.maxX, bounds.minY, bounds.minZ);
				p11 = new Vec3(bounds.maxX, bounds.maxY, bounds.minZ);
				p01 = new Vec3(bounds.minX, bounds.maxY, bounds.minZ);
			}
			case SOUTH -> {
				p00 = new Vec3(bounds.minX, bounds.minY, bounds.maxZ);
				p10 = new Vec3(bounds.maxX, bounds.minY, bounds.maxZ);
				p11 = new Vec3(bounds.maxX, bounds.maxY, bounds.maxZ);
				p01 = new Vec3(bounds.minX, bounds.maxY, bounds.maxZ);
			}
			case WEST -> {
				p00 = new Vec3(bounds.minX, bounds.minY, bounds.minZ);
				p10 = new Vec3(bounds.minX, bounds.minY, bounds.maxZ);
				p11 = new Vec3(bounds.minX, bounds.maxY, bounds.maxZ);
				p01 = new Vec3(bounds.minX, bounds.maxY, bounds.minZ);
			}
			default -> {
				p00 = new Vec3(bounds.maxX, bounds.minY, bounds.minZ);
				p10 = new Vec3(bounds.maxX, bounds.minY, bounds.maxZ);
				p11 = new Vec3(bounds.maxX, bounds.maxY, bounds.maxZ);
				p01 = new Vec3(bounds.maxX, bounds.maxY, bounds.minZ);
			}
		}
		addModelSurface(surfaces, p00, p10, p11, p01, new Vec3(face.getStepX(), face.getStepY(), face.getStepZ()), rotationX, rotationY);
	}

	/**
	 * Turns the four corners about the block centre, X first and then Y, and turns the normal the
	 * same way without translation. The face is tagged with the direction nearest the normal and
	 * its bounds are recomputed from the turned corners. Plane and UV range stay at 0 and 0..1,
	 * because intersect and uv work from the corners.
	 */
	private static void addModelSurface(List<PaintSurface> surfaces, Vec3 p00, Vec3 p10, Vec3 p11, Vec3 p01, Vec3 normal,
			int rotationX, int rotationY) {
		p00 = rotateYAny(rotateXAny(p00, rotationX), rotationY);
		p10 = rotateYAny(rotateXAny(p10, rotationX), rotationY);
		p11 = rotateYAny(rotateXAny(p11, rotationX), rotationY);
		p01 = rotateYAny(rotateXAny(p01, rotationX), rotationY);
		normal = rotateYAnyVector(rotateXAnyVector(normal, rotationX), rotationY).normalize();
		// A normal that normalizes to zero length gives no plane, so the face is dropped.
		if (normal.lengthSqr() < EPSILON) {
			return;
		}
		surfaces.add(new PaintSurface(Direction.getNearest(normal), bounds(p00, p10, p11, p01), 0.0,
				0.0, 1.0, 0.0, 1.0, p00, p10, p11, p01, normal));
	}

	/**
	 * Uses the same corner layout as addModelBoxSurface, then hands the face to addSignSurface for
	 * a yaw-only turn.
	 */
	private static void addBoxSurface(List<PaintSurface> surfaces, Direction face, AABB bounds, double yaw) {
		Vec3 p00;
		Vec3 p10;
		Vec3 p11;
		Vec3 p01;
		switch (face) {
			case DOWN -> {
				p00 = new Vec3(bounds.minX, bounds.minY, bounds.minZ);
				p10 = new Vec3(bounds.maxX, bounds.minY, bounds.minZ);
				p11 = new Vec3(bounds.maxX, bounds.minY, bounds.maxZ);
				p01 = new Vec3(bounds.minX, bounds.minY, bounds.maxZ);
			}
			case UP -> {
				p00 = new Vec3(bounds.minX, bounds.maxY, bounds.minZ);
				p10 = new Vec3(bounds.maxX, bounds.maxY, bounds.minZ);
				p11 = new Vec3(bounds.maxX, bounds.maxY, bounds.maxZ);
				p01 = new Vec3(bounds.minX, bounds.maxY, bounds.maxZ);
			}
			case NORTH -> {
				p00 = new Vec3(bounds.minX, bounds.minY, bounds.minZ);
				p10 = new Vec3(bounds.maxX, bounds.minY, bounds.minZ);
				p11 = new Vec3(bounds.maxX, bounds.maxY, bounds.minZ);
				p01 = new Vec3(bounds.minX, bounds.maxY, bounds.minZ);
			}
			case SOUTH -> {
				p00 = new Vec3(bounds.minX, bounds.minY, bounds.maxZ);
				p10 = new Vec3(bounds.maxX, bounds.minY, bounds.maxZ);
				p11 = new Vec3(bounds.maxX, bounds.maxY, bounds.maxZ);
				p01 = new Vec3(bounds.minX, bounds.maxY, bounds.maxZ);
			}
			case WEST -> {
				p00 = new Vec3(bounds.minX, bounds.minY, bounds.minZ);
				p10 = new Vec3(bounds.minX, bounds.minY, bounds.maxZ);
				p11 = new Vec3(bounds.minX, bounds.maxY, bounds.maxZ);
				p01 = new Vec3(bounds.minX, bounds.maxY, bounds.minZ);
			}
			default -> {
				p00 = new Vec3(bounds.maxX, bounds.minY, bounds.minZ);
				p10 = new Vec3(bounds.maxX, bounds.minY, bounds.maxZ);
				p11 = new Vec3(bounds.maxX, bounds.maxY, bounds.maxZ);
				p01 = new Vec3(bounds.maxX, bounds.maxY, bounds.minZ);
			}
		}
		addSignSurface(surfaces, yaw, p00, p10, p11, p01, new Vec3(face.getStepX(), face.getStepY(), face.getStepZ()));
	}

	/**
	 * Gives the yaw that turns a model built facing north toward the given side: east 90, south
	 * 180, west 270, and 0 for north and the vertical directions. This differs from
	 * Direction.toYRot, which the slopes and signs use, where south is 0. Check: rotateYAnyVector
	 * at 90 turns a north normal (0, 0, -1) into (1, 0, 0), east.
	 */
	private static double northZeroYaw(Direction direction) {
		return switch (direction) {
			case EAST -> 90.0;
			case SOUTH -> 180.0;
			case WEST -> 270.0;
			default -> 0.0;
		};
	}

	/**
	 * Matches part as a whole underscore-separated token of path: the whole path, the last token,
	 * the first token, or a token between two underscores. Example: white_sail and sail_white
	 * match sail, while sails and sailor do not.
	 */
	private static boolean hasPathPart(String path, String part) {
		return path.equals(part)
				|| path.endsWith("_" + part)
				|| path.startsWith(part + "_")
				|| path.contains("_" + part + "_");
	}

	/**
	 * Any path with a sail token except sail_frame itself and paths ending in _sail_frame.
	 */
	private static boolean isCreateSailPath(String path) {
		return hasPathPart(path, "sail") && !path.equals("sail_frame") && !path.endsWith("_sail_frame");
	}

	private static boolean isAeronauticsEnvelopePath(String path) {
		return path.endsWith("_envelope") || path.endsWith("_envelope_encased_shaft");
	}

	private static boolean isAnotherFurnitureLampPath(String path) {
		return path.endsWith("_lamp") && !path.endsWith("_lamp_connector");
	}

	/**
	 * Expands a short texture name into a full resource path; for example, (fenvedor,
	 * block/compat/candle_dye) becomes fenvedor:textures/block/compat/candle_dye.png.
	 */
	private static ResourceLocation texture(String namespace, String path) {
		return ResourceLocation.fromNamespaceAndPath(namespace, "textures/" + path + ".png");
	}

	/**
	 * Requires the concrete class's package prefix and one of five package segments anywhere in
	 * the name.
	 */
	private static boolean isBigCannonsBlock(String className) {
		return className.startsWith("rbasamoyai.createbigcannons.")
				&& (className.contains(".cannons.")
						|| className.contains(".cannon_control.")
						|| className.contains(".cannon_loading.")
						|| className.contains(".crafting.")
						|| className.contains(".munitions."));
	}

	/**
	 * Walks the class and every superclass, so subclasses of the named class also match, unlike
	 * the prefix tests on the concrete class. The loop ends after Object, whose superclass is
	 * null.
	 */
	public static boolean isGabesTweaksPottery(BlockState state) {
		Class<?> type = state.getBlock().getClass();
		while (type != null) {
			if ("com.psxga.hardcoresurvival.PotteryBlock".equals(type.getName())) {
				return true;
			}
			type = type.getSuperclass();
		}
		return false;
	}

	/**
	 * Uses the same superclass walk as isGabesTweaksPottery, for the chewed-log class.
	 */
	public static boolean isGabesTweaksChewedLog(BlockState state) {
		Class<?> type = state.getBlock().getClass();
		while (type != null) {
			if ("com.psxga.hardcoresurvival.ChewedLogBlock".equals(type.getName())) {
				return true;
			}
			type = type.getSuperclass();
		}
		return false;
	}

	/**
	 * Builds a log narrowed by damage as stacked boxes in sixteenths, laid out along local y and
	 * then turned to the axis by orientedChewedBox. Damage is clamped to 0..3; both connection
	 * flags default to true and the axis defaults to Y. A connected end gets a 1/16 full-size cap
	 * plus rings that widen step by step toward it. An unconnected end gets neither, and the core
	 * runs to that end.
	 */
	private static PaintSurface[] chewedLogSurfaces(BlockState state) {
		int damage = Math.max(0, Math.min(3, intValue(state, "damage", 0)));
		boolean negativeConnected = booleanValue(state, "negative_connected", true);
		boolean positiveConnected = booleanValue(state, "positive_connected", true);
		Direction.Axis axis = axisValue(state, "axis", Direction.Axis.Y);
		List<PaintSurface> surfaces = new ArrayList<>();

		// Example: damage 2 with both ends connected gives a core 3..13 across and 5..11 along.
		// The negative side adds rings 1..15 over 0..3 and 2..14 over 3..5, plus the cap 0..1. The
		// positive side mirrors them: 2..14 over 11..13, 1..15 over 13..16, and the cap 15..16.
		// Damage 0 leaves a 1..15 core over the full length.
		int coreStart = damage + 1;
		int coreEnd = 16 - damage - 1;
		int negativeStart = damage == 0 || !negativeConnected ? 0 : 2 * damage + 1;
		int positiveEnd = damage == 0 || !positiveConnected ? 16 : 16 - (2 * damage + 1);
		addChewedBox(surfaces, axis, coreStart, negativeStart, coreStart, coreEnd, positiveEnd, coreEnd);

		if (negativeConnected) {
			for (int i = 1; i <= damage; i++) {
				int eaten = i == 1 ? 0 : 2 * i - 1;
				addChewedBox(surfaces, axis, i, eaten, i, 16 - i, 2 * i + 1, 16 - i);
			}
			addChewedBox(surfaces, axis, 0, 0, 0, 16, 1, 16);
		}
		if (positiveConnected) {
			for (int i = damage; i >= 1; i--) {
				int start = 16 - (2 * i + 1);
				int end = i == 1 ? 16 : 16 - (2 * i - 1);
				addChewedBox(surfaces, axis, i, start, i, 16 - i, end, 16 - i);
			}
			addChewedBox(surfaces, axis, 0, 15, 0, 16, 16, 16);
		}

		return surfaces.toArray(new PaintSurface[0]);
	}

	private static void addChewedBox(List<PaintSurface> surfaces, Direction.Axis axis, int x0, int y0, int z0,
			int x1, int y1, int z1) {
		// Boxes get unturned faces whose UV comes from their extent, through the three-argument
		// addBoxSurface.
		AABB bounds = orientedChewedBox(axis, x0 / 16.0, y0 / 16.0, z0 / 16.0, x1 / 16.0, y1 / 16.0, z1 / 16.0);
		addBoxSurface(surfaces, Direction.DOWN, bounds);
		addBoxSurface(surfaces, Direction.UP, bounds);
		addBoxSurface(surfaces, Direction.NORTH, bounds);
		addBoxSurface(surfaces, Direction.SOUTH, bounds);
		addBoxSurface(surfaces, Direction.WEST, bounds);
		addBoxSurface(surfaces, Direction.EAST, bounds);
	}

	/**
	 * Maps a box whose length lies on v onto the log axis. For X, v goes to x and u to y. For Z, v
	 * goes to z and the third range to y. For Y, the box stays as given.
	 */
	private static AABB orientedChewedBox(Direction.Axis axis, double u0, double v0, double z0,
			double u1, double v1, double z1) {
		return switch (axis) {
			case X -> new AABB(v0, u0, z0, v1, u1, z1);
			case Z -> new AABB(u0, z0, v0, u1, z1, v1);
			case Y -> new AABB(u0, v0, z0, u1, v1, z1);
		};
	}

	/**
	 * Builds a wedge that, at yaw 0, rises from lowY at z 0 to highY at z 1. It is flipped upside
	 * down when half is top, then turned by the facing's toYRot rounded to whole degrees; the
	 * default facing, south, gives yaw 0. The sides are trapezoids, or triangles when lowY is 0.
	 */
	private static PaintSurface[] slopeSurfaces(BlockState state, double lowY, double highY) {
		Direction facing = directionValue(state, "facing", Direction.SOUTH);
		boolean upsideDown = isTopHalf(state);
		int yaw = Math.round(facing.toYRot());
		List<PaintSurface> surfaces = new ArrayList<>(6);

		// Bottom
		addSurface(surfaces, upsideDown, yaw,
				new Vec3(0, 0, 0), new Vec3(1, 0, 0), new Vec3(1, 0, 1), new Vec3(0, 0, 1),
				new Vec3(0, -1, 0));

		// Sloped top, rising from lowY at z = 0 to highY at z = 1.
		Vec3 slopeNormal = new Vec3(0, 1, -(highY - lowY)).normalize();
		// Example: lowY 0.5 and highY 1 give a slope normal of (0, 1, -0.5) before normalizing, so
		// the face is tagged UP.
		addSurface(surfaces, upsideDown, yaw,
				new Vec3(0, lowY, 0), new Vec3(1, lowY, 0), new Vec3(1, highY, 1), new Vec3(0, highY, 1),
				slopeNormal);

		// End faces at z = 0 and z = 1, only when they have height.
		if (lowY > EPSILON) {
			addSurface(surfaces, upsideDown, yaw,
					new Vec3(0, 0, 0), new Vec3(1, 0, 0), new Vec3(1, lowY, 0), new Vec3(0, lowY, 0),
					new Vec3(0, 0, -1));
		}
		if (highY > EPSILON) {
			addSurface(surfaces, upsideDown, yaw,
					new Vec3(0, 0, 1), new Vec3(1, 0, 1), new Vec3(1, highY, 1), new Vec3(0, highY, 1),
					new Vec3(0, 0, 1));
		}

		// With lowY 0, the side's p01 coincides with p00, so uv treats the side as a triangle
		// whose U 0 edge has collapsed.
		addSideSurface(surfaces, upsideDown, yaw, 0.0, lowY, highY, new Vec3(-1, 0, 0));
		addSideSurface(surfaces, upsideDown, yaw, 1.0, lowY, highY, new Vec3(1, 0, 0));

		return surfaces.toArray(new PaintSurface[0]);
	}

	/**
	 * The corner order puts z 0 at p00 and p01, so p00 to p01 is the height at the low end and p10
	 * to p11 the height at the high end.
	 */
	private static void addSideSurface(List<PaintSurface> surfaces, boolean upsideDown, int yaw, double x, double yAtZ0,
			double yAtZ1, Vec3 normal) {
		addSurface(surfaces, upsideDown, yaw,
				new Vec3(x, 0, 0), new Vec3(x, 0, 1), new Vec3(x, yAtZ1, 1), new Vec3(x, yAtZ0, 0),
				normal);
	}

	/**
	 * Reads the block's shape in an empty getter at the origin and adds six unturned faces for
	 * each of its boxes. Touching or overlapping boxes each keep all six faces, including faces
	 * that lie inside the shape.
	 */
	private static PaintSurface[] boxSurfaces(BlockState state) {
		List<PaintSurface> surfaces = new ArrayList<>();
		for (AABB bounds : state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).toAabbs()) {
			addBoxSurface(surfaces, Direction.DOWN, bounds);
			addBoxSurface(surfaces, Direction.UP, bounds);
			addBoxSurface(surfaces, Direction.NORTH, bounds);
			addBoxSurface(surfaces, Direction.SOUTH, bounds);
			addBoxSurface(surfaces, Direction.WEST, bounds);
			addBoxSurface(surfaces, Direction.EAST, bounds);
		}
		return surfaces.toArray(new PaintSurface[0]);
	}

	/**
	 * Hanging signs are tested first, then wall signs; anything else is treated as a standing
	 * sign.
	 */
	private static PaintSurface[] signSurfaces(BlockState state) {
		if (PaintedBlockKinds.isHangingSignLike(state)) {
			return hangingSignSurfaces(state);
		}
		return PaintedBlockKinds.isWallSignLike(state) ? wallSignSurfaces(state) : standingSignSurfaces(state);
	}

	/**
	 * Standing sign board over the full width, y 14/24..26/24, so it reaches above the block top.
	 * Its faces sit 2/48 either side of the centre plane z 0.5, and it is turned by signYaw.
	 */
	private static PaintSurface[] standingSignSurfaces(BlockState state) {
		double yaw = signYaw(state);
		double depth = 2.0 / 48.0;
		return boardSurfaces(yaw, 0.0, 1.0, 14.0 / 24.0, 26.0 / 24.0, 0.5 - depth, 0.5 + depth);
	}

	/**
	 * Wall sign board, y 9/32..25/32, with faces 2/48 either side of z 2/32, turned by signYaw.
	 */
	private static PaintSurface[] wallSignSurfaces(BlockState state) {
		double yaw = signYaw(state);
		double depth = 2.0 / 48.0;
		return boardSurfaces(yaw, 0.0, 1.0, 9.0 / 32.0, 25.0 / 32.0, 2.0 / 32.0 - depth, 2.0 / 32.0 + depth);
	}

	/**
	 * Hanging sign board, x 2/32..30/32 and y 0..20/32, with faces at z 0.4375 and 0.5625, turned
	 * by signYaw.
	 */
	private static PaintSurface[] hangingSignSurfaces(BlockState state) {
		double yaw = signYaw(state);
		return boardSurfaces(yaw, 2.0 / 32.0, 30.0 / 32.0, 0.0, 20.0 / 32.0, 0.4375, 0.5625);
	}

	/**
	 * Builds the front face at maxZ with normal +z and the back face at minZ with normal -z. p00
	 * is the top-left corner as seen from that side and p01 the bottom-left, so on both faces U
	 * runs left to right and V runs top to bottom for a viewer facing it.
	 */
	private static PaintSurface[] boardSurfaces(double yaw, double minX, double maxX, double minY, double maxY,
			double minZ, double maxZ) {
		List<PaintSurface> surfaces = new ArrayList<>(2);
		addSignSurface(surfaces, yaw,
				new Vec3(minX, maxY, maxZ), new Vec3(maxX, maxY, maxZ), new Vec3(maxX, minY, maxZ),
				new Vec3(minX, minY, maxZ), new Vec3(0, 0, 1));
		addSignSurface(surfaces, yaw,
				new Vec3(maxX, maxY, minZ), new Vec3(minX, maxY, minZ), new Vec3(minX, minY, minZ),
				new Vec3(maxX, minY, minZ), new Vec3(0, 0, -1));
		return surfaces.toArray(new PaintSurface[0]);
	}

	/**
	 * Turns the corners about the block centre by any yaw, and the normal without translation. The
	 * face gets the direction nearest the turned normal, bounds from the turned corners, plane 0
	 * and UV 0..1. A normal that normalizes to zero drops the face.
	 */
	private static void addSignSurface(List<PaintSurface> surfaces, double yaw, Vec3 p00, Vec3 p10, Vec3 p11, Vec3 p01,
			Vec3 normal) {
		p00 = rotateYAny(p00, yaw);
		p10 = rotateYAny(p10, yaw);
		p11 = rotateYAny(p11, yaw);
		p01 = rotateYAny(p01, yaw);
		normal = rotateYAnyVector(normal, yaw).normalize();
		if (normal.lengthSqr() < EPSILON) {
			return;
		}
		surfaces.add(new PaintSurface(Direction.getNearest(normal), bounds(p00, p10, p11, p01), 0.0,
				0.0, 1.0, 0.0, 1.0, p00, p10, p11, p01, normal));
	}

	/**
	 * An integer rotation property counts sixteenths of a turn, 22.5 degrees each, and floorMod
	 * keeps a negative value in 0..15; for example, 4 gives 90. Without that property the facing's
	 * toYRot is used, with south as the default, giving 0.
	 */
	private static double signYaw(BlockState state) {
		Comparable<?> rotation = propertyValue(state, "rotation");
		if (rotation instanceof Integer rotationValue) {
			return Math.floorMod(rotationValue, 16) * 360.0 / 16.0;
		}
		return directionValue(state, "facing", Direction.SOUTH).toYRot();
	}

	/**
	 * Adds one unturned face whose UV range is the box's extent on the face's two in-plane axes,
	 * so a box smaller than the block maps to the matching part of the 0..1 range. Example: the
	 * top of a box with x 0.25..0.75 and z 0..0.5 gets U 0.25..0.75 and V 0..0.5. The face tag is
	 * the given direction.
	 */
	private static void addBoxSurface(List<PaintSurface> surfaces, Direction face, AABB bounds) {
		Vec3 p00;
		Vec3 p10;
		Vec3 p11;
		Vec3 p01;
		double minU;
		double maxU;
		double minV;
		double maxV;

		switch (face) {
			case DOWN -> {
				p00 = new Vec3(bounds.minX, bounds.minY, bounds.minZ);
				p10 = new Vec3(bounds.maxX, bounds.minY, bounds.minZ);
				p11 = new Vec3(bounds.maxX, bounds.minY, bounds.maxZ);
				p01 = new Vec3(bounds.minX, bounds.minY, bounds.maxZ);
				minU = bounds.minX;
				maxU = bounds.maxX;
				minV = bounds.minZ;
				maxV = bounds.maxZ;
			}
			case UP -> {
				p00 = new Vec3(bounds.minX, bounds.maxY, bounds.minZ);
				p10 = new Vec3(bounds.maxX, bounds.maxY, bounds.minZ);
				p11 = new Vec3(bounds.maxX, bounds.maxY, bounds.maxZ);
				p01 = new Vec3(bounds.minX, bounds.maxY, bounds.maxZ);
				minU = bounds.minX;
				maxU = bounds.maxX;
				minV = bounds.minZ;
				maxV = bounds.maxZ;
			}
			case NORTH -> {
				p00 = new Vec3(bounds.minX, bounds.minY, bounds.minZ);
				p10 = new Vec3(bounds.maxX, bounds.minY, bounds.minZ);
				p11 = new Vec3(bounds.maxX, bounds.maxY, bounds.minZ);
				p01 = new Vec3(bounds.minX, bounds.maxY, bounds.minZ);
				minU = bounds.minX;
				maxU = bounds.maxX;
				minV = bounds.minY;
				maxV = bounds.maxY;
			}
			case SOUTH -> {
				p00 = new Vec3(bounds.minX, bounds.minY, bounds.maxZ);
				p10 = new Vec3(bounds.maxX, bounds.minY, bounds.maxZ);
				p11 = new Vec3(bounds.maxX, bounds.maxY, bounds.maxZ);
				p01 = new Vec3(bounds.minX, bounds.maxY, bounds.maxZ);
				minU = bounds.minX;
				maxU = bounds.maxX;
				minV = bounds.minY;
				maxV = bounds.maxY;
			}
			case WEST -> {
				p00 = new Vec3(bounds.minX, bounds.minY, bounds.minZ);
				p10 = new Vec3(bounds.minX, bounds.minY, bounds.maxZ);
				p11 = new Vec3(bounds.minX, bounds.maxY, bounds.maxZ);
				p01 = new Vec3(bounds.minX, bounds.maxY, bounds.minZ);
				minU = bounds.minZ;
				maxU = bounds.maxZ;
				minV = bounds.minY;
				maxV = bounds.maxY;
			}
			default -> {
				p00 = new Vec3(bounds.maxX, bounds.minY, bounds.minZ);
				p10 = new Vec3(bounds.maxX, bounds.minY, bounds.maxZ);
				p11 = new Vec3(bounds.maxX, bounds.maxY, bounds.maxZ);
				p01 = new Vec3(bounds.maxX, bounds.maxY, bounds.minZ);
				minU = bounds.minZ;
				maxU = bounds.maxZ;
				minV = bounds.minY;
				maxV = bounds.maxY;
			}
		}

		Vec3 normal = new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
		surfaces.add(new PaintSurface(face, bounds(p00, p10, p11, p01), 0.0, minU, maxU, minV, maxV,
				p00, p10, p11, p01, normal));
	}

	/**
	 * Flips the corners and normal upside down when asked, then turns them by a quarter-turn yaw.
	 * The face is tagged from the turned normal, and dropped if that normal normalizes to zero.
	 */
	private static void addSurface(List<PaintSurface> surfaces, boolean upsideDown, int yaw, Vec3 p00, Vec3 p10, Vec3 p11,
			Vec3 p01, Vec3 normal) {
		Vec3 t00 = transformPoint(p00, upsideDown, yaw);
		Vec3 t10 = transformPoint(p10, upsideDown, yaw);
		Vec3 t11 = transformPoint(p11, upsideDown, yaw);
		Vec3 t01 = transformPoint(p01, upsideDown, yaw);
		Vec3 n = transformNormal(normal, upsideDown, yaw);
		if (n.lengthSqr() < EPSILON) {
			return;
		}

		surfaces.add(new PaintSurface(Direction.getNearest(n), bounds(t00, t10, t11, t01), 0.0,
				0.0, 1.0, 0.0, 1.0, t00, t10, t11, t01, n));
	}

	/**
	 * Builds the vertical slope as a floor wedge running from z 0 to z 1 and stands it up with
	 * transformVerticalPoint. That turn sends the wedge's bottom normal (0, -1, 0) to +x and its
	 * two triangle sides to down and up. So at yaw 0 the full face points east, the back face
	 * south, and the triangles lie on the bottom and top.
	 */
	private static PaintSurface[] verticalSlopeSurfaces(BlockState state) {
		Direction facing = directionValue(state, "facing", Direction.SOUTH);
		int yaw = Math.round(facing.toYRot());
		List<PaintSurface> surfaces = new ArrayList<>(5);

		// Faces are given in the unrotated frame, then turned upright and by yaw.
		addVerticalSurface(surfaces, yaw,
				new Vec3(0, 0, 0), new Vec3(1, 0, 0), new Vec3(1, 0, 1), new Vec3(0, 0, 1),
				new Vec3(0, -1, 0));
		// Diagonal slope face.
		addVerticalSurface(surfaces, yaw,
				new Vec3(0, 0, 0), new Vec3(1, 0, 0), new Vec3(1, 1, 1), new Vec3(0, 1, 1),
				new Vec3(0, 1, -1));
		addVerticalSurface(surfaces, yaw,
				new Vec3(0, 0, 1), new Vec3(1, 0, 1), new Vec3(1, 1, 1), new Vec3(0, 1, 1),
				new Vec3(0, 0, 1));
		// Triangular sides.
		addVerticalSurface(surfaces, yaw,
				new Vec3(0, 0, 0), new Vec3(0, 0, 1), new Vec3(0, 1, 1), new Vec3(0, 0, 0),
				new Vec3(-1, 0, 0));
		// Both triangles repeat their first corner as p01, so uv handles them as triangles whose U
		// 0 edge has collapsed.
		addVerticalSurface(surfaces, yaw,
				new Vec3(1, 0, 0), new Vec3(1, 0, 1), new Vec3(1, 1, 1), new Vec3(1, 0, 0),
				new Vec3(1, 0, 0));

		return surfaces.toArray(new PaintSurface[0]);
	}

	/**
	 * Works like addSurface, but with the fixed upright turn before the yaw and no flip.
	 */
	private static void addVerticalSurface(List<PaintSurface> surfaces, int yaw, Vec3 p00, Vec3 p10, Vec3 p11,
			Vec3 p01, Vec3 normal) {
		Vec3 t00 = transformVerticalPoint(p00, yaw);
		Vec3 t10 = transformVerticalPoint(p10, yaw);
		Vec3 t11 = transformVerticalPoint(p11, yaw);
		Vec3 t01 = transformVerticalPoint(p01, yaw);
		Vec3 n = transformVerticalNormal(normal, yaw);
		if (n.lengthSqr() < EPSILON) {
			return;
		}
		surfaces.add(new PaintSurface(Direction.getNearest(n), bounds(t00, t10, t11, t01), 0.0,
				0.0, 1.0, 0.0, 1.0, t00, t10, t11, t01, n));
	}

	/**
	 * Intersects the segment from eye to target with the face's plane through p00, moved to the
	 * block position. The point is kept only if it lies on the segment and uv places it inside the
	 * face. The normal's sign cancels in t, so a face can be hit from either side. Example: top
	 * face at y 1 of the block at (0, 64, 0), eye (0.5, 66, 0.5), target (0.5, 64, 0.5):
	 * denominator -2, t 0.5, hit at (0.5, 65, 0.5), squared distance 1.
	 */
	private static @Nullable SurfaceHit intersect(PaintSurface surface, BlockPos pos, Vec3 eye, Vec3 target) {
		// Faces without corners or normal, such as those from unitSurface, cannot be intersected.
		if (surface.p00() == null || surface.p10() == null || surface.p01() == null || surface.normal() == null) {
			return null;
		}

		Vec3 origin = surface.p00().add(pos.getX(), pos.getY(), pos.getZ());
		Vec3 direction = target.subtract(eye);
		double denominator = surface.normal().dot(direction);
		// A segment parallel to the plane, or of zero length, never meets it.
		if (Math.abs(denominator) < EPSILON) {
			return null;
		}

		double t = surface.normal().dot(origin.subtract(eye)) / denominator;
		// A t outside 0..1, beyond a small tolerance, means the plane is met behind the eye or
		// past the target.
		if (t < -EPSILON || t > 1.0 + EPSILON) {
			return null;
		}

		Vec3 location = eye.add(direction.scale(t));
		// uv works in block-local coordinates, so the hit point is first moved back by the block
		// position.
		Uv uv = uv(surface, location.subtract(pos.getX(), pos.getY(), pos.getZ()));
		// uv can return values slightly outside 0..1, so the range is checked here with EPSILON.
		if (uv == null || uv.u() < -EPSILON || uv.u() > 1.0 + EPSILON || uv.v() < -EPSILON || uv.v() > 1.0 + EPSILON) {
			return null;
		}

		return new SurfaceHit(surface.face(), surface.pixelForHit(location, pos), location,
				location.distanceToSqr(eye), surface);
	}

	/**
	 * Finds the face coordinates of a point already on the plane, or returns null when the face is
	 * degenerate or, for triangles, the point lies outside. A quad is first solved as a
	 * parallelogram from p00 along p10 and p01, then refined against its true bilinear shape.
	 */
	private static @Nullable Uv uv(PaintSurface surface, Vec3 point) {
		// For a triangle with p01 equal to p00, inside means V is not above U. Example on a slope
		// side with corners (x, 0, 0), (x, 0, 1), (x, 1, 1): the point at z 0.5, y 0.3 gives U 0.5
		// and V 0.3, which is inside.
		if (isTriangleAtMinU(surface)) {
			Uv uv = triangleAtMinUUv(surface, point);
			return uv.v() <= uv.u() + EPSILON ? uv : null;
		}

		// Solves q = ru·u + rv·v by least squares through the 2 by 2 normal equations; a zero
		// determinant means u and v are parallel or zero. Example: corners (0,1,0), (1,1,0) and
		// (0,1,1) with point (0.25, 1, 0.75) give ru 0.25 and rv 0.75.
		Vec3 u = surface.p10().subtract(surface.p00());
		Vec3 v = surface.p01().subtract(surface.p00());
		Vec3 q = point.subtract(surface.p00());
		double uu = u.lengthSqr();
		double uv = u.dot(v);
		double vv = v.lengthSqr();
		double qu = q.dot(u);
		double qv = q.dot(v);
		double denominator = uu * vv - uv * uv;
		if (Math.abs(denominator) < EPSILON) {
			return null;
		}

		double ru = (qu * vv - qv * uv) / denominator;
		double rv = (qv * uu - qu * uv) / denominator;
		// For a triangle with p11 equal to p01, barycentric bounds are checked first. Then U is
		// divided by 1 - rv, so each row across the triangle spans 0..1; on the apex row, where rv
		// is 1, U is set to 0.5.
		if (isTriangle(surface)) {
			if (ru < -EPSILON || rv < -EPSILON || ru + rv > 1.0 + EPSILON) {
				return null;
			}
			double denominatorV = 1.0 - rv;
			double returnedU = Math.abs(denominatorV) < EPSILON ? 0.5 : ru / denominatorV;
			return new Uv(returnedU, rv);
		}
		// Without p11, the parallelogram answer is final.
		if (surface.p11() == null) {
			return new Uv(ru, rv);
		}

		// Refine with Newton steps to invert the bilinear map of a general quad.
		for (int i = 0; i < 6; i++) {
			Vec3 current = bilerp(surface, ru, rv);
			Vec3 error = current.subtract(point);
			// Stops once the mapped point is within 1e-6 of the target. For a parallelogram, such
			// as any rectangle, the first estimate is exact and no step is taken.
			if (error.lengthSqr() < 1.0E-12) {
				break;
			}

			// du and dv are the partial derivatives of the bilinear map at the current estimate.
			// The step solves the same 2 by 2 least-squares system with them, and a singular
			// system ends the refinement with the last estimate.
			Vec3 du = surface.p10().subtract(surface.p00()).scale(1.0 - rv)
					.add(surface.p11().subtract(surface.p01()).scale(rv));
			Vec3 dv = surface.p01().subtract(surface.p00()).scale(1.0 - ru)
					.add(surface.p11().subtract(surface.p10()).scale(ru));
			double duu = du.lengthSqr();
			double duv = du.dot(dv);
			double dvv = dv.lengthSqr();
			double eu = error.dot(du);
			double ev = error.dot(dv);
			double duvDenominator = duu * dvv - duv * duv;
			if (Math.abs(duvDenominator) < EPSILON) {
				break;
			}
			ru -= (eu * dvv - ev * duv) / duvDenominator;
			rv -= (ev * duu - eu * duv) / duvDenominator;
		}
		return new Uv(ru, rv);
	}

	/**
	 * True when p11 and p01 coincide, so the far edge has collapsed to a point.
	 */
	private static boolean isTriangle(PaintSurface surface) {
		return surface.p11() != null && surface.p01() != null && surface.p11().distanceToSqr(surface.p01()) < EPSILON;
	}

	/**
	 * True when p01 coincides with p00, so the U 0 edge has collapsed; uv checks this case first.
	 */
	private static boolean isTriangleAtMinU(PaintSurface surface) {
		return surface.p11() != null && surface.p01() != null && surface.p00().distanceToSqr(surface.p01()) < EPSILON;
	}

	/**
	 * U is the point's projection along p00 to p10 and V its projection along the edge p10 to p11,
	 * each divided by that edge's squared length. A zero-length edge gives U 0.5 or V 0.
	 */
	private static Uv triangleAtMinUUv(PaintSurface surface, Vec3 point) {
		Vec3 u = surface.p10().subtract(surface.p00());
		Vec3 v = surface.p11().subtract(surface.p10());
		Vec3 q = point.subtract(surface.p00());
		double uu = u.lengthSqr();
		double vv = v.lengthSqr();
		double returnedU = uu < EPSILON ? 0.5 : q.dot(u) / uu;
		double returnedV = vv < EPSILON ? 0.0 : q.dot(v) / vv;
		return new Uv(returnedU, returnedV);
	}

	/**
	 * Bilinear point: u runs along both p00 to p10 and p01 to p11, and v runs between those two
	 * points; (0, 0) is p00 and (1, 1) is p11.
	 */
	private static Vec3 bilerp(PaintSurface surface, double u, double v) {
		return lerp(lerp(surface.p00(), surface.p10(), u), lerp(surface.p01(), surface.p11(), u), v);
	}

	private static Vec3 lerp(Vec3 a, Vec3 b, double delta) {
		return new Vec3(a.x + (b.x - a.x) * delta, a.y + (b.y - a.y) * delta, a.z + (b.z - a.z) * delta);
	}

	/**
	 * The property helpers return the fallback when the property is missing or holds another type.
	 */
	private static Direction directionValue(BlockState state, String name, Direction fallback) {
		Comparable<?> value = propertyValue(state, name);
		return value instanceof Direction direction ? direction : fallback;
	}

	private static Direction.Axis axisValue(BlockState state, String name, Direction.Axis fallback) {
		Comparable<?> value = propertyValue(state, name);
		return value instanceof Direction.Axis axis ? axis : fallback;
	}

	private static int intValue(BlockState state, String name, int fallback) {
		Comparable<?> value = propertyValue(state, name);
		return value instanceof Integer integer ? integer : fallback;
	}

	private static boolean booleanValue(BlockState state, String name, boolean fallback) {
		Comparable<?> value = propertyValue(state, name);
		return value instanceof Boolean bool ? bool : fallback;
	}

	/**
	 * A missing half property counts as bottom.
	 */
	private static boolean isTopHalf(BlockState state) {
		Comparable<?> half = propertyValue(state, "half");
		return half != null && "top".equalsIgnoreCase(String.valueOf(half));
	}

	/**
	 * Linear scan on the exact name; returns the first property with that name, or null when none
	 * matches.
	 */
	private static @Nullable Comparable<?> propertyValue(BlockState state, String name) {
		for (var property : state.getProperties()) {
			if (property.getName().equals(name)) {
				return state.getValue(property);
			}
		}
		return null;
	}

	/**
	 * Mirrors in y about 0.5, then turns by quarter turns.
	 */
	private static Vec3 transformPoint(Vec3 point, boolean upsideDown, int yaw) {
		Vec3 result = point;
		if (upsideDown) {
			result = flipY(result);
		}
		return rotateY(result, yaw);
	}

	/**
	 * Negates the normal's y for the flip, turns it by yaw and normalizes it.
	 */
	private static Vec3 transformNormal(Vec3 normal, boolean upsideDown, int yaw) {
		Vec3 result = normal;
		if (upsideDown) {
			result = new Vec3(result.x, -result.y, result.z);
		}
		return rotateYVector(result, yaw).normalize();
	}

	/**
	 * rotateZ treats -90 as 270, mapping (x, y, z) to (1 - y, x, z); for example, the wedge corner
	 * (1, 0, 0) goes to (1, 1, 0).
	 */
	private static Vec3 transformVerticalPoint(Vec3 point, int yaw) {
		return rotateY(rotateZ(point, -90), yaw);
	}

	private static Vec3 transformVerticalNormal(Vec3 normal, int yaw) {
		return rotateYVector(rotateZVector(normal, -90), yaw).normalize();
	}

	/**
	 * Mirrors a point about y 0.5 within the block; for example, 0.25 becomes 0.75.
	 */
	private static Vec3 flipY(Vec3 point) {
		return new Vec3(point.x, 1.0 - point.y, point.z);
	}

	/**
	 * Quarter turns about the block's vertical centre line. Any angle other than 90, 180 or 270
	 * after normalizing, including 0, leaves the point as is. Example at 90: corner (0, y, 0) goes
	 * to (1, y, 0), the same sense as rotateYAny.
	 */
	private static Vec3 rotateY(Vec3 point, int yaw) {
		int angle = normalizedAngle(yaw);
		return switch (angle) {
			case 90 -> new Vec3(1.0 - point.z, point.y, point.x);
			case 180 -> new Vec3(1.0 - point.x, point.y, 1.0 - point.z);
			case 270 -> new Vec3(point.z, point.y, 1.0 - point.x);
			default -> point;
		};
	}

	/**
	 * Turns about the vertical line at x 0.5, z 0.5 by any angle. Sine and cosine of quarter turns
	 * are not exact in floating point, so results can differ from rotateY by tiny amounts.
	 */
	private static Vec3 rotateYAny(Vec3 point, double yaw) {
		double radians = Math.toRadians(yaw);
		double dx = point.x - 0.5;
		double dz = point.z - 0.5;
		double sin = Math.sin(radians);
		double cos = Math.cos(radians);
		return new Vec3(0.5 + dx * cos - dz * sin, point.y, 0.5 + dx * sin + dz * cos);
	}

	/**
	 * The same quarter turns as rotateY, for directions, without the move to the block centre.
	 */
	private static Vec3 rotateYVector(Vec3 vector, int yaw) {
		int angle = normalizedAngle(yaw);
		return switch (angle) {
			case 90 -> new Vec3(-vector.z, vector.y, vector.x);
			case 180 -> new Vec3(-vector.x, vector.y, -vector.z);
			case 270 -> new Vec3(vector.z, vector.y, -vector.x);
			default -> vector;
		};
	}

	/**
	 * Turns a direction by any yaw, in the same sense as rotateYAny, without translation.
	 */
	private static Vec3 rotateYAnyVector(Vec3 vector, double yaw) {
		double radians = Math.toRadians(yaw);
		double sin = Math.sin(radians);
		double cos = Math.cos(radians);
		return new Vec3(vector.x * cos - vector.z * sin, vector.y, vector.x * sin + vector.z * cos);
	}

	/**
	 * Turns about the line at y 0.5, z 0.5 by any angle; at 90 degrees, a point at y 1, z 0.5
	 * moves to y 0.5, z 1.
	 */
	private static Vec3 rotateXAny(Vec3 point, double degrees) {
		double radians = Math.toRadians(degrees);
		double dy = point.y - 0.5;
		double dz = point.z - 0.5;
		double sin = Math.sin(radians);
		double cos = Math.cos(radians);
		return new Vec3(point.x, 0.5 + dy * cos - dz * sin, 0.5 + dy * sin + dz * cos);
	}

	/**
	 * Direction form of rotateXAny, without translation.
	 */
	private static Vec3 rotateXAnyVector(Vec3 vector, double degrees) {
		double radians = Math.toRadians(degrees);
		double sin = Math.sin(radians);
		double cos = Math.cos(radians);
		return new Vec3(vector.x, vector.y * cos - vector.z * sin, vector.y * sin + vector.z * cos);
	}

	/**
	 * Quarter turns of a direction about Z; other angles leave it as is.
	 */
	private static Vec3 rotateZVector(Vec3 vector, int zRotation) {
		int angle = normalizedAngle(zRotation);
		return switch (angle) {
			case 90 -> new Vec3(vector.y, -vector.x, vector.z);
			case 180 -> new Vec3(-vector.x, -vector.y, vector.z);
			case 270 -> new Vec3(-vector.y, vector.x, vector.z);
			default -> vector;
		};
	}

	/**
	 * Quarter turns of a point about the block's Z centre line; at 90, (x, y) becomes (y, 1 - x).
	 */
	private static Vec3 rotateZ(Vec3 point, int zRotation) {
		int angle = normalizedAngle(zRotation);
		return switch (angle) {
			case 90 -> new Vec3(point.y, 1.0 - point.x, point.z);
			case 180 -> new Vec3(1.0 - point.x, 1.0 - point.y, point.z);
			case 270 -> new Vec3(1.0 - point.y, point.x, point.z);
			default -> point;
		};
	}

	/**
	 * Java's % keeps the sign, so negative results are raised by 360; for example, -90 gives 270
	 * and 450 gives 90.
	 */
	private static int normalizedAngle(int yaw) {
		int angle = yaw % 360;
		return angle < 0 ? angle + 360 : angle;
	}

	/**
	 * Axis-aligned box around the four corners; for a face lying in an axis plane, one extent is
	 * zero.
	 */
	private static AABB bounds(Vec3 p00, Vec3 p10, Vec3 p11, Vec3 p01) {
		return new AABB(
				Math.min(Math.min(p00.x, p10.x), Math.min(p11.x, p01.x)),
				Math.min(Math.min(p00.y, p10.y), Math.min(p11.y, p01.y)),
				Math.min(Math.min(p00.z, p10.z), Math.min(p11.z, p01.z)),
				Math.max(Math.max(p00.x, p10.x), Math.max(p11.x, p01.x)),
				Math.max(Math.max(p00.y, p10.y), Math.max(p11.y, p01.y)),
				Math.max(Math.max(p00.z, p10.z), Math.max(p11.z, p01.z)));
	}

	/**
	 * A hit on one block: the face tag, the pixel from the face's pixelForHit, the world location,
	 * the squared distance from the eye, and the face itself.
	 */
	public record SurfaceHit(Direction face, int pixel, Vec3 location, double distanceSqr, PaintSurface surface) {
	}

	/**
	 * SurfaceHit plus the immutable position of the block that was hit.
	 */
	public record BlockSurfaceHit(BlockPos pos, Direction face, int pixel, Vec3 location, double distanceSqr,
			PaintSurface surface) {
	}

	/**
	 * Face coordinates from uv; inside a face both lie in 0..1, within EPSILON.
	 */
	private record Uv(double u, double v) {
	}
}
