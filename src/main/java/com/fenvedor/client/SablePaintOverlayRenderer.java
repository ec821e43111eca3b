/*
 * Draws painted-face overlays from ClientSablePaintStore during the after-block-entities world
 * render stage, for faces that belong to sub-levels. render takes a snapshot of the store, finds
 * each key's sub-level and drops faces more than 128 blocks from the camera.
 * SableCompatDyeOverlayRenderer gets the first chance to draw each face; otherwise the face gets a
 * cached render type and its quads come from renderFace, plus a gold-leaf pass from renderGoldFace
 * when the paint has gold. Vertices are built in the sub-level's block space and moved to world
 * space with SablePaintHelper at the partial tick, so the overlays follow the sub-level. Every
 * render type used during a call is collected, and all of their batches are ended together after
 * the pose is popped.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.fenvedor.ClientSablePaintStore;
import com.fenvedor.ClientSableWorldPaintRecovery;
import com.fenvedor.DyeResolver;
import com.fenvedor.FacePaint;
import com.fenvedor.PaintBucketData;
import com.fenvedor.PaintSurface;
import com.fenvedor.PaintbrushItem;
import com.fenvedor.SablePaintFaceKey;
import com.fenvedor.SablePaintHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Static-only renderer; the two render-type maps below are the only state shared between calls,
 * and they grow by one entry for each new texture id.
 */
public final class SablePaintOverlayRenderer {
    private static final float OFFSET = 0.002F;
    /**
     * Offset passed to PaintSurface.localPosition for the main paint quads drawn in render.
     */
    private static final float ASSEMBLED_ARTWORK_OFFSET = 0.004F;
    /**
     * Amount an edge of a translucent object-dye face is pushed outward, in the same 0..1 face
     * coordinates as the surface bounds, when assembledObjectDyeExtensions picks that edge.
     */
    private static final float ASSEMBLED_OBJECT_DYE_EDGE_EXTENSION = 0.004F;
    /**
     * Squared so it can be compared with distanceToSqr without a square root: 128 blocks from the
     * camera to the face's block center.
     */
    private static final double MAX_RENDER_DISTANCE_SQR = 128.0D * 128.0D;
    /**
     * Alpha argument given to ClientPaintTextures.textureFor for every face drawn here.
     */
    private static final int OPAQUE_ALPHA = 255;
    /**
     * Shared all-zero extension, used for faces that are not translucent object dye and for the
     * switch default.
     */
    private static final EdgeExtensions NO_EDGE_EXTENSIONS = new EdgeExtensions(0.0F, 0.0F, 0.0F, 0.0F);
    /**
     * Render types cached by texture id and filled through computeIfAbsent, so each texture builds
     * its RenderType once; nothing here ever removes entries.
     */
    private static final Map<ResourceLocation, RenderType> ASSEMBLED_ARTWORK_RENDER_TYPES = new HashMap<>();
    private static final Map<ResourceLocation, RenderType> ASSEMBLED_TRANSLUCENT_RENDER_TYPES = new HashMap<>();

    private SablePaintOverlayRenderer() {
    }

