/*
 * Draws stored banner designs as thin textured boxes over banner blocks in the world, once per
 * frame after block entities. It takes a snapshot of position-to-design entries from
 * ClientBannerDesignStore and tells ClientBannerDesignTextures which positions are still present.
 * It skips entries whose block is not a banner, Amendments ceiling banners, entries beyond 96
 * blocks, and entries outside the view frustum. Each remaining banner is drawn as a prism, either
 * upright around its sixteen-step rotation or pushed against the wall along its facing. The render
 * types used are then flushed at once.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenvedor.ClientBannerDesignStore;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

public final class BannerDesignOverlayRenderer {

	/**
	 * Kept squared so it can be compared with distanceToSqr without a square root: 96 blocks.
	 */
	private static final double MAX_RENDER_DISTANCE_SQR = 96.0 * 96.0;

	public static void render(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
			return;
		}

		List<Map.Entry<BlockPos, int[]>> snapshot = ClientBannerDesignStore.snapshot();
		// Runs before the empty check, so retain also receives an empty set when no designs
		// remain.
		ClientBannerDesignTextures.retain(snapshot.stream().map(Map.Entry::getKey).collect(Collectors.toSet()));
		if (snapshot.isEmpty()) {
			return;
		}

		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null) {
			return;
		}

		Vec3 camera = event.getCamera().getPosition();
		PoseStack poseStack = event.getPoseStack();
		MultiBufferSource.BufferSource bufferSource = minecraft.renderBuffers().bufferSource();
		Set<RenderType> batchedTypes = new HashSet<>();

		for (Map.Entry<BlockPos, int[]> entry : snapshot) {
			BlockPos pos = entry.getKey();
			BlockState state = minecraft.level.getBlockState(pos);
			// The store is keyed by position only, so the block there may since have changed to
			// something that is not a banner.
			if (!(state.getBlock() instanceof AbstractBannerBlock)) {
				continue;
			}
			if (isAmendmentsCeilingBanner(state)) {
				continue;
			}
			if (camera.distanceToSqr(Vec3.atCenterOf(pos)) > MAX_RENDER_DISTANCE_SQR) {
				continue;
			}

			// Grown by 0.75 so the frustum test covers the part of a standing banner that reaches
			// above its block, up to y 1.3125.
			AABB bounds = new AABB(pos).inflate(0.75);
			if (!event.getFrustum().isVisible(bounds)) {
				continue;
			}

			ResourceLocation texture = ClientBannerDesignTextures.textureFor(pos, entry.getValue());
			RenderType renderType = RenderType.entityCutout(texture);
			batchedTypes.add(renderType);
			VertexConsumer consumer = bufferSource.getBuffer(renderType);
			int light = LevelRenderer.getLightColor(minecraft.level, pos);

			poseStack.pushPose();
			// The stage's pose stack is camera-relative, so block coordinates are shifted by the
			// camera position before drawing.
			poseStack.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);
			Matrix4f matrix = poseStack.last().pose();

			if (state.getBlock() instanceof WallBannerBlock) {
				renderWallBanner(matrix, consumer, state, light);
			} else {
				renderStandingBanner(matrix, consumer, state, light);
			}

			poseStack.popPose();
		}

		// Flushes only the types used this frame, so the quads are drawn at this stage instead of
		// later with the shared buffer.
		for (RenderType renderType : batchedTypes) {
			bufferSource.endBatch(renderType);
		}
	}

	private static boolean isAmendmentsCeilingBanner(BlockState state) {
		return state.getBlock().getClass().getName()
				.equals("net.mehvahdjukaar.amendments.common.block.CeilingBannerBlock");
	}

	private static void renderStandingBanner(Matrix4f matrix, VertexConsumer consumer, BlockState state, int light) {
		// ROTATION runs from 0 to 15 in sixteenths of a full turn, and a missing property counts
		// as 0. Example: rotation 4 gives angle pi/2, so dir = (-1, 0) and side = (0, 1).
		double angle = Math.PI * 2.0 * (state.hasProperty(BannerBlock.ROTATION) ? state.getValue(BannerBlock.ROTATION) : 0) / 16.0;
		double dirX = -Math.sin(angle);
		double dirZ = Math.cos(angle);
		double sideX = dirZ;
		double sideZ = -dirX;
		// The centre moves 0.055 along dir. The panel is 0.6875 wide, spans y 0.1875 to 1.3125,
		// and has a half-thickness of 0.0125.
		emitBannerPrism(matrix, consumer, 0.5 + dirX * 0.055, 0.5 + dirZ * 0.055, sideX, sideZ,
				dirX, dirZ, 0.6875, 0.1875, 1.3125, 0.0125, light);
	}

	private static void renderWallBanner(Matrix4f matrix, VertexConsumer consumer, BlockState state, int light) {
		Direction direction = state.getValue(WallBannerBlock.FACING);
		Direction side = direction.getClockWise();
		double dirX = direction.getStepX();
		double dirZ = direction.getStepZ();
		double sideX = side.getStepX();
		double sideZ = side.getStepZ();
		// The centre moves 0.506 along facing, which puts the panel just past the block edge.
		// Facing north (stepZ -1) gives z = 0.5 - 0.506 = -0.006.
		emitBannerPrism(matrix, consumer, 0.5 + dirX * 0.506, 0.5 + dirZ * 0.506, sideX, sideZ,
				dirX, dirZ, 0.75, 0.125, 1.125, 0.0125, light);
	}

	/**
	 * depth is a half-thickness: front and back sit depth either side of the centre, so the box is
	 * 0.025 thick. The edge faces use a fixed U or V, so they stretch the outermost column or row
	 * of the design across their width.
	 */
	private static void emitBannerPrism(Matrix4f matrix, VertexConsumer consumer,
			double centerX, double centerZ, double sideX, double sideZ,
			double normalX, double normalZ, double width, double minY, double maxY,
			double depth, int light) {
		double halfWidth = width * 0.5;
		double frontCenterX = centerX + normalX * depth;
		double frontCenterZ = centerZ + normalZ * depth;
		double backCenterX = centerX - normalX * depth;
		double backCenterZ = centerZ - normalZ * depth;

		double frontLeftX = frontCenterX - sideX * halfWidth;
		double frontLeftZ = frontCenterZ - sideZ * halfWidth;
		double frontRightX = frontCenterX + sideX * halfWidth;
		double frontRightZ = frontCenterZ + sideZ * halfWidth;
		double backLeftX = backCenterX - sideX * halfWidth;
		double backLeftZ = backCenterZ - sideZ * halfWidth;
		double backRightX = backCenterX + sideX * halfWidth;
		double backRightZ = backCenterZ + sideZ * halfWidth;

		// Front and back both span top to bottom with the full texture. The back lists its corners
		// right to left so the image is not mirrored when seen from behind.
		emitBannerQuad(matrix, consumer, frontLeftX, maxY, frontLeftZ, frontRightX, maxY, frontRightZ,
				frontRightX, minY, frontRightZ, frontLeftX, minY, frontLeftZ, normalX, 0.0, normalZ, light);
		emitBannerQuad(matrix, consumer, backRightX, maxY, backRightZ, backLeftX, maxY, backLeftZ,
				backLeftX, minY, backLeftZ, backRightX, minY, backRightZ, -normalX, 0.0, -normalZ, light);
		emitBannerQuadUv(matrix, consumer, backLeftX, maxY, backLeftZ, 1.0f, 0.0f,
				frontLeftX, maxY, frontLeftZ, 1.0f, 0.0f,
				frontLeftX, minY, frontLeftZ, 1.0f, 1.0f,
				backLeftX, minY, backLeftZ, 1.0f, 1.0f,
				-sideX, 0.0, -sideZ, light);
		emitBannerQuadUv(matrix, consumer, frontRightX, maxY, frontRightZ, 0.0f, 0.0f,
				backRightX, maxY, backRightZ, 0.0f, 0.0f,
				backRightX, minY, backRightZ, 0.0f, 1.0f,
				frontRightX, minY, frontRightZ, 0.0f, 1.0f,
				sideX, 0.0, sideZ, light);
		emitBannerQuadUv(matrix, consumer, backLeftX, maxY, backLeftZ, 1.0f, 0.0f,
				backRightX, maxY, backRightZ, 0.0f, 0.0f,
				frontRightX, maxY, frontRightZ, 0.0f, 0.0f,
				frontLeftX, maxY, frontLeftZ, 1.0f, 0.0f,
				0.0, 1.0, 0.0, light);
		emitBannerQuadUv(matrix, consumer, frontLeftX, minY, frontLeftZ, 1.0f, 1.0f,
				frontRightX, minY, frontRightZ, 0.0f, 1.0f,
				backRightX, minY, backRightZ, 0.0f, 1.0f,
				backLeftX, minY, backLeftZ, 1.0f, 1.0f,
				0.0, -1.0, 0.0, light);
	}

	/**
	 * Maps the four corners in order to UV (0,0), (1,0), (1,1) and (0,1), that is top-left,
	 * top-right, bottom-right, bottom-left.
	 */
	private static void emitBannerQuad(Matrix4f matrix, VertexConsumer consumer,
			double x1, double y1, double z1,
			double x2, double y2, double z2,
			double x3, double y3, double z3,
			double x4, double y4, double z4,
			double normalX, double normalY, double normalZ, int light) {
		emitBannerQuadUv(matrix, consumer, x1, y1, z1, 0.0f, 0.0f,
				x2, y2, z2, 1.0f, 0.0f,
				x3, y3, z3, 1.0f, 1.0f,
				x4, y4, z4, 0.0f, 1.0f,
				normalX, normalY, normalZ, light);
	}

	// Emits the quad twice, the second time reversed with a flipped normal, so it is visible from both sides.
	private static void emitBannerQuadUv(Matrix4f matrix, VertexConsumer consumer,
			double x1, double y1, double z1, float u1, float v1,
			double x2, double y2, double z2, float u2, float v2,
			double x3, double y3, double z3, float u3, float v3,
			double x4, double y4, double z4, float u4, float v4,
			double normalX, double normalY, double normalZ, int light) {
		emitVertex(matrix, consumer, x1, y1, z1, u1, v1, normalX, normalY, normalZ, light);
		emitVertex(matrix, consumer, x2, y2, z2, u2, v2, normalX, normalY, normalZ, light);
		emitVertex(matrix, consumer, x3, y3, z3, u3, v3, normalX, normalY, normalZ, light);
		emitVertex(matrix, consumer, x4, y4, z4, u4, v4, normalX, normalY, normalZ, light);

		emitVertex(matrix, consumer, x4, y4, z4, u4, v4, -normalX, -normalY, -normalZ, light);
		emitVertex(matrix, consumer, x3, y3, z3, u3, v3, -normalX, -normalY, -normalZ, light);
		emitVertex(matrix, consumer, x2, y2, z2, u2, v2, -normalX, -normalY, -normalZ, light);
		emitVertex(matrix, consumer, x1, y1, z1, u1, v1, -normalX, -normalY, -normalZ, light);
	}

	/**
	 * Coordinates are already in block units. The normal is written as given and is not
	 * transformed by the matrix.
	 */
	private static void emitVertex(Matrix4f matrix, VertexConsumer consumer,
			double x, double y, double z, float u, float v,
			double normalX, double normalY, double normalZ, int light) {
		consumer.addVertex(matrix, (float) x, (float) y, (float) z)
				.setColor(-1)
				.setUv(u, v)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(light)
				.setNormal((float) normalX, (float) normalY, (float) normalZ);
	}

	private BannerDesignOverlayRenderer() {
	}
}
