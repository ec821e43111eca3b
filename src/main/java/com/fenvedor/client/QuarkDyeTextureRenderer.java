package com.fenvedor.client;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenvedor.PaintSurface;
import com.fenvedor.QuarkDyeSupport;

import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/**
 * Dye overlay for Quark stools, in the world and on items. A stool is not a cube, so instead of
 * per-face paint its whole shape is covered once in the solid dye colour, over white wool like
 * its cushion.
 */
public final class QuarkDyeTextureRenderer {
    private static final ResourceLocation WOOL_TEXTURE = ResourceLocation.withDefaultNamespace("textures/block/white_wool.png");

    private QuarkDyeTextureRenderer() {
    }

    public static boolean isSpecial(BlockState state) {
        return QuarkDyeSupport.isStool(state);
    }

    /**
     * Takes the arguments of CompatDyeTextureRenderer.render; the surfaces are not needed, since
     * the stool's own shape is drawn. Returns false only for a shape without boxes.
     */
    public static boolean render(
            Matrix4f pose,
            MultiBufferSource.BufferSource buffers,
            Set<RenderType> visited,
            BlockState state,
            PaintSurface[] surfaces,
            int color,
            int light,
            float offset,
            double cameraX,
            double cameraY,
            double cameraZ) {
        // A no-cull cutout type, so every face shows from both sides whatever its winding.
        RenderType renderType = RenderType.entityCutoutNoCull(WOOL_TEXTURE);
        // Recorded before any box is read, so it is added even when the shape has no boxes and
        // false is returned.
        visited.add(renderType);
        VertexConsumer consumer = ClientPaintRenderCache.buffer(buffers, renderType);
        double[] camera = {cameraX, cameraY, cameraZ};
        boolean rendered = false;
        // The shape is read at BlockPos.ZERO in an empty getter, so it depends only on the state
        // and never on neighbours.
        for (AABB box : state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).toAabbs()) {
            for (Direction face : Direction.values()) {
                // All six faces of every box are drawn, including faces where boxes touch each
                // other.
                emitFace(pose, consumer, box, face, color, light, offset, camera);
            }
            rendered = true;
        }
        return rendered;
    }

    /**
     * Corners run (0,0), (1,0), (1,1), (0,1) in the face's (u, v), where u x v points out of the
     * face, so the quad winds counter-clockwise seen from outside.
     */
    private static void emitFace(Matrix4f pose, VertexConsumer consumer, AABB box, Direction face, int color, int light,
            float offset, double[] camera) {
        int axis = face.getAxis().ordinal();
        boolean positive = face.getAxisDirection() == Direction.AxisDirection.POSITIVE;
        // Axis ordinals are X 0, Y 1, Z 2. UP gives u = Z and v = X, and z x x = +y. DOWN gives u
        // = X and v = Z, and x x z = -y. Either way u x v points outward.
        int uAxis = (axis + (positive ? 1 : 2)) % 3;
        int vAxis = (axis + (positive ? 2 : 1)) % 3;
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        for (int corner = 0; corner < 4; corner++) {
            // Corners 0 to 3 map to (u, v) = (0,0), (1,0), (1,1), (0,1).
            int u = corner == 1 || corner == 2 ? 1 : 0;
            int v = corner >= 2 ? 1 : 0;
            double[] point = new double[3];
            // The face is pushed out by offset along its normal, so it sits just outside the
            // stool's own surface.
            point[axis] = positive ? max[axis] + offset : min[axis] - offset;
            point[uAxis] = u == 1 ? max[uAxis] : min[uAxis];
            point[vAxis] = v == 1 ? max[vAxis] : min[vAxis];
            consumer.addVertex(pose, (float) (point[0] + camera[0]), (float) (point[1] + camera[1]), (float) (point[2] + camera[2]))
                    .setColor(color)
                    .setUv(u, v)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(face.getStepX(), face.getStepY(), face.getStepZ());
        }
    }
}