    /**
     * Handler for every RenderLevelStageEvent, which does its drawing only at
     * AFTER_BLOCK_ENTITIES. It works in four steps: snapshot the store, filter each face by
     * sub-level, distance and the compat renderer, emit the paint and gold quads into the shared
     * buffer source, then end each touched batch once and prune textures.
     */
    public static void render(RenderLevelStageEvent event) {
        // Runs before the stage check, so recovery ticks on every stage event and not only on the
        // drawing stage.
        ClientSableWorldPaintRecovery.tick();
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (fenveDor$shouldSuppressPlacementOverlay(minecraft)) {
            return;
        }
        // A snapshot, so all later steps in this call see one fixed set of entries even if the
        // store changes while rendering.
        List<Map.Entry<SablePaintFaceKey, FacePaint>> entries = ClientSablePaintStore.snapshot();
        // Every key in this snapshot; passed to ClientPaintTextures.retain at the end so textures
        // only for these keys are kept.
        Set<SablePaintFaceKey> validFaceKeys = entries.stream()
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());
        // Built once per call so neighbor checks in assembledObjectDyeExtensions become set
        // lookups rather than repeated pixel scans.
        Set<SablePaintFaceKey> translucentObjectDyeKeys = entries.stream()
                .filter(entry -> isTranslucentObjectDyeLayer(entry.getValue()))
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());
        // An empty snapshot returns here, so retain is not reached and the texture cache stays as
        // it was.
        if (entries.isEmpty()) {
            return;
        }

        if (minecraft.level == null) {
            return;
        }
        Vec3 cameraPos = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = minecraft.renderBuffers().bufferSource();
        Set<RenderType> endedRenderTypes = new HashSet<>();
        // Interpolation fraction handed to every globalPosition and globalNormal call, so moving
        // sub-levels are drawn between ticks.
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);

        // Translating by the negated camera position makes the world-space positions from
        // SablePaintHelper camera-relative; the matrix is read once and reused for every vertex.
        poseStack.pushPose();
        poseStack.translate(-cameraPos.x, -cameraPos.y, -cameraPos.z);
        Matrix4f matrix = poseStack.last().pose();

        for (Map.Entry<SablePaintFaceKey, FacePaint> entry : entries) {
            SablePaintFaceKey key = entry.getKey();
            // Keys whose sub-level lookup yields null are skipped.
            Object subLevel = SableSafeSubLevelLookup.find(minecraft.level, key);
            if (subLevel == null) {
                continue;
            }

            // The block center in sub-level space is moved to world space, both for the distance
            // test and for light sampling.
            Vec3 paintCenter = SablePaintHelper.globalPosition(subLevel, Vec3.atCenterOf(key.pos()), partialTick);
            if (paintCenter == null || cameraPos.distanceToSqr(paintCenter) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }
            // A true result skips the face.
            if (fenveDor$hasProjectedWorldPaint(minecraft, subLevel, key, partialTick)) {
                continue;
            }

            // A true return means the compat renderer drew this face itself, so nothing more is
            // drawn here.
            if (SableCompatDyeOverlayRenderer.render(matrix, bufferSource, endedRenderTypes, subLevel, minecraft, key, entry.getValue(), partialTick)) {
                continue;
            }

            // Every render type taken from the buffer source is recorded so its batch can be ended
            // after the loop, and ended only once.
            ResourceLocation textureId = ClientPaintTextures.textureFor(key, entry.getValue(), OPAQUE_ALPHA);
            RenderType renderType = paintRenderType(textureId, entry.getValue(), subLevel, minecraft, key);
            endedRenderTypes.add(renderType);
            VertexConsumer consumer = bufferSource.getBuffer(renderType);
            // Light is sampled at the world block that holds the moved center, not at key.pos(),
            // which is a sub-level coordinate.
            int light = LevelRenderer.getLightColor(minecraft.level, BlockPos.containing(paintCenter));
            // Only translucent object-dye faces can get edge extensions, and only on edges chosen
            // by assembledObjectDyeExtensions; all other faces keep their exact bounds.
            renderFace(
                    matrix,
                    consumer,
                    subLevel,
                    minecraft,
                    key,
                    light,
                    partialTick,
                    ASSEMBLED_ARTWORK_OFFSET,
                    translucentObjectDyeKeys.contains(key)
                            ? assembledObjectDyeExtensions(translucentObjectDyeKeys, key, ASSEMBLED_OBJECT_DYE_EDGE_EXTENSION)
                            : NO_EDGE_EXTENSIONS
            );
            // Gold leaf is drawn as a second pass with its own render type and sprite, over the
            // same surfaces and with the same light as the paint.
            if (entry.getValue().hasGoldLeaf()) {
                RenderType goldRenderType = GoldLeafPaintRenderer.renderType();
                endedRenderTypes.add(goldRenderType);
                VertexConsumer goldConsumer = bufferSource.getBuffer(goldRenderType);
                // The material context may be null; when present it is closed in finally, so it
                // closes even if renderGoldFace throws.
                var goldMaterialContext = GoldLeafPaintRenderer.beginGoldMaterial(goldConsumer);
                try {
                    renderGoldFace(
                            matrix,
                            goldConsumer,
                            GoldLeafPaintRenderer.goldBlockSprite(),
                            subLevel,
                            minecraft,
                            key,
                            entry.getValue(),
                            light,
                            partialTick
                    );
                } catch (Throwable ignored) {
                    // A failing gold layer only skips this face; the remaining faces still render.
                } finally {
                    if (goldMaterialContext != null) {
                        goldMaterialContext.close();
                    }
                }
            }
        }

        // Batches are ended after the pose is popped; the vertices were already transformed by the
        // captured matrix, so the pop does not affect them.
        poseStack.popPose();
        endedRenderTypes.forEach(bufferSource::endBatch);
        // Drops cached textures for SablePaintFaceKey keys that were not in this snapshot.
        ClientPaintTextures.retain(validFaceKeys, SablePaintFaceKey.class);
    }

    /**
     * Emits one four-vertex quad for each surface SablePaintHelper gives for the face. Full faces
     * go through renderExtendedFullBlockFace. A surface whose p00 and p01 coincide is drawn as a
     * triangle by repeating its last vertex, because the render types use QUADS mode and need four
     * vertices per primitive.
     */
    private static void renderFace(
            Matrix4f matrix,
            VertexConsumer consumer,
            Object subLevel,
            Minecraft minecraft,
            SablePaintFaceKey key,
            int light,
            float partialTick,
            float offset,
            EdgeExtensions extensions
    ) {
        for (var surface : SablePaintHelper.paintSurfaces(subLevel, minecraft.level, key.pos(), key.face())) {
            float minU = (float) surface.minU();
            float minV = (float) surface.minV();
            float maxU = (float) surface.maxU();
            float maxV = (float) surface.maxV();

            // Only a surface that spans the whole 0..1 face can take edge extensions; partial and
            // triangle surfaces always use their own bounds.
            if (isFullBlockFace(surface)) {
                renderExtendedFullBlockFace(
                        matrix,
                        consumer,
                        subLevel,
                        minecraft,
                        key,
                        surface,
                        minU,
                        minV,
                        maxU,
                        maxV,
                        light,
                        partialTick,
                        offset,
                        extensions
                );
                continue;
            }

            // The triangle uses corners (minU,minV), (maxU,minV) and (maxU,maxV), the half where
            // normalized u is at least normalized v, matching the inside test in
            // triangleClipValue.
            if (isTriangleAtMinU(surface)) {
                if (usesFlippedWinding(key.face())) {
                    emitSurfaceVertex(matrix, consumer, subLevel, minecraft, key, surface, minU, minV, light, partialTick, offset);
                    emitSurfaceVertex(matrix, consumer, subLevel, minecraft, key, surface, maxU, maxV, light, partialTick, offset);
                    emitSurfaceVertex(matrix, consumer, subLevel, minecraft, key, surface, maxU, minV, light, partialTick, offset);
                    emitSurfaceVertex(matrix, consumer, subLevel, minecraft, key, surface, maxU, minV, light, partialTick, offset);
                    continue;
                }
                emitSurfaceVertex(matrix, consumer, subLevel, minecraft, key, surface, minU, minV, light, partialTick, offset);
                emitSurfaceVertex(matrix, consumer, subLevel, minecraft, key, surface, maxU, minV, light, partialTick, offset);
                emitSurfaceVertex(matrix, consumer, subLevel, minecraft, key, surface, maxU, maxV, light, partialTick, offset);
                emitSurfaceVertex(matrix, consumer, subLevel, minecraft, key, surface, maxU, maxV, light, partialTick, offset);
                continue;
            }

            // UP, NORTH and EAST faces list the same corners in reverse order.
            if (usesFlippedWinding(key.face())) {
                emitSurfaceVertex(matrix, consumer, subLevel, minecraft, key, surface, minU, minV, light, partialTick, offset);
                emitSurfaceVertex(matrix, consumer, subLevel, minecraft, key, surface, minU, maxV, light, partialTick, offset);
                emitSurfaceVertex(matrix, consumer, subLevel, minecraft, key, surface, maxU, maxV, light, partialTick, offset);
                emitSurfaceVertex(matrix, consumer, subLevel, minecraft, key, surface, maxU, minV, light, partialTick, offset);
                continue;
            }
            emitSurfaceVertex(matrix, consumer, subLevel, minecraft, key, surface, minU, minV, light, partialTick, offset);
            emitSurfaceVertex(matrix, consumer, subLevel, minecraft, key, surface, maxU, minV, light, partialTick, offset);
            emitSurfaceVertex(matrix, consumer, subLevel, minecraft, key, surface, maxU, maxV, light, partialTick, offset);
            emitSurfaceVertex(matrix, consumer, subLevel, minecraft, key, surface, minU, maxV, light, partialTick, offset);
        }
    }

    /**
     * Stretches the quad's position outward by the extensions while keeping the texture at the
     * surface's own UVs, so the texture covers the slightly larger quad. Example: an extension of
     * 0.004 on minU places the left edge at u = -0.004 while that edge still samples texture u =
     * 0.0.
     */
    private static void renderExtendedFullBlockFace(
            Matrix4f matrix,
            VertexConsumer consumer,
            Object subLevel,
            Minecraft minecraft,
            SablePaintFaceKey key,
            PaintSurface surface,
            float minU,
            float minV,
            float maxU,
            float maxV,
            int light,
            float partialTick,
            float offset,
            EdgeExtensions extensions
    ) {
        float minLocalU = minU - extensions.minU();
        float minLocalV = minV - extensions.minV();
        float maxLocalU = maxU + extensions.maxU();
        float maxLocalV = maxV + extensions.maxV();

        if (usesFlippedWinding(key.face())) {
            emitSurfaceVertex(matrix, consumer, subLevel, minecraft, key, surface, minLocalU, minLocalV, minU, minV, light, partialTick, offset);
            emitSurfaceVertex(matrix, consumer, subLevel, minecraft, key, surface, minLocalU, maxLocalV, minU, maxV, light, partialTick, offset);
            emitSurfaceVertex(matrix, consumer, subLevel, minecraft, key, surface, maxLocalU, maxLocalV, maxU, maxV, light, partialTick, offset);
            emitSurfaceVertex(matrix, consumer, subLevel, minecraft, key, surface, maxLocalU, minLocalV, maxU, minV, light, partialTick, offset);
            return;
        }

        emitSurfaceVertex(matrix, consumer, subLevel, minecraft, key, surface, minLocalU, minLocalV, minU, minV, light, partialTick, offset);
        emitSurfaceVertex(matrix, consumer, subLevel, minecraft, key, surface, maxLocalU, minLocalV, maxU, minV, light, partialTick, offset);
        emitSurfaceVertex(matrix, consumer, subLevel, minecraft, key, surface, maxLocalU, maxLocalV, maxU, maxV, light, partialTick, offset);
        emitSurfaceVertex(matrix, consumer, subLevel, minecraft, key, surface, minLocalU, maxLocalV, minU, maxV, light, partialTick, offset);
    }

    /**
     * True when the surface bounds equal 0..1 on both axes within 1e-6.
     */
    private static boolean isFullBlockFace(PaintSurface surface) {
        double epsilon = 1.0E-6D;
        return Math.abs(surface.minU()) < epsilon
                && Math.abs(surface.minV()) < epsilon
                && Math.abs(surface.maxU() - 1.0D) < epsilon
                && Math.abs(surface.maxV() - 1.0D) < epsilon;
    }

    /**
     * Decides, for each edge of a translucent object-dye face, whether to push it out by
     * extension. The face direction is mapped to the world directions its U and V axes point
     * along; for example, on UP and DOWN faces U runs west to east and V runs north to south.
     */
    private static EdgeExtensions assembledObjectDyeExtensions(
            Set<SablePaintFaceKey> translucentObjectDyeKeys,
            SablePaintFaceKey key,
            float extension
    ) {
        Direction negativeU;
        Direction positiveU;
        Direction negativeV;
        Direction positiveV;
        switch (key.face()) {
            case UP, DOWN -> {
                negativeU = Direction.WEST;
                positiveU = Direction.EAST;
                negativeV = Direction.NORTH;
                positiveV = Direction.SOUTH;
            }
            case NORTH, SOUTH -> {
                negativeU = Direction.WEST;
                positiveU = Direction.EAST;
                negativeV = Direction.DOWN;
                positiveV = Direction.UP;
            }
            case WEST, EAST -> {
                negativeU = Direction.NORTH;
                positiveU = Direction.SOUTH;
                negativeV = Direction.DOWN;
                positiveV = Direction.UP;
            }
            // The switch default returns no extensions.
            default -> {
                return NO_EDGE_EXTENSIONS;
            }
        }

        // Arguments follow the record order minU, maxU, minV, maxV, so the negative-U result lands
        // in minU and the positive-V result in maxV.
        return new EdgeExtensions(
                shouldExtendObjectDyeEdge(translucentObjectDyeKeys, key, negativeU) ? extension : 0.0F,
                shouldExtendObjectDyeEdge(translucentObjectDyeKeys, key, positiveU) ? extension : 0.0F,
                shouldExtendObjectDyeEdge(translucentObjectDyeKeys, key, negativeV) ? extension : 0.0F,
                shouldExtendObjectDyeEdge(translucentObjectDyeKeys, key, positiveV) ? extension : 0.0F
        );
    }

    /**
     * An edge is extended only when the same block also has a translucent dye face turned toward
     * that edge and the neighbor in that direction has no translucent dye face with this
     * orientation. Example: an UP face at the east edge of a dyed object with its EAST face dyed
     * extends its maxU, but the edge between two dyed UP faces does not extend.
     */
    private static boolean shouldExtendObjectDyeEdge(
            Set<SablePaintFaceKey> translucentObjectDyeKeys,
            SablePaintFaceKey key,
            Direction localEdge
    ) {
        return !hasAdjacentObjectDyeFace(translucentObjectDyeKeys, key, localEdge)
                && translucentObjectDyeKeys.contains(new SablePaintFaceKey(key.subLevelId(), key.pos(), localEdge));
    }

    private static boolean hasAdjacentObjectDyeFace(
            Set<SablePaintFaceKey> translucentObjectDyeKeys,
            SablePaintFaceKey key,
            Direction localEdge
    ) {
        // Same sub-level and same face direction, one block over in the edge's direction.
        SablePaintFaceKey adjacent = new SablePaintFaceKey(key.subLevelId(), key.pos().relative(localEdge), key.face());
        return translucentObjectDyeKeys.contains(adjacent);
    }

    /**
     * For each surface, clips every gold-leaf rectangle from GoldLeafPaintRenderer.forEachGoldRun
     * to the surface bounds and emits what remains. Rectangles on triangle surfaces are also cut
     * along the diagonal by renderTriangleGoldRun.
     */
    private static void renderGoldFace(
            Matrix4f matrix,
            VertexConsumer consumer,
            TextureAtlasSprite sprite,
            Object subLevel,
            Minecraft minecraft,
            SablePaintFaceKey key,
            FacePaint paint,
            int light,
            float partialTick
    ) {
        for (var surface : SablePaintHelper.paintSurfaces(subLevel, minecraft.level, key.pos(), key.face())) {
            GoldLeafPaintRenderer.forEachGoldRun(paint, (minU, minV, maxU, maxV) -> {
                // Intersection of the gold run with the surface rectangle. Example: run u 0.2..0.9
                // against surface u 0.5..1.0 leaves u 0.5..0.9.
                float clippedMinU = Math.max(minU, (float) surface.minU());
                float clippedMinV = Math.max(minV, (float) surface.minV());
                float clippedMaxU = Math.min(maxU, (float) surface.maxU());
                float clippedMaxV = Math.min(maxV, (float) surface.maxV());
                // An empty or zero-width intersection emits nothing for this run.
                if (clippedMinU >= clippedMaxU || clippedMinV >= clippedMaxV) {
                    return;
                }

                if (isTriangleAtMinU(surface)) {
                    renderTriangleGoldRun(
                            matrix,
                            consumer,
                            sprite,
                            subLevel,
                            minecraft,
                            key,
                            surface,
                            clippedMinU,
                            clippedMinV,
                            clippedMaxU,
                            clippedMaxV,
                            light,
                            partialTick
                    );
                    return;
                }

                if (usesFlippedWinding(key.face())) {
                    // Gold vertices pass 0.00225 as the localPosition offset, while the paint
                    // quads in render pass 0.004.
                    emitGoldSurfaceVertex(matrix, consumer, sprite, subLevel, minecraft, key, surface, clippedMinU, clippedMinV, light, partialTick, 0.0022500001F);
                    emitGoldSurfaceVertex(matrix, consumer, sprite, subLevel, minecraft, key, surface, clippedMinU, clippedMaxV, light, partialTick, 0.0022500001F);
                    emitGoldSurfaceVertex(matrix, consumer, sprite, subLevel, minecraft, key, surface, clippedMaxU, clippedMaxV, light, partialTick, 0.0022500001F);
                    emitGoldSurfaceVertex(matrix, consumer, sprite, subLevel, minecraft, key, surface, clippedMaxU, clippedMinV, light, partialTick, 0.0022500001F);
                    return;
                }
                emitGoldSurfaceVertex(matrix, consumer, sprite, subLevel, minecraft, key, surface, clippedMinU, clippedMinV, light, partialTick, 0.0022500001F);
                emitGoldSurfaceVertex(matrix, consumer, sprite, subLevel, minecraft, key, surface, clippedMaxU, clippedMinV, light, partialTick, 0.0022500001F);
                emitGoldSurfaceVertex(matrix, consumer, sprite, subLevel, minecraft, key, surface, clippedMaxU, clippedMaxV, light, partialTick, 0.0022500001F);
                emitGoldSurfaceVertex(matrix, consumer, sprite, subLevel, minecraft, key, surface, clippedMinU, clippedMaxV, light, partialTick, 0.0022500001F);
            });
        }
    }

    /**
     * Turns a clipped gold rectangle into a polygon, cuts it to the surface's triangle with
     * clipTriangleAtMinU, then fan-triangulates the result. Example on a 0..1 surface: the run u
     * 0.5..1, v 0..0.75 clips to five vertices (0.5,0.5), (0.5,0), (1,0), (1,0.75), (0.75,0.75),
     * which gives three fan triangles.
     */
    private static void renderTriangleGoldRun(
            Matrix4f matrix,
            VertexConsumer consumer,
            TextureAtlasSprite sprite,
            Object subLevel,
            Minecraft minecraft,
            SablePaintFaceKey key,
            PaintSurface surface,
            float minU,
            float minV,
            float maxU,
            float maxV,
            int light,
            float partialTick
    ) {
        // Corners in the same order renderFace uses for unflipped quads.
        ArrayList<float[]> poly = new ArrayList<>(4);
        poly.add(new float[] {minU, minV});
        poly.add(new float[] {maxU, minV});
        poly.add(new float[] {maxU, maxV});
        poly.add(new float[] {minU, maxV});

        ArrayList<float[]> clipped = clipTriangleAtMinU(surface, poly);
        // Fewer than three vertices means the rectangle lies entirely outside the triangle.
        if (clipped.size() < 3) {
            return;
        }

        // Fan-triangulate the clipped polygon; each triangle is emitted as a degenerate quad.
        boolean flipped = usesFlippedWinding(key.face());
        // A polygon of n vertices yields n-2 triangles, each sharing vertex 0.
        for (int i = 1; i + 1 < clipped.size(); i++) {
            float[] a = clipped.get(0);
            float[] b = clipped.get(i);
            float[] c = clipped.get(i + 1);
            // Flipped faces swap b and c, so the fourth vertex repeats b instead of c.
            if (flipped) {
                emitGoldSurfaceVertex(matrix, consumer, sprite, subLevel, minecraft, key, surface, a[0], a[1], light, partialTick, 0.0022500001F);
                emitGoldSurfaceVertex(matrix, consumer, sprite, subLevel, minecraft, key, surface, c[0], c[1], light, partialTick, 0.0022500001F);
                emitGoldSurfaceVertex(matrix, consumer, sprite, subLevel, minecraft, key, surface, b[0], b[1], light, partialTick, 0.0022500001F);
                emitGoldSurfaceVertex(matrix, consumer, sprite, subLevel, minecraft, key, surface, b[0], b[1], light, partialTick, 0.0022500001F);
                continue;
            }
            emitGoldSurfaceVertex(matrix, consumer, sprite, subLevel, minecraft, key, surface, a[0], a[1], light, partialTick, 0.0022500001F);
            emitGoldSurfaceVertex(matrix, consumer, sprite, subLevel, minecraft, key, surface, b[0], b[1], light, partialTick, 0.0022500001F);
            emitGoldSurfaceVertex(matrix, consumer, sprite, subLevel, minecraft, key, surface, c[0], c[1], light, partialTick, 0.0022500001F);
            emitGoldSurfaceVertex(matrix, consumer, sprite, subLevel, minecraft, key, surface, c[0], c[1], light, partialTick, 0.0022500001F);
        }
    }

    /**
     * Single-edge Sutherland-Hodgman clip of the polygon against triangleClipValue >= 0. Walking
     * each edge from prev to cur, it adds the crossing point when the edge changes side, then adds
     * cur when cur is inside. The output can have one more vertex than the input, and can repeat a
     * point when a vertex lies on the line.
     */
    private static ArrayList<float[]> clipTriangleAtMinU(PaintSurface surface, ArrayList<float[]> poly) {
        ArrayList<float[]> out = new ArrayList<>(poly.size() + 1);
        double epsilon = 1.0E-6D;
        for (int i = 0; i < poly.size(); i++) {
            float[] cur = poly.get(i);
            // The wrap-around index makes the first vertex's predecessor the last vertex, so the
            // closing edge is also clipped.
            float[] prev = poly.get((i + poly.size() - 1) % poly.size());

            double curS = triangleClipValue(surface, cur[0], cur[1]);
            double prevS = triangleClipValue(surface, prev[0], prev[1]);
            // The -1e-6 tolerance counts points on the diagonal, or a hair past it, as inside.
            boolean curInside = curS >= -epsilon;
            boolean prevInside = prevS >= -epsilon;

            if (curInside != prevInside) {
                out.add(interpolateUv(prev, cur, prevS, curS));
            }
            if (curInside) {
                out.add(cur);
            }
        }
        return out;
    }

    private static float[] interpolateUv(float[] from, float[] to, double fromS, double toS) {
        // t is where the linear clip value reaches zero between the two points. Example: fromS =
        // -0.25 and toS = 0.5 give t = -0.25 / -0.75 = 1/3. This is only called when the two
        // points fall on different sides.
        double t = fromS / (fromS - toS);
        return new float[] {
                (float) (from[0] + ((double) to[0] - from[0]) * t),
                (float) (from[1] + ((double) to[1] - from[1]) * t)
        };
    }

    /**
     * Normalized u minus normalized v within the surface bounds; it is zero on the diagonal from
     * (minU,minV) to (maxU,maxV) and positive toward (maxU,minV).
     */
    private static double triangleClipValue(PaintSurface surface, float u, float v) {
        double du = surface.maxU() - surface.minU();
        double dv = surface.maxV() - surface.minV();
        // An axis narrower than 1e-9 counts every point as the middle, 0.5, which avoids dividing
        // by a near-zero width.
        double uScale = du < 1.0E-9D ? 0.5D : (u - surface.minU()) / du;
        double vScale = dv < 1.0E-9D ? 0.5D : (v - surface.minV()) / dv;
        return uScale - vScale;
    }

    /**
     * A surface counts as a triangle when p00, p01 and p11 are all present and p00 and p01 lie
     * within 1e-9 squared distance of each other.
     */
    private static boolean isTriangleAtMinU(PaintSurface surface) {
        return surface.p00() != null
                && surface.p01() != null
                && surface.p11() != null
                && surface.p00().distanceToSqr(surface.p01()) < 1.0E-9D;
    }

    /**
     * Overload for surfaces with no extension, where the position and texture coordinates are the
     * same.
     */
    private static void emitSurfaceVertex(
            Matrix4f matrix,
            VertexConsumer consumer,
            Object subLevel,
            Minecraft minecraft,
            SablePaintFaceKey key,
            PaintSurface surface,
            float u,
            float v,
            int light,
            float partialTick,
            float offset
    ) {
        emitSurfaceVertex(matrix, consumer, subLevel, minecraft, key, surface, u, v, u, v, light, partialTick, offset);
    }

    /**
     * Builds one paint vertex: localPosition gives a point relative to the block, the block
     * coordinates make it a sub-level position, and globalPosition moves it to world space at the
     * partial tick. The normal is the face's normal turned the same way, so lighting follows the
     * sub-level's rotation.
     */
    private static void emitSurfaceVertex(
            Matrix4f matrix,
            VertexConsumer consumer,
            Object subLevel,
            Minecraft minecraft,
            SablePaintFaceKey key,
            PaintSurface surface,
            float positionU,
            float positionV,
            float textureU,
            float textureV,
            int light,
            float partialTick,
            float offset
    ) {
        Vec3 point = surface.localPosition(positionU, positionV, offset).add(key.pos().getX(), key.pos().getY(), key.pos().getZ());
        Vec3 renderPos = SablePaintHelper.globalPosition(subLevel, point, partialTick);
        Vec3 normal = SablePaintHelper.globalNormal(subLevel, minecraft.level, key.pos(), key.face(), partialTick);
        // If either transform yields null, this vertex is not emitted.
        if (renderPos == null || normal == null) {
            return;
        }
        // White, opaque vertex color, so the texture supplies the color; NO_OVERLAY leaves the
        // overlay texture unused.
        consumer.addVertex(matrix, (float) renderPos.x, (float) renderPos.y, (float) renderPos.z)
                .setColor(0xFFFFFFFF)
                .setUv(textureU, textureV)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal((float) normal.x, (float) normal.y, (float) normal.z);
    }

    /**
     * Same position and normal path as emitSurfaceVertex, but the vertex is written by
     * GoldLeafPaintRenderer.emitVertex, which receives the sprite and the raw surface UV.
     */
    private static void emitGoldSurfaceVertex(
            Matrix4f matrix,
            VertexConsumer consumer,
            TextureAtlasSprite sprite,
            Object subLevel,
            Minecraft minecraft,
            SablePaintFaceKey key,
            PaintSurface surface,
            float u,
            float v,
            int light,
            float partialTick,
            float offset
    ) {
        Vec3 point = surface.localPosition(u, v, offset).add(key.pos().getX(), key.pos().getY(), key.pos().getZ());
        Vec3 renderPos = SablePaintHelper.globalPosition(subLevel, point, partialTick);
        Vec3 normal = SablePaintHelper.globalNormal(subLevel, minecraft.level, key.pos(), key.face(), partialTick);
        if (renderPos == null || normal == null) {
            return;
        }
        GoldLeafPaintRenderer.emitVertex(matrix, consumer, sprite, renderPos, normal, u, v, light);
    }

    private static boolean usesFlippedWinding(Direction face) {
        // UP, NORTH and EAST faces reverse their vertex order in every quad and fan triangle built
        // in this class.
        return face == Direction.UP || face == Direction.NORTH || face == Direction.EAST;
    }

    /**
     * Picks the render type for a face's paint. Layers that are not translucent object dye use the
     * cutout artwork type. Translucent dye on a glass-like block uses ClientPaintRenderCache's
     * glass type, and all other translucent dye uses this class's translucent type.
     */
    private static RenderType paintRenderType(ResourceLocation textureId, FacePaint paint, Object subLevel, Minecraft minecraft, SablePaintFaceKey key) {
        if (!isTranslucentObjectDyeLayer(paint)) {
            return assembledArtworkRenderType(textureId);
        }

        // The block state stays null when any input is missing or the sub-level has no block
        // getter, which leads to the default translucent type.
        BlockState state = null;
        if (minecraft != null && minecraft.level != null && subLevel != null && key != null) {
            BlockGetter blockGetter = SablePaintHelper.paintBlockGetter(subLevel, minecraft.level);
            if (blockGetter != null) {
                // The state is read at centeredBlockPos for the key's position, through the
                // sub-level's block getter rather than the main level.
                state = blockGetter.getBlockState(SablePaintHelper.centeredBlockPos(subLevel, key.pos()));
            }
        }
        return state != null && ClientPaintRenderCache.isGlassLike(state)
                ? ClientPaintRenderCache.glassSafeRenderType(textureId, state)
                : assembledTranslucentRenderType(textureId);
    }

    private static RenderType assembledTranslucentRenderType(ResourceLocation textureId) {
        return ASSEMBLED_TRANSLUCENT_RENDER_TYPES.computeIfAbsent(textureId, SablePaintOverlayRenderer::newAssembledTranslucentRenderType);
    }

    /**
     * Translucent entity shader with blending, no face culling and colour-only writes, so these
     * faces do not write depth. Polygon-offset layering moves them toward the camera in the depth
     * test.
     */
    private static RenderType newAssembledTranslucentRenderType(ResourceLocation textureId) {
        RenderType.CompositeState state = RenderType.CompositeState.builder()
                .setShaderState(RenderStateShard.RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
                .setTextureState(new RenderStateShard.TextureStateShard(textureId, false, false))
                .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                .setCullState(RenderStateShard.NO_CULL)
                .setLightmapState(RenderStateShard.LIGHTMAP)
                .setOverlayState(RenderStateShard.OVERLAY)
                .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                .setLayeringState(RenderStateShard.POLYGON_OFFSET_LAYERING)
                .createCompositeState(true);
        // Arguments after the name: NEW_ENTITY vertex format, QUADS mode, a 1536-byte buffer,
        // affects crumbling, and no sorting on upload.
        return RenderType.create(
                "fenvedor_assembled_translucent_overlay",
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                1536,
                true,
                false,
                state
        );
    }

    private record EdgeInsets(float minU, float maxU, float minV, float maxV) {
    }

    /**
     * Per-edge outward extension in face UV units, used only by renderExtendedFullBlockFace.
     */
    private record EdgeExtensions(float minU, float maxU, float minV, float maxV) {
    }

    private static RenderType assembledArtworkRenderType(ResourceLocation textureId) {
        return ASSEMBLED_ARTWORK_RENDER_TYPES.computeIfAbsent(textureId, SablePaintOverlayRenderer::newAssembledArtworkRenderType);
    }

    /**
     * Cutout no-cull entity shader with no blending; apart from the shader and transparency it
     * matches the translucent type.
     */
    private static RenderType newAssembledArtworkRenderType(ResourceLocation textureId) {
        RenderType.CompositeState state = RenderType.CompositeState.builder()
                .setShaderState(RenderStateShard.RENDERTYPE_ENTITY_CUTOUT_NO_CULL_SHADER)
                .setTextureState(new RenderStateShard.TextureStateShard(textureId, false, false))
                .setTransparencyState(RenderStateShard.NO_TRANSPARENCY)
                .setCullState(RenderStateShard.NO_CULL)
                .setLightmapState(RenderStateShard.LIGHTMAP)
                .setOverlayState(RenderStateShard.OVERLAY)
                .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                .setLayeringState(RenderStateShard.POLYGON_OFFSET_LAYERING)
                .createCompositeState(true);
        return RenderType.create(
                "fenvedor_assembled_artwork_overlay",
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                1536,
                true,
                false,
                state
        );
    }

    /**
     * True only when every pixel is nonzero, not gold leaf and not a primitive pigment, all
     * visible pixels share one RGB, and at least one has an alpha strictly between 0 and 255.
     * Example: all pixels 0x80FF0000 gives true; a single zero pixel or a second colour gives
     * false; an empty pixel array gives false because firstRgb stays null.
     */
    private static boolean isTranslucentObjectDyeLayer(FacePaint paint) {
        if (paint == null) {
            return false;
        }

        Integer firstRgb = null;
        boolean hasTranslucentPixel = false;
        for (int rawArgb : paint.pixels()) {
            // Any unpainted, gold or pigment pixel rules the face out straight away.
            if (rawArgb == 0
                    || FacePaint.isGoldLeaf(rawArgb)
                    || FacePaint.isPrimitivePigment(rawArgb)) {
                return false;
            }
            // Alpha and RGB are taken from visibleArgb rather than the raw stored value.
            int argb = FacePaint.visibleArgb(rawArgb);
            int alpha = argb >>> 24;
            int rgb = argb & 0x00FFFFFF;
            if (firstRgb != null && firstRgb != rgb) {
                return false;
            }
            firstRgb = rgb;
            // Alpha 0 and alpha 255 do not count as translucent; only a partly transparent pixel
            // sets the flag.
            if (alpha != 0 && alpha < 0xFF) {
                hasTranslucentPixel = true;
            }
        }
        return firstRgb != null && hasTranslucentPixel;
    }

    public static boolean fenveDor$shouldSuppressPlacementOverlay(Minecraft minecraft) {
        return false;
    }

    private static boolean fenveDor$isPlacementTool(ItemStack source) {
        return source != null && DyeResolver.fenveDor$isPlacementToolPaintSource(source);
    }

    private static boolean fenveDor$offhandBrushBlocked(Player player) {
        if (player == null) {
            return false;
        }
        if (!(player.getOffhandItem().getItem() instanceof PaintbrushItem)) {
            return false;
        }
        ItemStack mainHand = player.getMainHandItem();
        return !(mainHand.getItem() instanceof PaintbrushItem)
                && !fenveDor$canMainHandFeedOffhandBrush(mainHand);
    }

    private static boolean fenveDor$canMainHandFeedOffhandBrush(ItemStack mainHand) {
        return mainHand == null
                || mainHand.isEmpty()
                || !fenveDor$isPlacementTool(mainHand)
                && (mainHand.is(Items.WATER_BUCKET)
                || PaintBucketData.argb(mainHand) != null
                || DyeResolver.resolve(mainHand) != null);
    }

    private static boolean fenveDor$hasProjectedWorldPaint(
            Minecraft minecraft,
            Object subLevel,
            SablePaintFaceKey key,
            float partialTick
    ) {
        return false;
    }
}
