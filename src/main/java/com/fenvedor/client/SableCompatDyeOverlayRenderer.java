/*
 * Draws a solid compat-dye overlay on one block face inside a sub-level, using the sub-level's
 * current transform. render checks its inputs and reads the block state at the key's position in
 * the sub-level's own coordinates. It requires a compat-dye block and a paint that resolves to a
 * full solid tint. It then builds a matrix mapping block-local space to world space, samples light
 * at the block center's world position, and passes everything to CompatDyeTextureRenderer. False
 * means nothing was drawn and the caller may handle the face another way.
 */
package com.fenvedor.client;

import com.fenvedor.FacePaint;
import com.fenvedor.PaintSurface;
import com.fenvedor.PaintSurfaceCache;
import com.fenvedor.SablePaintFaceKey;
import com.fenvedor.SablePaintHelper;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class SableCompatDyeOverlayRenderer {
    private static final float OFFSET = 0.002F;

    public static boolean render(Matrix4f matrix, MultiBufferSource.BufferSource bufferSource,
            Set<RenderType> submittedTypes, Object subLevel, Minecraft minecraft,
            SablePaintFaceKey key, FacePaint paint, float partialTick) {
        if (subLevel == null || minecraft == null || minecraft.level == null
                || key == null || paint == null) {
            return false;
        }
        BlockGetter blockGetter = SablePaintHelper.paintBlockGetter(subLevel, minecraft.level);
        if (blockGetter == null) {
            return false;
        }
        BlockPos localPos = SablePaintHelper.centeredBlockPos(subLevel, key.pos());
        BlockState state = blockGetter.getBlockState(localPos);
        boolean compatDye = state != null
                && (ClientPaintRenderCache.isCompatDyeSurfaceBlock(state)
                || ClientPaintRenderCache.isSpecialCompatDyeBlock(state));
        if (state == null || !compatDye) {
            return false;
        }
        // A face the block does not accept reports true, counting as handled even though nothing
        // is drawn.
        if (!CompatDyeTextureRenderer.acceptsPaintFace(state, key.face())) {
            return true;
        }
        // A null tint means the paint is not one full solid color, which this path cannot draw.
        Integer tint = CompatDyeTextureRenderer.solidFullTint(paint);
        if (tint == null) {
            return false;
        }
        Matrix4f subLevelMatrix = subLevelMatrix(subLevel, key.pos(), partialTick);
        if (subLevelMatrix == null) {
            return false;
        }
        // The caller's matrix is copied before the multiply, so it is not changed; the result
        // applies the sub-level transform first, then the caller's.
        Matrix4f poseMatrix = new Matrix4f(matrix).mul(subLevelMatrix);
        // Light is sampled at the world block containing the transformed block center, since the
        // local position need not match where the block now is.
        Vec3 anchor = SablePaintHelper.globalPosition(subLevel, Vec3.atCenterOf(key.pos()),
                partialTick);
        if (anchor == null) {
            return false;
        }
        int light = LevelRenderer.getLightColor(minecraft.level, BlockPos.containing(anchor));
        PaintSurface[] surfaces = PaintSurfaceCache.compatDyeSurfaces(state);
        // Seats use a larger offset, 0.004 instead of 0.002, and pass which of their four
        // horizontal edges are exposed.
        if (CompatDyeTextureRenderer.isCreateSeat(state)) {
            return CompatDyeTextureRenderer.renderAssembledCreateSeat(poseMatrix, bufferSource,
                    submittedTypes, tint, light, 0.004F, 0.0,
                    0.0, 0.0,
                    seatEdgeExposed(blockGetter, localPos, Direction.NORTH),
                    seatEdgeExposed(blockGetter, localPos, Direction.SOUTH),
                    seatEdgeExposed(blockGetter, localPos, Direction.WEST),
                    seatEdgeExposed(blockGetter, localPos, Direction.EAST));
        }
        return CompatDyeTextureRenderer.render(poseMatrix, bufferSource, submittedTypes, state, surfaces,
                tint, light, OFFSET, 0.0, 0.0, 0.0);
    }

    private static boolean seatEdgeExposed(BlockGetter blockGetter, BlockPos localPos, Direction direction) {
        BlockPos neighborPos = localPos.relative(direction);
        BlockState neighbor = blockGetter.getBlockState(neighborPos);
        // An edge counts as exposed when the neighbor is missing or air, or when it is neither a
        // seat nor a solid-rendering block; a neighboring seat or a full opaque block hides it.
        return neighbor == null || neighbor.isAir()
                || !CompatDyeTextureRenderer.isCreateSeat(neighbor)
                && !neighbor.isSolidRender(blockGetter, neighborPos);
    }

    /**
     * Derives the block's transform by mapping its lower corner and the three points one unit
     * along each axis to world space; the differences become the axis columns and the corner
     * becomes the translation. For example, a pure shift of (10, 0, 5) applied to pos (1, 2, 3)
     * gives unit axes and translation (11, 2, 8).
     */
    private static Matrix4f subLevelMatrix(Object subLevel, BlockPos pos, float partialTick) {
        Vec3 base = Vec3.atLowerCornerOf(pos);
        Vec3 origin = SablePaintHelper.globalPosition(subLevel, base, partialTick);
        Vec3 xAxis = SablePaintHelper.globalPosition(subLevel, base.add(1.0, 0.0, 0.0), partialTick);
        Vec3 yAxis = SablePaintHelper.globalPosition(subLevel, base.add(0.0, 1.0, 0.0), partialTick);
        Vec3 zAxis = SablePaintHelper.globalPosition(subLevel, base.add(0.0, 0.0, 1.0), partialTick);
        // If any of the four points cannot be mapped, no matrix is built and render returns false.
        if (origin == null || xAxis == null || yAxis == null || zAxis == null) {
            return null;
        }
        Vec3 x = xAxis.subtract(origin);
        Vec3 y = yAxis.subtract(origin);
        Vec3 z = zAxis.subtract(origin);
        // JOML's 16-value set is column-major, so each group of four below is one column: the x, y
        // and z axes, then the origin.
        return new Matrix4f().set(
                (float) x.x, (float) x.y, (float) x.z, 0.0F,
                (float) y.x, (float) y.y, (float) y.z, 0.0F,
                (float) z.x, (float) z.y, (float) z.z, 0.0F,
                (float) origin.x, (float) origin.y, (float) origin.z, 1.0F);
    }

    private SableCompatDyeOverlayRenderer() {
    }
}
