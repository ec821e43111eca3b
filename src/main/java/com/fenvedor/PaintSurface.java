/*
 * Works out where the paint on one block face sits in block-local space and how 64x64 paint pixels
 * map onto it. `of` chooses the case from the block state. A plain face becomes an axis-aligned
 * rectangle inside the block's shape bounds, with the five quad fields left null. A chest lid top,
 * an open door or the top or bottom of an open trapdoor becomes a four-corner quad with its own
 * normal. `pixelForHit` turns a ray hit into a pixel index, and `localPosition` and `pixelBounds`
 * turn UVs and pixel indices back into positions. `storageFace` and `movingBlockRenderFace` are
 * inverse face mappings for swung doors and trapdoors.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.LidBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Describes the 0..1 UV rectangle used for a block face.
 * <p>
 * Regular faces are axis-aligned and normalize the current block's shape bounds. Open doors use their facing
 * and hinge state to project the painted surface onto the swung slab, and open trapdoors and chest lids are
 * described by arbitrary quads.
 */
public record PaintSurface(
		Direction face,
		AABB bounds,
		double plane,
		double minU,
		double maxU,
		double minV,
		double maxV,
		Vec3 p00,
		Vec3 p10,
		Vec3 p11,
		Vec3 p01,
		Vec3 normal
) {
	/**
	 * Used when the block's shape is empty and as the door bounds for a vertical facing, so the UV
	 * ranges never collapse to zero width.
	 */
	private static final AABB FULL_BLOCK = new AABB(0.0, 0.0, 0.0, 1.0, 1.0, 1.0);

	/**
	 * Uses a partial tick of 1.0, so a chest lid is measured at its end-of-tick openness.
	 */
	public static PaintSurface of(BlockGetter level, BlockPos pos, Direction face) {
		return of(level, pos, face, 1.0F);
	}

	/**
	 * The order of the checks matters. The chest lid top needs a LidBlockEntity and is taken
	 * first. An open door is built from fixed closed-door bounds, so it returns before the shape
	 * lookup. An open trapdoor gives null for its side faces, which then fall through to the
	 * axis-aligned path.
	 */
	public static PaintSurface of(BlockGetter level, BlockPos pos, Direction face, float partialTick) {
		BlockState state = level.getBlockState(pos);
		if (face == Direction.UP && PaintedBlockKinds.isChestLike(level, pos, state)
				&& level.getBlockEntity(pos) instanceof LidBlockEntity lid) {
			return chestLidSurface(state, lid.getOpenNess(partialTick));
		}

		if (state.getBlock() instanceof DoorBlock && state.getValue(DoorBlock.OPEN)) {
			return openDoorSurface(state, face);
		}

		VoxelShape shape = level.getBlockState(pos).getShape(level, pos);
		// An empty shape falls back to the full cube, so normalize never sees a zero range.
		AABB bounds = shape.isEmpty() ? FULL_BLOCK : shape.bounds();

		if (state.getBlock() instanceof TrapDoorBlock && state.getValue(TrapDoorBlock.OPEN)) {
			PaintSurface trapdoor = openTrapdoorSurface(state, face, bounds);
			if (trapdoor != null) {
				return trapdoor;
			}
		}

		// An open door has already returned by this point. For an open trapdoor only UP and DOWN
		// are remapped here; every other face passes through unchanged.
		return axisAligned(movingBlockRenderFace(state, face), bounds);
	}

	/**
	 * Maps the player-facing side of a moving block back to the logical face used for paint storage.
	 */
	public static Direction storageFace(BlockGetter level, BlockPos pos, Direction receivedFace) {
		BlockState state = level.getBlockState(pos);
		if (state.getBlock() instanceof DoorBlock && state.getValue(DoorBlock.OPEN)) {
			// The hinge-to-rotation choice is the reverse of the one in movingBlockRenderFace, so
			// each method undoes the other. For example, a LEFT hinge maps a received NORTH to
			// EAST for storage, and rendering turns EAST counterclockwise back to NORTH.
			Rotation rotation = state.getValue(DoorBlock.HINGE) == DoorHingeSide.LEFT
					? Rotation.CLOCKWISE
					: Rotation.COUNTER_CLOCKWISE;
			return rotateHorizontal(receivedFace, rotation);
		}

		if (state.getBlock() instanceof TrapDoorBlock && state.getValue(TrapDoorBlock.OPEN)) {
			Direction facing = state.getValue(TrapDoorBlock.FACING);
			// An open trapdoor stands upright, so a hit on its facing side is the stored top and a
			// hit on the opposite side is the stored bottom. Its other two vertical sides keep
			// their face.
			if (receivedFace == facing) {
				return Direction.UP;
			}
			if (receivedFace == facing.getOpposite()) {
				return Direction.DOWN;
			}
		}

		return receivedFace;
	}

	/**
	 * Maps a stored face to the side on which it is drawn, as the inverse of storageFace. For
	 * example, a stored UP on an open trapdoor facing EAST renders on EAST.
	 */
	private static Direction movingBlockRenderFace(BlockState state, Direction face) {
		if (state.getBlock() instanceof DoorBlock && state.getValue(DoorBlock.OPEN)) {
			Rotation rotation = state.getValue(DoorBlock.HINGE) == DoorHingeSide.LEFT
					? Rotation.COUNTER_CLOCKWISE
					: Rotation.CLOCKWISE;
			return rotateHorizontal(face, rotation);
		}

		if (state.getBlock() instanceof TrapDoorBlock && state.getValue(TrapDoorBlock.OPEN)) {
			Direction facing = state.getValue(TrapDoorBlock.FACING);
			if (face == Direction.UP) {
				return facing;
			}
			if (face == Direction.DOWN) {
				return facing.getOpposite();
			}
		}

		return face;
	}

	private static Direction rotateHorizontal(Direction direction, Rotation rotation) {
		// Vertical faces are not affected by a turn about the Y axis, and this guard keeps them
		// out of getClockWise and getCounterClockWise, which only handle horizontal directions.
		if (direction.getAxis() == Direction.Axis.Y) {
			return direction;
		}

		return rotation == Rotation.CLOCKWISE
				? direction.getClockWise()
				: direction.getCounterClockWise();
	}

	/**
	 * plane is the bounds coordinate along the face's axis, and the U/V ranges come from the other
	 * two axes. For example, NORTH on the full cube gives plane 0, U running 0..1 along X and V
	 * running 0..1 along Y.
	 */
	private static PaintSurface axisAligned(Direction face, AABB bounds) {
		return switch (face) {
			case UP -> new PaintSurface(
					face,
					bounds,
					bounds.maxY,
					bounds.minX,
					bounds.maxX,
					bounds.minZ,
					bounds.maxZ,
					null,
					null,
					null,
					null,
					null
			);
			case DOWN -> new PaintSurface(
					face,
					bounds,
					bounds.minY,
					bounds.minX,
					bounds.maxX,
					bounds.minZ,
					bounds.maxZ,
					null,
					null,
					null,
					null,
					null
			);
			case NORTH -> new PaintSurface(
					face,
					bounds,
					bounds.minZ,
					bounds.minX,
					bounds.maxX,
					bounds.minY,
					bounds.maxY,
					null,
					null,
					null,
					null,
					null
			);
			case SOUTH -> new PaintSurface(
					face,
					bounds,
					bounds.maxZ,
					bounds.minX,
					bounds.maxX,
					bounds.minY,
					bounds.maxY,
					null,
					null,
					null,
					null,
					null
			);
			case WEST -> new PaintSurface(
					face,
					bounds,
					bounds.minX,
					bounds.minZ,
					bounds.maxZ,
					bounds.minY,
					bounds.maxY,
					null,
					null,
					null,
					null,
					null
			);
			case EAST -> new PaintSurface(
					face,
					bounds,
					bounds.maxX,
					bounds.minZ,
					bounds.maxZ,
					bounds.minY,
					bounds.maxY,
					null,
					null,
					null,
					null,
					null
			);
		};
	}

	/**
	 * Takes the rectangle the face would have on the closed door and turns its four corners a
	 * quarter turn about the hinge pivot. It rotates the face normal the same way, so the painted
	 * side follows the swung slab.
	 */
	private static PaintSurface openDoorSurface(BlockState state, Direction face) {
		DoorHingeSide hinge = state.getValue(DoorBlock.HINGE);
		Direction facing = state.getValue(DoorBlock.FACING);
		PaintSurface closed = axisAligned(face, closedDoorBounds(facing));
		Vec3 hingePivot = doorHingePivot(facing, hinge);

		Vec3 p00 = rotateDoorPoint(closed.localPosition(0.0F, 0.0F, 0.0F), hingePivot, hinge);
		Vec3 p10 = rotateDoorPoint(closed.localPosition(1.0F, 0.0F, 0.0F), hingePivot, hinge);
		Vec3 p11 = rotateDoorPoint(closed.localPosition(1.0F, 1.0F, 0.0F), hingePivot, hinge);
		Vec3 p01 = rotateDoorPoint(closed.localPosition(0.0F, 1.0F, 0.0F), hingePivot, hinge);
		Vec3 normal = rotateDoorVector(directionVector(face), hinge);
		return quadWithNormal(p00, p10, p11, p01, normal);
	}

	private static AABB closedDoorBounds(Direction facing) {
		// The slab is 3/16 thick and lies against the side opposite the facing. For NORTH it spans
		// z from 13/16 to 1.
		double thickness = 3.0 / 16.0;
		return switch (facing) {
			case NORTH -> new AABB(0.0, 0.0, 1.0 - thickness, 1.0, 1.0, 1.0);
			case SOUTH -> new AABB(0.0, 0.0, 0.0, 1.0, 1.0, thickness);
			case WEST -> new AABB(1.0 - thickness, 0.0, 0.0, 1.0, 1.0, 1.0);
			case EAST -> new AABB(0.0, 0.0, 0.0, thickness, 1.0, 1.0);
			default -> FULL_BLOCK;
		};
	}

	private static Vec3 doorHingePivot(Direction facing, DoorHingeSide hinge) {
		// The pivot sits midway through the slab thickness, because 3/32 is half of 3/16. For
		// NORTH, z = 29/32 is the centre of 13/16..1, and x is at the edge selected by the hinge.
		double inset = 3.0 / 32.0;
		double far = 1.0 - inset;
		return switch (facing) {
			case NORTH -> new Vec3(hinge == DoorHingeSide.LEFT ? inset : far, 0.0, far);
			case SOUTH -> new Vec3(hinge == DoorHingeSide.LEFT ? far : inset, 0.0, inset);
			case WEST -> new Vec3(far, 0.0, hinge == DoorHingeSide.LEFT ? far : inset);
			case EAST -> new Vec3(inset, 0.0, hinge == DoorHingeSide.LEFT ? inset : far);
			default -> new Vec3(0.5, 0.0, 0.5);
		};
	}

	private static Vec3 rotateDoorPoint(Vec3 point, Vec3 pivot, DoorHingeSide hinge) {
		// Only the horizontal offset from the pivot is rotated, and y is kept, so the hinge axis
		// stays vertical.
		Vec3 offset = point.subtract(pivot.x, 0.0, pivot.z);
		Vec3 rotated = rotateDoorVector(offset, hinge);
		return new Vec3(pivot.x + rotated.x, point.y, pivot.z + rotated.z);
	}

	private static Vec3 rotateDoorVector(Vec3 vector, DoorHingeSide hinge) {
		// A RIGHT hinge maps (x, z) to (-z, x) and a LEFT hinge maps it to (z, -x). For example,
		// an east vector (1, 0, 0) becomes south (0, 0, 1) for RIGHT and north (0, 0, -1) for
		// LEFT.
		return hinge == DoorHingeSide.RIGHT
				? new Vec3(-vector.z, vector.y, vector.x)
				: new Vec3(vector.z, vector.y, -vector.x);
	}

	/**
	 * Only the top and bottom faces of an open trapdoor get a remapped quad; null tells `of` to
	 * use the axis-aligned path.
	 */
	private static PaintSurface openTrapdoorSurface(BlockState state, Direction face, AABB bounds) {
		if (face != Direction.UP && face != Direction.DOWN) {
			return null;
		}

		Direction facing = state.getValue(TrapDoorBlock.FACING);
		Direction side = movingBlockRenderFace(state, face);
		Half half = state.getValue(TrapDoorBlock.HALF);
		// side is the facing or its opposite, and base is the rectangle on that upright side of
		// the open trapdoor's bounds.
		PaintSurface base = axisAligned(side, bounds);

		Vec3 p00 = openTrapdoorPosition(base, facing, half, 0.0F, 0.0F);
		Vec3 p10 = openTrapdoorPosition(base, facing, half, 1.0F, 0.0F);
		Vec3 p11 = openTrapdoorPosition(base, facing, half, 1.0F, 1.0F);
		Vec3 p01 = openTrapdoorPosition(base, facing, half, 0.0F, 1.0F);
		return quadWithNormal(p00, p10, p11, p01, directionVector(side));
	}

	/**
	 * Maps a closed-state (u, v) onto the upright side's horizontal U and height V. WEST and EAST
	 * swap the axes because that side's U runs along Z. For example, with NORTH facing and the
	 * BOTTOM half, (0, 0) becomes (0, 1), the top of the side, and the TOP half flips V once more.
	 */
	private static Vec3 openTrapdoorPosition(PaintSurface base, Direction facing, Half half, float u, float v) {
		float opennessU = switch (facing) {
			case NORTH -> u;
			case SOUTH -> u;
			case WEST -> v;
			case EAST -> v;
			default -> u;
		};
		float opennessV = switch (facing) {
			case NORTH -> 1.0F - v;
			case SOUTH -> v;
			case WEST -> 1.0F - u;
			case EAST -> u;
			default -> v;
		};
		if (half == Half.TOP) {
			opennessV = 1.0F - opennessV;
		}

		return base.localPosition(opennessU, opennessV, 0.0F);
	}

	/**
	 * Builds the interactive top face for an animated chest lid, rotating it around the east/west axis
	 * and then by the chest's facing.
	 */
	private static PaintSurface chestLidSurface(BlockState state, float openness) {
		// openness runs from 0 when closed to 1 when open, and is eased cubically into an angle
		// down to -pi/2. For example, openness 0.5 gives opening 0.5, a cube of 0.125 and an angle
		// of -0.875 * pi/2, about -78.75 degrees.
		float opening = 1.0F - openness;
		double angle = -(1.0F - opening * opening * opening) * Math.PI * 0.5;

		// The corners of the lid top at y = 14/16, inset 1/16 on x and z, are given in the
		// south-facing frame where rotateChestFacing is the identity.
		Vec3 p00 = rotateChestLid(new Vec3(1.0 / 16.0, 14.0 / 16.0, 1.0 / 16.0), angle);
		Vec3 p10 = rotateChestLid(new Vec3(15.0 / 16.0, 14.0 / 16.0, 1.0 / 16.0), angle);
		Vec3 p11 = rotateChestLid(new Vec3(15.0 / 16.0, 14.0 / 16.0, 15.0 / 16.0), angle);
		Vec3 p01 = rotateChestLid(new Vec3(1.0 / 16.0, 14.0 / 16.0, 15.0 / 16.0), angle);

		Direction facing = chestFacing(state);
		// The fallback face UP applies only if the rotated corners give a degenerate normal.
		return quad(
				Direction.UP,
				rotateChestFacing(p00, facing),
				rotateChestFacing(p10, facing),
				rotateChestFacing(p11, facing),
				rotateChestFacing(p01, facing)
		);
	}

	/**
	 * Starting V of the chest lid band on vertical faces.
	 */
	public static float chestLidVerticalV0() {
		// Equals (9/16) / (14/16): the lid hinge height as a fraction of the lid top height used
		// in rotateChestLid and the corner coordinates.
		return 9.0F / 14.0F;
	}

	/**
	 * True for the horizontal sides of a chest-like block.
	 */
	public static boolean isChestLidSide(BlockState state, Direction face) {
		return PaintedBlockKinds.isChestLike(state) && face.getAxis() != Direction.Axis.Y;
	}

	/**
	 * World-aware variant that lets the chest check inspect the block at the given position.
	 */
	public static boolean isChestLidSide(BlockGetter level, BlockPos pos, BlockState state, Direction face) {
		return PaintedBlockKinds.isChestLike(level, pos, state) && face.getAxis() != Direction.Axis.Y;
	}

	/**
	 * Builds one side band of the lid, between y 9/16 and 14/16, in the south-facing frame. It
	 * swings the band with the same eased angle as chestLidSurface and then turns it to the
	 * chest's facing.
	 */
	public static PaintSurface chestLidSideSurface(BlockState state, Direction face, float openness) {
		double minX = 1.0 / 16.0;
		double maxX = 15.0 / 16.0;
		double minY = 9.0 / 16.0;
		double maxY = 14.0 / 16.0;
		Direction facing = chestFacing(state);
		// Turns the world face back into the south-facing frame. For example, a chest facing NORTH
		// takes two counterclockwise turns, so a world NORTH face becomes SOUTH.
		Direction defaultFace = defaultChestFace(face, facing);
		Vec3 p00;
		Vec3 p10;
		Vec3 p11;
		Vec3 p01;

		// The default case builds the south plane at z = 15/16.
		switch (defaultFace) {
			case NORTH -> {
				p00 = new Vec3(minX, minY, minX);
				p10 = new Vec3(maxX, minY, minX);
				p11 = new Vec3(maxX, maxY, minX);
				p01 = new Vec3(minX, maxY, minX);
			}
			case WEST -> {
				p00 = new Vec3(minX, minY, minX);
				p10 = new Vec3(minX, minY, maxX);
				p11 = new Vec3(minX, maxY, maxX);
				p01 = new Vec3(minX, maxY, minX);
			}
			case EAST -> {
				p00 = new Vec3(maxX, minY, minX);
				p10 = new Vec3(maxX, minY, maxX);
				p11 = new Vec3(maxX, maxY, maxX);
				p01 = new Vec3(maxX, maxY, minX);
			}
			default -> {
				p00 = new Vec3(minX, minY, maxX);
				p10 = new Vec3(maxX, minY, maxX);
				p11 = new Vec3(maxX, maxY, maxX);
				p01 = new Vec3(minX, maxY, maxX);
			}
		}

		float opening = 1.0F - openness;
		double angle = -(1.0F - opening * opening * opening) * Math.PI * 0.5;
		// The normal gets the same two rotations as the points, without their translations, so it
		// stays perpendicular to the band.
		Vec3 normal = rotateChestLidVector(directionVector(defaultFace), angle);
		normal = rotateChestFacingVector(normal, facing);
		p00 = rotateChestFacing(rotateChestLid(p00, angle), facing);
		p10 = rotateChestFacing(rotateChestLid(p10, angle), facing);
		p11 = rotateChestFacing(rotateChestLid(p11, angle), facing);
		p01 = rotateChestFacing(rotateChestLid(p01, angle), facing);

		// After rotation the band's U may run against the world axis. Swapping the two columns
		// mirrors it, so U increases along +Z on X-axis faces and along +X on Z-axis faces. The
		// explicit normal is unaffected.
		if (isSideUReversed(face, p00, p10)) {
			Vec3 old00 = p00;
			Vec3 old01 = p01;
			p00 = p10;
			p10 = old00;
			p01 = p11;
			p11 = old01;
		}

		return quadWithNormal(p00, p10, p11, p01, normal);
	}

	private static Direction defaultChestFace(Direction face, Direction facing) {
		Direction result = face;
		int turns = chestFacingTurns(facing);
		for (int i = 0; i < turns; i++) {
			result = result.getCounterClockWise();
		}
		return result;
	}

	/**
	 * Checks the horizontal facing properties in turn and takes FACING only when it is horizontal;
	 * the SOUTH fallback means zero turns and no rotation.
	 */
	private static Direction chestFacing(BlockState state) {
		if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
			return state.getValue(BlockStateProperties.HORIZONTAL_FACING);
		}
		if (state.hasProperty(ChestBlock.FACING)) {
			return state.getValue(ChestBlock.FACING);
		}
		if (state.hasProperty(BlockStateProperties.FACING)) {
			Direction facing = state.getValue(BlockStateProperties.FACING);
			if (facing.getAxis().isHorizontal()) {
				return facing;
			}
		}
		return Direction.SOUTH;
	}

	/**
	 * Counts the counterclockwise quarter turns that take facing to SOUTH: WEST takes one, NORTH
	 * two, and EAST three (EAST, NORTH, WEST, SOUTH).
	 */
	private static int chestFacingTurns(Direction facing) {
		return switch (facing) {
			case NORTH -> 2;
			case WEST -> 1;
			case EAST -> 3;
			default -> 0;
		};
	}

	/**
	 * Rotates in the Y-Z plane about the hinge line y = 9/16, z = 1/16. For example, at -90
	 * degrees the front top point (y 14/16, z 15/16) moves to y 23/16, z -4/16, up and behind the
	 * hinge.
	 */
	private static Vec3 rotateChestLid(Vec3 point, double angle) {
		double pivotY = 9.0 / 16.0;
		double pivotZ = 1.0 / 16.0;
		double y = point.y - pivotY;
		double z = point.z - pivotZ;
		double sin = Math.sin(angle);
		double cos = Math.cos(angle);
		return new Vec3(point.x, pivotY + y * cos - z * sin, pivotZ + y * sin + z * cos);
	}

	private static Vec3 rotateChestLidVector(Vec3 vector, double angle) {
		double sin = Math.sin(angle);
		double cos = Math.cos(angle);
		return new Vec3(vector.x, vector.y * cos - vector.z * sin, vector.y * sin + vector.z * cos);
	}

	private static Vec3 rotateChestFacing(Vec3 point, Direction facing) {
		// toYRot gives 0 for SOUTH, so a south-facing chest is not rotated. For WEST the yaw is
		// -90 degrees, which sends the point (0.5, y, 1) to (0, y, 0.5), so the south-facing front
		// turns to the west.
		double yaw = Math.toRadians(-facing.toYRot());
		double x = point.x - 0.5;
		double z = point.z - 0.5;
		double sin = Math.sin(yaw);
		double cos = Math.cos(yaw);
		return new Vec3(0.5 + x * cos + z * sin, point.y, 0.5 - x * sin + z * cos);
	}

	private static Vec3 rotateChestFacingVector(Vec3 vector, Direction facing) {
		double yaw = Math.toRadians(-facing.toYRot());
		double sin = Math.sin(yaw);
		double cos = Math.cos(yaw);
		return new Vec3(vector.x * cos + vector.z * sin, vector.y, -vector.x * sin + vector.z * cos);
	}

	private static Vec3 directionVector(Direction face) {
		return new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
	}

	/**
	 * Only horizontal faces can be reversed; a vertical face never triggers the swap.
	 */
	private static boolean isSideUReversed(Direction face, Vec3 p00, Vec3 p10) {
		if (face.getAxis() == Direction.Axis.X) {
			return p10.z < p00.z;
		}
		if (face.getAxis() == Direction.Axis.Z) {
			return p10.x < p00.x;
		}
		return false;
	}

	private static PaintSurface quad(Direction fallbackFace, Vec3 p00, Vec3 p10, Vec3 p11, Vec3 p01) {
		// The normal comes from the winding (p01 - p00) x (p10 - p00). For the lid top, (0, 0, c)
		// x (c, 0, 0) = (0, c^2, 0), which points up.
		Vec3 normal = p01.subtract(p00).cross(p10.subtract(p00)).normalize();
		// A near-zero normal means the corners are collinear or coincide, so the caller's fallback
		// face is used instead of getNearest.
		Direction face = normal.lengthSqr() < 1.0E-9 ? fallbackFace : Direction.getNearest(normal);
		AABB bounds = new AABB(
				min(p00.x, p10.x, p11.x, p01.x),
				min(p00.y, p10.y, p11.y, p01.y),
				min(p00.z, p10.z, p11.z, p01.z),
				max(p00.x, p10.x, p11.x, p01.x),
				max(p00.y, p10.y, p11.y, p01.y),
				max(p00.z, p10.z, p11.z, p01.z)
		);

		// plane is 0 and UV spans 0..1 because the corners themselves define every position.
		return new PaintSurface(face, bounds, 0.0, 0.0, 1.0, 0.0, 1.0, p00, p10, p11, p01, normal);
	}

	private static PaintSurface quadWithNormal(Vec3 p00, Vec3 p10, Vec3 p11, Vec3 p01, Vec3 normal) {
		// An explicit normal wins. Otherwise the winding normal is used, and if both are near zero
		// the face defaults to NORTH.
		Vec3 resolvedNormal = normal.lengthSqr() < 1.0E-9
				? p01.subtract(p00).cross(p10.subtract(p00)).normalize()
				: normal.normalize();
		Direction face = resolvedNormal.lengthSqr() < 1.0E-9
				? Direction.NORTH
				: Direction.getNearest(resolvedNormal);
		AABB bounds = new AABB(
				min(p00.x, p10.x, p11.x, p01.x),
				min(p00.y, p10.y, p11.y, p01.y),
				min(p00.z, p10.z, p11.z, p01.z),
				max(p00.x, p10.x, p11.x, p01.x),
				max(p00.y, p10.y, p11.y, p01.y),
				max(p00.z, p10.z, p11.z, p01.z)
		);

		return new PaintSurface(face, bounds, 0.0, 0.0, 1.0, 0.0, 1.0, p00, p10, p11, p01, resolvedNormal);
	}

	private static double min(double a, double b, double c, double d) {
		return Math.min(Math.min(a, b), Math.min(c, d));
	}

	private static double max(double a, double b, double c, double d) {
		return Math.max(Math.max(a, b), Math.max(c, d));
	}

	/**
	 * Converts a world-space ray hit into the flat 64x64 texture index for this face.
	 */
	public int pixelForHit(Vec3 hit, BlockPos pos) {
		// Quads are solved by inverting their mapping in block-local space; axis-aligned faces
		// only need the two in-plane coordinates.
		if (p00 != null) {
			return pixelForArbitraryHit(hit.subtract(pos.getX(), pos.getY(), pos.getZ()));
		}

		double localX = hit.x - pos.getX();
		double localY = hit.y - pos.getY();
		double localZ = hit.z - pos.getZ();
		double localU;
		double localV;
		switch (face) {
			case UP, DOWN -> {
				localU = localX;
				localV = localZ;
			}
			case NORTH, SOUTH -> {
				localU = localX;
				localV = localY;
			}
			case WEST, EAST -> {
				localU = localZ;
				localV = localY;
			}
			default -> {
				localU = localX;
				localV = localY;
			}
		}

		// normalize clamps to just below 1, so the scaled value stays under 64, and min(63) caps
		// it in any case. For example, 0.5 across 0..1 gives pixel 32.
		int u = Math.min(63, (int) (normalize(localU, minU, maxU) * 64.0));
		int v = Math.min(63, (int) (normalize(localV, minV, maxV) * 64.0));
		return FacePaint.index(u, v);
	}

	private int pixelForArbitraryHit(Vec3 hit) {
		double[] uv = arbitraryUv(hit);
		// For quads the range is 0..1, so lerp changes nothing. The clamp keeps hits that solve
		// slightly outside the quad on the edge pixels.
		double mappedU = Mth.lerp(uv[0], minU, maxU);
		double mappedV = Mth.lerp(uv[1], minV, maxV);
		int u = Math.min(63, (int) (Mth.clamp(mappedU, 0.0, Math.nextDown(1.0)) * 64.0));
		int v = Math.min(63, (int) (Mth.clamp(mappedV, 0.0, Math.nextDown(1.0)) * 64.0));
		return FacePaint.index(u, v);
	}

	/**
	 * First solves u, v by least squares on the parallelogram spanned from p00 by p10 and p01,
	 * which is exact for parallelograms. Triangles are handled separately, and a general quad is
	 * refined by Newton steps.
	 */
	private double[] arbitraryUv(Vec3 hit) {
		if (isDegenerateTriangleAtMinU()) {
			return triangleAtMinUUv(hit);
		}

		Vec3 eu = p10.subtract(p00);
		Vec3 ev = p01.subtract(p00);
		Vec3 diff = hit.subtract(p00);
		double uu = eu.lengthSqr();
		double uv = eu.dot(ev);
		double vv = ev.lengthSqr();
		double bu = diff.dot(eu);
		double bv = diff.dot(ev);
		// denom is the Gram determinant of the two edges, near zero when they are parallel or
		// zero-length; the centre UV is returned in that case.
		double denom = uu * vv - uv * uv;
		if (Math.abs(denom) < 1.0E-9) {
			return new double[]{0.5, 0.5};
		}

		double u = (bu * vv - bv * uv) / denom;
		double v = (bv * uu - bu * uv) / denom;
		if (isDegenerateTriangle()) {
			// Collapsed quads represent triangular faces; u is normalized across the triangle's width at v.
			return new double[]{Math.abs(1.0 - v) < 1.0E-9 ? 0.5 : u / (1.0 - v), v};
		}
		if (p11 == null) {
			return new double[]{u, v};
		}

		// Newton iterations to invert the bilinear quad mapping.
		for (int iterations = 0; iterations < 6; iterations++) {
			Vec3 point = arbitraryPosition(u, v);
			Vec3 residual = point.subtract(hit);
			if (residual.lengthSqr() < 1.0E-12) {
				break;
			}

			Vec3 tangentU = p10.subtract(p00).scale(1.0 - v).add(p11.subtract(p01).scale(v));
			Vec3 tangentV = p01.subtract(p00).scale(1.0 - u).add(p11.subtract(p10).scale(u));
			double a = tangentU.lengthSqr();
			double b = tangentU.dot(tangentV);
			double c = tangentV.lengthSqr();
			double du = residual.dot(tangentU);
			double dv = residual.dot(tangentV);
			double det = a * c - b * b;
			if (Math.abs(det) < 1.0E-9) {
				break;
			}

			u -= (du * c - dv * b) / det;
			v -= (dv * a - du * b) / det;
		}

		return new double[]{u, v};
	}

	/**
	 * u interpolates along p00 to p10 and along p01 to p11, and v blends between those two points.
	 */
	private Vec3 arbitraryPosition(double u, double v) {
		return lerp(lerp(p00, p10, u), lerp(p01, p11, u), v);
	}

	/**
	 * For a triangle where p01 coincides with p00, u is measured along p00 to p10 and v along p10
	 * to p11, matching localPosition's triangle case.
	 */
	private double[] triangleAtMinUUv(Vec3 hit) {
		Vec3 edgeU = p10.subtract(p00);
		Vec3 edgeV = p11.subtract(p10);
		Vec3 diff = hit.subtract(p00);
		double uu = edgeU.lengthSqr();
		double vv = edgeV.lengthSqr();
		double u = uu < 1.0E-9 ? 0.5 : diff.dot(edgeU) / uu;
		double v = vv < 1.0E-9 ? 0.0 : diff.dot(edgeV) / vv;
		return new double[]{u, v};
	}

	/**
	 * True when p11 and p01 coincide, so the top edge collapses and the quad becomes a triangle.
	 */
	private boolean isDegenerateTriangle() {
		return p11 != null && p01 != null && p11.distanceToSqr(p01) < 1.0E-9;
	}

	private boolean isDegenerateTriangleAtMinU() {
		return p11 != null && p01 != null && p00.distanceToSqr(p01) < 1.0E-9;
	}

	public PixelBounds pixelBounds(int pixelIndex) {
		return pixelBounds(pixelIndex, 1);
	}

	public PixelBounds pixelBounds(int pixelIndex, int brushSize) {
		// The index is clamped into 0..4095 and read row-major here as 64 columns per row.
		int index = Mth.clamp(pixelIndex, 0, 4095);
		int x = index % 64;
		int y = index / 64;
		int brush = Math.max(1, brushSize);
		// The brush makes a square around the pixel, clipped to the grid. For example, brush 3 at
		// x = 10 gives 9..11, while brush 4 gives 8..12 before the VanillaGridBrush snapping.
		int before = brush / 2;
		int minX = Math.max(0, x - before);
		int minY = Math.max(0, y - before);
		int maxX = Math.min(63, x + before);
		int maxY = Math.min(63, y + before);
		minX = VanillaGridBrush.snapMinX(index, brushSize, minX);
		minY = VanillaGridBrush.snapMinY(index, brushSize, minY);
		maxX = VanillaGridBrush.snapMaxX(index, brushSize, maxX);
		maxY = VanillaGridBrush.snapMaxY(index, brushSize, maxY);
		float pixelScale = 1.0F / 64;
		// The +1 makes the upper edge include the last pixel. For example, pixels 9..11 give
		// 9/64..12/64.
		return new PixelBounds(minX * pixelScale, minY * pixelScale, (maxX + 1) * pixelScale, (maxY + 1) * pixelScale);
	}

	/**
	 * Maps a UV in 0..1 to a block-local point, moved normalOffset along the outward normal. For
	 * quads, normalize with the 0..1 range leaves u and v unchanged except for clamping just below
	 * 1.
	 */
	public Vec3 localPosition(float u, float v, float normalOffset) {
		if (p00 != null) {
			double su = normalize(u, minU, maxU);
			double sv = normalize(v, minV, maxV);
			if (isDegenerateTriangleAtMinU()) {
				// For triangle quads collapsed at p00/p01, v runs along the p10 -> p11 edge.
				return p00.add(p10.subtract(p00).scale(su))
						.add(p11.subtract(p10).scale(sv))
						.add(normal.scale(normalOffset));
			}
			return lerp(lerp(p00, p10, su), lerp(p01, p11, su), sv).add(normal.scale(normalOffset));
		}

		// For axis-aligned faces, u and v are interpolated into the bounds' U and V ranges.
		double x = u(u);
		double y = v(v);
		double planeValue = offsetPlane(normalOffset);
		return switch (face) {
			case UP, DOWN -> new Vec3(x, planeValue, y);
			case NORTH, SOUTH -> new Vec3(x, y, planeValue);
			case WEST, EAST -> new Vec3(planeValue, y, x);
		};
	}

	public double u(float u) {
		return Mth.lerp(u, minU, maxU);
	}

	public double v(float v) {
		return Mth.lerp(v, minV, maxV);
	}

	public double offsetPlane(float normalOffset) {
		// The offset always moves away from the block: positive faces add it and negative faces
		// subtract it. For example, NORTH with plane 0 and offset 0.01 gives -0.01.
		return plane + (face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? normalOffset : -normalOffset);
	}

	/**
	 * A zero-width range gives the centre, 0.5. The upper clamp stays just below 1, so multiplying
	 * by 64 never reaches 64.
	 */
	private static double normalize(double value, double min, double max) {
		double range = max - min;
		if (range < 1.0E-6) {
			return 0.5;
		}

		return Mth.clamp((value - min) / range, 0.0, Math.nextDown(1.0));
	}

	private static Vec3 lerp(Vec3 a, Vec3 b, double delta) {
		return new Vec3(
				Mth.lerp(delta, a.x, b.x),
				Mth.lerp(delta, a.y, b.y),
				Mth.lerp(delta, a.z, b.z)
		);
	}

	/**
	 * A pixel rectangle in 0..1 face UV units.
	 */
	public record PixelBounds(float u0, float v0, float u1, float v1) {
	}

	/**
	 * Picks the turn direction for rotateHorizontal.
	 */
	private enum Rotation {
		CLOCKWISE,
		COUNTER_CLOCKWISE
	}
}
