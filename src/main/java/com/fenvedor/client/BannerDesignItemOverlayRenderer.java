/*
 * Draws a banner design texture onto held or worn models: shields, surcoat chest panels, vanilla
 * banners and Supplementaries banner flags. Each public entry point exits early when there is no
 * design. Otherwise it obtains a persistent texture from ClientBannerDesignTextures under a
 * caller- or content-derived key and opens an entityCutout buffer for it. It then pushes the pose,
 * applies the model part's transform, emits one or two textured quads, and pops the pose. Quad
 * corners are given in model pixel units. emitVertex divides them by 16 and writes full-white
 * colour, no overlay, the supplied light, and a pose-transformed normal.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fenvedor.BannerDesignData;

import java.util.Arrays;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class BannerDesignItemOverlayRenderer {

	public static void renderShield(PoseStack poseStack, MultiBufferSource bufferSource, int light,
			ItemStack stack, ModelPart part) {
		// A missing design returns before anything is pushed, so the pose stack stays balanced.
		int[] design = BannerDesignData.readItemDesign(stack);
		if (design == null) {
			return;
		}

		// The key comes from the design's contents, so equal designs on different stacks share one
		// persistent texture.
		ResourceLocation texture = ClientBannerDesignTextures.persistentTextureFor("shield:" + Arrays.hashCode(design), design);
		VertexConsumer consumer = bannerDesignBuffer(bufferSource, texture);
		poseStack.pushPose();
		part.translateAndRotate(poseStack);
		PoseStack.Pose pose = poseStack.last();
		// The quad is an 11 by 21 pixel panel centred on the part origin, sitting 2.12 pixels
		// toward -Z and facing -Z. The V axis is flipped so the design is not drawn upside down on
		// the shield.
		emitQuadFlippedVOnly(pose, consumer,
				-5.5f, -10.5f, -2.12f,
				5.5f, -10.5f, -2.12f,
				5.5f, 10.5f, -2.12f,
				-5.5f, 10.5f, -2.12f,
				0.0f, 0.0f, -1.0f, light);
		poseStack.popPose();
	}

	public static void renderSurcoat(PoseStack poseStack, MultiBufferSource bufferSource, int light,
			ItemStack stack, ModelPart part) {
		int[] design = BannerDesignData.readItemDesign(stack);
		if (design == null) {
			return;
		}

		// Prefixed differently from the shield key so the same design gets separate surcoat and
		// shield textures.
		Object key = "surcoat:" + Arrays.hashCode(design);
		ResourceLocation texture = ClientBannerDesignTextures.persistentTextureFor(key, design);
		VertexConsumer consumer = bannerDesignBuffer(bufferSource, texture);
		poseStack.pushPose();
		part.translateAndRotate(poseStack);
		PoseStack.Pose pose = poseStack.last();

		float chestFrontOffset = -3.14f;

		emitQuad(pose, consumer,
				-3.15f, -1.45f, chestFrontOffset,
				3.15f, -1.45f, chestFrontOffset,
				3.15f, 10.95f, chestFrontOffset,
				-3.15f, 10.95f, chestFrontOffset,
				0.0f, 0.0f, -1.0f, light);
		// The back panel mirrors the front at +3.14 with its X order reversed and its normal at
		// +Z. The reversed corners keep it wound to face outward from the chest.
		emitQuad(pose, consumer,
				3.15f, -1.45f, -chestFrontOffset,
				-3.15f, -1.45f, -chestFrontOffset,
				-3.15f, 10.95f, -chestFrontOffset,
				3.15f, 10.95f, -chestFrontOffset,
				0.0f, 0.0f, 1.0f, light);
		poseStack.popPose();
	}

	public static void renderVanillaBanner(PoseStack poseStack, MultiBufferSource bufferSource, int light,
			Object key, int[] design, ModelPart part) {
		if (design == null) {
			return;
		}

		ResourceLocation texture = ClientBannerDesignTextures.persistentTextureFor(key, design);
		VertexConsumer consumer = bannerDesignBuffer(bufferSource, texture);
		poseStack.pushPose();
		part.translateAndRotate(poseStack);
		emitBannerFaces(poseStack.last(), consumer, light);
		poseStack.popPose();
	}

	public static void renderSupplementariesBannerFlag(PoseStack poseStack, MultiBufferSource bufferSource, int light,
			Object key, int[] design, ModelPart part, float ageInTicks) {
		if (design == null) {
			return;
		}

		ResourceLocation texture = ClientBannerDesignTextures.persistentTextureFor(key, design);
		VertexConsumer consumer = bannerDesignBuffer(bufferSource, texture);
		poseStack.pushPose();
		// Scales to two thirds and negates Y and Z, which turns the model space upside down and
		// back to front before the part transform.
		poseStack.scale(0.6666667f, -0.6666667f, -0.6666667f);
		// Adds a slow yaw that grows with age: 0.05 degrees per tick, so 20 ticks turn it by 1
		// degree.
		poseStack.mulPose(Axis.YP.rotationDegrees(0.05f * ageInTicks));
		// Overwrites the part's rotation (pi/2, pi, pi/2) and its position on every call. The
		// ModelPart keeps these values after this method returns.
		part.xRot = 1.5707964f;
		part.yRot = 3.1415927f;
		part.zRot = 1.5707964f;
		part.y = -12.0f;
		part.x = 1.5f;
		part.translateAndRotate(poseStack);
		emitBannerFaces(poseStack.last(), consumer, light);
		poseStack.popPose();
	}

	/**
	 * Draws a single 20 by 40 pixel front face 2.08 pixels toward -Z, with V flipped the same way
	 * as the shield.
	 */
	private static void emitBannerFaces(PoseStack.Pose pose, VertexConsumer consumer, int light) {
		float minX = -10.0f;
		float maxX = 10.0f;
		float minY = 0.0f;
		float maxY = 40.0f;
		float frontFace = -2.08f;

		emitQuadFlippedVOnly(pose, consumer,
				minX, minY, frontFace,
				maxX, minY, frontFace,
				maxX, maxY, frontFace,
				minX, maxY, frontFace,
				0.0f, 0.0f, -1.0f, light);
	}

	private static VertexConsumer bannerDesignBuffer(MultiBufferSource bufferSource, ResourceLocation texture) {
		return bufferSource.getBuffer(RenderType.entityCutout(texture));
	}

	/**
	 * Emits corners in the order 1, 4, 3, 2, reversing the caller's winding. Corner 1 gets UV
	 * (0,0), 2 gets (1,0), 3 gets (1,1) and 4 gets (0,1).
	 */
	private static void emitQuad(PoseStack.Pose pose, VertexConsumer consumer,
			float x1, float y1, float z1,
			float x2, float y2, float z2,
			float x3, float y3, float z3,
			float x4, float y4, float z4,
			float normalX, float normalY, float normalZ, int light) {
		emitVertex(pose, consumer, x1, y1, z1, 0.0f, 0.0f, normalX, normalY, normalZ, light);
		emitVertex(pose, consumer, x4, y4, z4, 0.0f, 1.0f, normalX, normalY, normalZ, light);
		emitVertex(pose, consumer, x3, y3, z3, 1.0f, 1.0f, normalX, normalY, normalZ, light);
		emitVertex(pose, consumer, x2, y2, z2, 1.0f, 0.0f, normalX, normalY, normalZ, light);
	}

	/**
	 * Same winding as emitQuad, but V is mirrored: corner 1 gets (0,1) and corner 4 gets (0,0).
	 */
	private static void emitQuadFlippedVOnly(PoseStack.Pose pose, VertexConsumer consumer,
			float x1, float y1, float z1,
			float x2, float y2, float z2,
			float x3, float y3, float z3,
			float x4, float y4, float z4,
			float normalX, float normalY, float normalZ, int light) {
		emitVertex(pose, consumer, x1, y1, z1, 0.0f, 1.0f, normalX, normalY, normalZ, light);
		emitVertex(pose, consumer, x4, y4, z4, 0.0f, 0.0f, normalX, normalY, normalZ, light);
		emitVertex(pose, consumer, x3, y3, z3, 1.0f, 0.0f, normalX, normalY, normalZ, light);
		emitVertex(pose, consumer, x2, y2, z2, 1.0f, 1.0f, normalX, normalY, normalZ, light);
	}

	/**
	 * Mirrors both U and V, which turns the texture by half a turn: corner 1 gets (1,1) and corner
	 * 3 gets (0,0).
	 */
	private static void emitQuadFlippedV(PoseStack.Pose pose, VertexConsumer consumer,
			float x1, float y1, float z1,
			float x2, float y2, float z2,
			float x3, float y3, float z3,
			float x4, float y4, float z4,
			float normalX, float normalY, float normalZ, int light) {
		emitVertex(pose, consumer, x1, y1, z1, 1.0f, 1.0f, normalX, normalY, normalZ, light);
		emitVertex(pose, consumer, x4, y4, z4, 1.0f, 0.0f, normalX, normalY, normalZ, light);
		emitVertex(pose, consumer, x3, y3, z3, 0.0f, 0.0f, normalX, normalY, normalZ, light);
		emitVertex(pose, consumer, x2, y2, z2, 0.0f, 1.0f, normalX, normalY, normalZ, light);
	}

	/**
	 * Keeps the 1, 4, 3, 2 winding of the other emitters but takes each corner's UV from the
	 * caller.
	 */
	private static void emitQuadWithUv(PoseStack.Pose pose, VertexConsumer consumer,
			float x1, float y1, float z1, float u1, float v1,
			float x2, float y2, float z2, float u2, float v2,
			float x3, float y3, float z3, float u3, float v3,
			float x4, float y4, float z4, float u4, float v4,
			float normalX, float normalY, float normalZ, int light) {
		emitVertex(pose, consumer, x1, y1, z1, u1, v1, normalX, normalY, normalZ, light);
		emitVertex(pose, consumer, x4, y4, z4, u4, v4, normalX, normalY, normalZ, light);
		emitVertex(pose, consumer, x3, y3, z3, u3, v3, normalX, normalY, normalZ, light);
		emitVertex(pose, consumer, x2, y2, z2, u2, v2, normalX, normalY, normalZ, light);
	}

	private static void emitVertex(PoseStack.Pose pose, VertexConsumer consumer,
			float x, float y, float z, float u, float v,
			float normalX, float normalY, float normalZ, int light) {
		// Positions arrive in pixels and are divided by 16 into block units, so 5.5 becomes
		// 0.34375. A colour of -1 sets every channel to 255.
		consumer.addVertex(pose.pose(), x / 16.0f, y / 16.0f, z / 16.0f)
				.setColor(-1)
				.setUv(u, v)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(light)
				.setNormal(pose, normalX, normalY, normalZ);
	}

	private BannerDesignItemOverlayRenderer() {
	}
}
