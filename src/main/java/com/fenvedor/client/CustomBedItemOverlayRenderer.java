/*
 * Draws a translucent dye tint over a bed item for stacks that carry custom dye data, and draws
 * nothing when the stack has none. `render` reads the color and builds a uniform paint for it,
 * caching the paint by color id. It turns that paint into a texture through `ClientPaintTextures`,
 * then emits two boxes: a head half and a foot half one block apart. Each half is a top quad plus
 * four side quads. They are given in pixel units and placed by a pose transform that `renderPiece`
 * pushes and pops around them.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fenvedor.CustomDyeObjectData;
import com.fenvedor.FacePaint;
import com.fenvedor.NamedPaintColor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemStack;

public final class CustomBedItemOverlayRenderer {
    /**
     * Alpha byte written into every pixel of the paint, so the translucent render type lets the
     * item underneath show through the tint.
     */
    private static final int BED_ITEM_DYE_ALPHA = 96;
    /**
     * Distance in pixels that each face is pushed outward, so the overlay sits just off the
     * model's surfaces instead of in the same plane.
     */
    private static final float OFFSET = 0.0025F;
    /**
     * Depth of the side quads in pixel units: they run from local z 0 to 3.
     */
    private static final float SIDE_DEPTH = 3.0F;
    /**
     * Pixel row where the head piece's faces begin; the foot piece starts at 0 instead.
     */
    private static final float HEAD_BLANKET_START = 6.75F;
    /**
     * Shared across all calls and never cleared, so the paint built the first time a color id is
     * seen is reused from then on.
     */
    private static final Map<String, FacePaint> COLOR_TEXTURES = new HashMap<>();

    public static void render(ItemStack stack, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        NamedPaintColor color = CustomDyeObjectData.read(stack);
        if (color == null) {
            return;
        }

        FacePaint paint = COLOR_TEXTURES.computeIfAbsent(color.id(), id -> fullPaint(color));
        // Wrapping the id in the private record keeps these texture keys unequal to any other key
        // object built from the same string.
        RenderType renderType = RenderType.entityTranslucent(
                ClientPaintTextures.textureFor(new BedItemColorKey(color.id()), paint, 255)
        );
        VertexConsumer consumer = bufferSource.getBuffer(renderType);
        // The head is drawn in place and the foot one block toward negative z, both into the same
        // consumer.
        renderPiece(poseStack, consumer, packedLight, false);
        renderPiece(poseStack, consumer, packedLight, true);
    }

    private static FacePaint fullPaint(NamedPaintColor color) {
        int[] pixels = new int[4096];
        // Only the color's RGB is kept and its alpha is replaced by 96 (0x60), so argb 0xFF123456
        // fills every pixel with 0x60123456.
        Arrays.fill(pixels, (BED_ITEM_DYE_ALPHA << 24) | (color.argb() & 0x00FFFFFF));
        return new FacePaint(pixels);
    }

    private static void renderPiece(PoseStack poseStack, VertexConsumer consumer, int packedLight, boolean foot) {
        poseStack.pushPose();
        // Raises the piece to 9/16 of a block; the foot variant also moves one block back along z.
        poseStack.translate(0.0F, 9.0F / 16.0F, foot ? -1.0F : 0.0F);
        // Rotating 90 degrees about X maps local (x, y, z) to (x, -z, y), so the quads' z runs
        // downward from the 9/16 plane. The 180-degree turn about Z around the block centre then
        // mirrors x and y across the footprint.
        poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
        poseStack.translate(0.5F, 0.5F, 0.5F);
        poseStack.mulPose(Axis.ZP.rotationDegrees(180.0F));
        poseStack.translate(-0.5F, -0.5F, -0.5F);

        float minY = foot ? 0.0F : HEAD_BLANKET_START;
        float maxY = 16.0F;

        PoseStack.Pose pose = poseStack.last();
        // Quads are emitted in a fixed order inside the pushed pose, so each uses the transform of
        // this piece only.
        emitTop(pose, consumer, 0.0F, minY, 16.0F, maxY, packedLight);
        emitSideX(pose, consumer, 0.0F, minY, maxY, packedLight);
        emitSideX(pose, consumer, 16.0F, minY, maxY, packedLight);
        emitSideY(pose, consumer, minY, packedLight);
        emitSideY(pose, consumer, maxY, packedLight);

        poseStack.popPose();
    }

    private static void emitTop(PoseStack.Pose pose, VertexConsumer consumer, float minX, float minY, float maxX, float maxY, int light) {
        // A negative z sits above the 9/16 plane after the rotation, lifting the top face slightly
        // off the surface below.
        float z = -OFFSET;
        emitQuad(pose, consumer,
                minX, minY, z,
                maxX, minY, z,
                maxX, maxY, z,
                minX, maxY, z,
                0.0F, 0.0F, -1.0F, light
        );
    }

    private static void emitSideX(PoseStack.Pose pose, VertexConsumer consumer, float x, float minY, float maxY, int light) {
        // Only x at or below 0 counts as the near side: x 0 gets normal -1 and a -0.0025 shift,
        // while x 16 gets +1 and +0.0025.
        float normalX = x <= 0.0F ? -1.0F : 1.0F;
        float offset = x <= 0.0F ? -OFFSET : OFFSET;
        emitQuad(pose, consumer,
                x + offset, minY, 0.0F,
                x + offset, maxY, 0.0F,
                x + offset, maxY, SIDE_DEPTH,
                x + offset, minY, SIDE_DEPTH,
                normalX, 0.0F, 0.0F, light
        );
    }

    private static void emitSideY(PoseStack.Pose pose, VertexConsumer consumer, float y, int light) {
        // Same side rule as emitSideX, applied along y: only y at or below 0 faces the negative
        // direction.
        float normalY = y <= 0.0F ? -1.0F : 1.0F;
        float offset = y <= 0.0F ? -OFFSET : OFFSET;
        emitQuad(pose, consumer,
                0.0F, y + offset, 0.0F,
                16.0F, y + offset, 0.0F,
                16.0F, y + offset, SIDE_DEPTH,
                0.0F, y + offset, SIDE_DEPTH,
                0.0F, normalY, 0.0F, light
        );
    }

    private static void emitQuad(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            float x1, float y1, float z1,
            float x2, float y2, float z2,
            float x3, float y3, float z3,
            float x4, float y4, float z4,
            float normalX,
            float normalY,
            float normalZ,
            int light
    ) {
        // Every quad maps the whole texture from 0 to 1, which is enough because the paint is one
        // flat color.
        emitVertex(pose, consumer, x1, y1, z1, 0.0F, 0.0F, normalX, normalY, normalZ, light);
        emitVertex(pose, consumer, x2, y2, z2, 1.0F, 0.0F, normalX, normalY, normalZ, light);
        emitVertex(pose, consumer, x3, y3, z3, 1.0F, 1.0F, normalX, normalY, normalZ, light);
        emitVertex(pose, consumer, x4, y4, z4, 0.0F, 1.0F, normalX, normalY, normalZ, light);
    }

    private static void emitVertex(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            float x,
            float y,
            float z,
            float u,
            float v,
            float normalX,
            float normalY,
            float normalZ,
            int light
    ) {
        // Coordinates are divided by 16 to turn pixels into block units. A color of -1 is opaque
        // white, so the texture's own color and alpha pass through unchanged.
        consumer.addVertex(pose.pose(), x / 16.0F, y / 16.0F, z / 16.0F)
                .setColor(-1)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, normalX, normalY, normalZ);
    }

    private CustomBedItemOverlayRenderer() {
    }

    private record BedItemColorKey(String colorId) {
    }
}
