/*
 * Draws paint overlays on blocks carried by contraption entities, once per frame after block
 * entities render and never in a shader shadow pass. render takes a snapshot of the client paint
 * store, resolves each key's entity, culls by distance and frustum, and applies the entity's own
 * applyLocalTransforms through reflection so quads follow the moving contraption. Each face is
 * then drawn either by CompatDyeTextureRenderer or by this class's own paint and gold-leaf quads,
 * built from PaintSurface UV rectangles. Render types used are collected during the loop and
 * flushed together at the end, and the per-class reflection lookups are cached in
 * LOCAL_TRANSFORM_METHODS.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenvedor.CanvasBlock;
import com.fenvedor.ClientContraptionPaintStore;
import com.fenvedor.CompatVariantBlocks;
import com.fenvedor.ConcreteDyeSupport;
import com.fenvedor.ContraptionPaintFaceKey;
import com.fenvedor.CopycatPaintSurfaceHelper;
import com.fenvedor.CreateContraptionPaintHelper;
import com.fenvedor.EaselBlock;
import com.fenvedor.FacePaint;
import com.fenvedor.GlassDyeSupport;
import com.fenvedor.PaintSurface;
import com.fenvedor.PaintSurfaceCache;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

public final class ContraptionPaintOverlayRenderer {
    /**
     * Default distance that paint quads are pushed out along the face normal so they do not
     * z-fight with the block face; the compat dye path uses half of it.
     */
    private static final float OFFSET = 0.004F;
    /**
     * Squared so it can be compared with distanceToSqr without a square root: entities more than
     * 128 blocks from the camera are skipped.
     */
    private static final double MAX_RENDER_DISTANCE_SQR = 128.0D * 128.0D;
    private static final int OPAQUE_ALPHA = 255;
    /**
     * Cached per entity class, including Optional.empty for classes without the method, so
     * getMethod runs at most once per class in the normal case; ConcurrentHashMap makes
     * computeIfAbsent usable from any thread.
     */
    private static final Map<Class<?>, Optional<Method>> LOCAL_TRANSFORM_METHODS = new ConcurrentHashMap<>();

    /**
     * Entry point for the level render event; it does nothing unless the stage is
     * AFTER_BLOCK_ENTITIES and at least one paint is stored.
     */
    public static void render(RenderLevelStageEvent event) {
        if (ShaderOverlaySupport.isRenderingShadowPass()) {
            return;
        }
        // The event fires for several stages per frame, so this check keeps the overlay from being
        // drawn more than once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            return;
        }

        List<Map.Entry<ContraptionPaintFaceKey, FacePaint>> paints = ClientContraptionPaintStore.snapshot();
        // The key set is gathered from the whole snapshot, before any entity is skipped, so that
        // retain at the end keeps textures for faces that were merely culled this frame.
        Set<ContraptionPaintFaceKey> activeKeys = paints.stream()
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());
        if (paints.isEmpty()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        Vec3 cameraPos = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        Set<RenderType> touchedRenderTypes = new HashSet<>();
        float partialTicks = event.getPartialTick().getGameTimeDeltaPartialTick(false);

        for (Map.Entry<ContraptionPaintFaceKey, FacePaint> entry : paints) {
            ContraptionPaintFaceKey key = entry.getKey();
            // An unresolved entity id is only reported as missing, while an entity that resolves
            // but is not a contraption has its paint removed from the store.
            Entity entity = mc.level.getEntity(key.entityId());
            if (entity == null) {
                ClientContraptionPaintStore.markEntityMissing(key.entityId());
                continue;
            }
            if (!CreateContraptionPaintHelper.isContraptionEntity(entity)) {
                ClientContraptionPaintStore.removeEntity(key.entityId());
                continue;
            }
            ClientContraptionPaintStore.markEntityPresent(key.entityId());

            // Entities whose class has no public applyLocalTransforms(PoseStack, float) cannot be
            // positioned, so their paint is not drawn.
            Optional<Method> methodOpt = localTransform(entity);
            if (methodOpt.isEmpty()) {
                continue;
            }

            Vec3 entityPos = interpolatedPosition(entity, partialTicks);
            if (cameraPos.distanceToSqr(entityPos) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }

            // The bounding box is moved to the interpolated position and grown by one block so the
            // frustum test matches where the quads are actually drawn this frame.
            AABB bounds = entity.getBoundingBox()
                .move(entityPos.subtract(entity.position()))
                .inflate(1.0D);
            if (!event.getFrustum().isVisible(bounds) || shouldSkipPaintFace(entity, key)) {
                continue;
            }

            // Each face key gets its own texture from ClientPaintTextures, wrapped in a
            // translucent entity render type.
            RenderType renderType = RenderType.entityTranslucent(ClientPaintTextures.textureFor(key, entry.getValue(), OPAQUE_ALPHA));
            touchedRenderTypes.add(renderType);
            VertexConsumer buffer = bufferSource.getBuffer(renderType);
            // Light is sampled once at the entity's block position, so every painted face of the
            // contraption shares that value.
            int light = LevelRenderer.getLightColor(mc.level, entity.blockPosition());

            // Each entry pushes its own pose, translated to camera-relative coordinates, and pops
            // it below even when the transform call fails.
            poseStack.pushPose();
            poseStack.translate(
                    entityPos.x - cameraPos.x,
                    entityPos.y - cameraPos.y,
                    entityPos.z - cameraPos.z);
            // A false return means the reflective call threw, in which case nothing is drawn for
            // this entry.
            if (applyLocalTransform(entity, methodOpt.get(), poseStack, partialTicks)) {
                BlockState blockState = CreateContraptionPaintHelper.blockState(entity, key.pos());
                boolean renderedCompatDye = false;
                // The tint is only computed for compat dye blocks; for other blocks, a null state,
                // or paint that solidFullTint maps to null, it stays null and the normal quad path
                // is used.
                Integer compatTint = blockState == null || (!CopycatPaintSurfaceHelper.isCompatDyeSurfaceBlock(blockState)
                        && !CompatDyeTextureRenderer.isSpecialCompatDyeBlock(blockState))
                        ? null
                        : CompatDyeTextureRenderer.solidFullTint(entry.getValue());
                if (compatTint != null) {
                    renderedCompatDye = CompatDyeTextureRenderer.render(poseStack.last().pose(), bufferSource, touchedRenderTypes, blockState,
                            paintSurfaces(entity, key), compatTint, light, OFFSET / 2.0F, key.pos().getX(), key.pos().getY(), key.pos().getZ());
                }
                // Falls back to the plain paint quad when no compat tint applied or the compat
                // renderer reported it drew nothing.
                if (!renderedCompatDye) {
                    renderFace(poseStack.last().pose(), buffer, entity, key, light, fenveDor$trueColorContraptionOffset(blockState, entry.getValue()));
                }
                // Gold leaf is only layered over the plain paint quad, never over compat dye
                // output.
                if (!renderedCompatDye && entry.getValue().hasGoldLeaf()) {
                    RenderType goldRenderType = GoldLeafPaintRenderer.renderType();
                    touchedRenderTypes.add(goldRenderType);
                    VertexConsumer goldBuffer = bufferSource.getBuffer(goldRenderType);
                    // The try-with-resources block closes the gold material context right after
                    // this face's gold quads are emitted.
                    try (GoldLeafPaintRenderer.GoldMaterialContext ignored = GoldLeafPaintRenderer.beginGoldMaterial(goldBuffer)) {
                        renderGoldFace(poseStack.last().pose(), goldBuffer, GoldLeafPaintRenderer.goldBlockSprite(),
                            entity, key, entry.getValue(), light);
                    }
                }
            }
            poseStack.popPose();
        }

        // Batches are ended once per render type after all entries, so quads from many
        // contraptions share a draw.
        for (RenderType renderType : touchedRenderTypes) {
            bufferSource.endBatch(renderType);
        }
        ClientPaintTextures.retain(activeKeys, ContraptionPaintFaceKey.class);
    }

    /**
     * Emits one four-vertex quad per paint surface. Triangular surfaces repeat their last vertex
     * to form a degenerate quad, and faces listed in usesFlippedWinding get reversed vertex order
     * so the front side faces outward.
     */
    private static void renderFace(Matrix4f matrix, VertexConsumer consumer, Entity entity, ContraptionPaintFaceKey key, int light, float faceOffset) {
        for (PaintSurface surface : paintSurfaces(entity, key)) {
            float u0 = (float) surface.minU();
            float v0 = (float) surface.minV();
            float u1 = (float) surface.maxU();
            float v1 = (float) surface.maxV();
            // For a triangle the corner at (u0, v1) is dropped, keeping the half where u is at
            // least v, which matches clipTriangleAtMinU.
            if (isTriangleAtMinU(surface)) {
                if (usesFlippedWinding(surface.face())) {
                    emitSurfaceVertex(matrix, consumer, key, surface, u0, v0, light, faceOffset);
                    emitSurfaceVertex(matrix, consumer, key, surface, u1, v1, light, faceOffset);
                    emitSurfaceVertex(matrix, consumer, key, surface, u1, v0, light, faceOffset);
                    emitSurfaceVertex(matrix, consumer, key, surface, u1, v0, light, faceOffset);
                } else {
                    emitSurfaceVertex(matrix, consumer, key, surface, u0, v0, light, faceOffset);
                    emitSurfaceVertex(matrix, consumer, key, surface, u1, v0, light, faceOffset);
                    emitSurfaceVertex(matrix, consumer, key, surface, u1, v1, light, faceOffset);
                    emitSurfaceVertex(matrix, consumer, key, surface, u1, v1, light, faceOffset);
                }
                continue;
            }
            if (usesFlippedWinding(surface.face())) {
                emitSurfaceVertex(matrix, consumer, key, surface, u0, v0, light, faceOffset);
                emitSurfaceVertex(matrix, consumer, key, surface, u0, v1, light, faceOffset);
                emitSurfaceVertex(matrix, consumer, key, surface, u1, v1, light, faceOffset);
                emitSurfaceVertex(matrix, consumer, key, surface, u1, v0, light, faceOffset);
            } else {
                emitSurfaceVertex(matrix, consumer, key, surface, u0, v0, light, faceOffset);
                emitSurfaceVertex(matrix, consumer, key, surface, u1, v0, light, faceOffset);
                emitSurfaceVertex(matrix, consumer, key, surface, u1, v1, light, faceOffset);
                emitSurfaceVertex(matrix, consumer, key, surface, u0, v1, light, faceOffset);
            }
        }
    }

    /**
     * For each surface, every gold run rectangle is clipped to the surface's UV bounds before
     * drawing. For example, a run spanning u 0.0 to 0.5 on a surface spanning u 0.25 to 1.0
     * becomes 0.25 to 0.5, and a run that ends up with zero or negative width is skipped.
     */
    private static void renderGoldFace(Matrix4f matrix, VertexConsumer consumer, TextureAtlasSprite sprite, Entity entity,
                                       ContraptionPaintFaceKey key, FacePaint paint, int light) {
        for (PaintSurface surface : paintSurfaces(entity, key)) {
            GoldLeafPaintRenderer.forEachGoldRun(paint, (u0, v0, u1, v1) -> {
                u0 = Math.max(u0, (float) surface.minU());
                v0 = Math.max(v0, (float) surface.minV());
                u1 = Math.min(u1, (float) surface.maxU());
                v1 = Math.min(v1, (float) surface.maxV());
                if (u0 >= u1 || v0 >= v1) {
                    return;
                }
                if (isTriangleAtMinU(surface)) {
                    renderTriangleGoldRun(matrix, consumer, sprite, key, surface, u0, v0, u1, v1, light);
                    return;
                }
                if (usesFlippedWinding(surface.face())) {
                    // 0.00425 is a little larger than OFFSET, so gold quads sit just outside the
                    // paint quad on ordinary faces.
                    emitGoldSurfaceVertex(matrix, consumer, sprite, key, surface, u0, v0, light, 0.00425F);
                    emitGoldSurfaceVertex(matrix, consumer, sprite, key, surface, u0, v1, light, 0.00425F);
                    emitGoldSurfaceVertex(matrix, consumer, sprite, key, surface, u1, v1, light, 0.00425F);
                    emitGoldSurfaceVertex(matrix, consumer, sprite, key, surface, u1, v0, light, 0.00425F);
                    return;
                }
                emitGoldSurfaceVertex(matrix, consumer, sprite, key, surface, u0, v0, light, 0.00425F);
                emitGoldSurfaceVertex(matrix, consumer, sprite, key, surface, u1, v0, light, 0.00425F);
                emitGoldSurfaceVertex(matrix, consumer, sprite, key, surface, u1, v1, light, 0.00425F);
                emitGoldSurfaceVertex(matrix, consumer, sprite, key, surface, u0, v1, light, 0.00425F);
            });
        }
    }

    /**
     * Turns a gold run rectangle into a four-point polygon, clips it to the triangular half of the
     * surface, and fan-triangulates the result from its first vertex. Each triangle is sent as a
     * quad with its last vertex repeated, so a clipped pentagon yields three such quads.
     */
    private static void renderTriangleGoldRun(Matrix4f matrix,
                                              VertexConsumer consumer,
                                              TextureAtlasSprite sprite,
                                              ContraptionPaintFaceKey key,
                                              PaintSurface surface,
                                              float u0,
                                              float v0,
                                              float u1,
                                              float v1,
                                              int light) {
        ArrayList<float[]> polygon = new ArrayList<>(4);
        polygon.add(new float[] {u0, v0});
        polygon.add(new float[] {u1, v0});
        polygon.add(new float[] {u1, v1});
        polygon.add(new float[] {u0, v1});

        ArrayList<float[]> clipped = clipTriangleAtMinU(surface, polygon);
        // Fewer than three points means the run lies entirely outside the triangle.
        if (clipped.size() < 3) {
            return;
        }

        boolean flippedWinding = usesFlippedWinding(surface.face());
        for (int i = 1; i + 1 < clipped.size(); i++) {
            float[] a = clipped.get(0);
            float[] b = clipped.get(i);
            float[] c = clipped.get(i + 1);
            if (flippedWinding) {
                emitGoldSurfaceVertex(matrix, consumer, sprite, key, surface, a[0], a[1], light, 0.00425F);
                emitGoldSurfaceVertex(matrix, consumer, sprite, key, surface, c[0], c[1], light, 0.00425F);
                emitGoldSurfaceVertex(matrix, consumer, sprite, key, surface, b[0], b[1], light, 0.00425F);
                emitGoldSurfaceVertex(matrix, consumer, sprite, key, surface, b[0], b[1], light, 0.00425F);
            } else {
                emitGoldSurfaceVertex(matrix, consumer, sprite, key, surface, a[0], a[1], light, 0.00425F);
                emitGoldSurfaceVertex(matrix, consumer, sprite, key, surface, b[0], b[1], light, 0.00425F);
                emitGoldSurfaceVertex(matrix, consumer, sprite, key, surface, c[0], c[1], light, 0.00425F);
                emitGoldSurfaceVertex(matrix, consumer, sprite, key, surface, c[0], c[1], light, 0.00425F);
            }
        }
    }

    // Clips the polygon to the part of the surface where normalized u >= normalized v.
    private static ArrayList<float[]> clipTriangleAtMinU(PaintSurface surface, ArrayList<float[]> input) {
        // Single-edge polygon clipping: each edge from previous to current point adds the crossing
        // point when it changes side and adds current when it is inside. One line can add at most
        // one vertex to a convex polygon, hence the capacity of input size plus one.
        ArrayList<float[]> output = new ArrayList<>(input.size() + 1);
        for (int i = 0; i < input.size(); i++) {
            float[] current = input.get(i);
            float[] previous = input.get((i + input.size() - 1) % input.size());
            double currentValue = triangleClipValue(surface, current[0], current[1]);
            double previousValue = triangleClipValue(surface, previous[0], previous[1]);
            // The small negative tolerance keeps points lying on the diagonal, where the value is
            // about zero, counted as inside.
            boolean currentInside = currentValue >= -1.0E-6D;
            boolean previousInside = previousValue >= -1.0E-6D;
            if (currentInside != previousInside) {
                output.add(interpolateUv(previous, current, previousValue, currentValue));
            }
            if (currentInside) {
                output.add(current);
            }
        }
        return output;
    }

    private static float[] interpolateUv(float[] a, float[] b, double aValue, double bValue) {
        // t is where the clip value, which is linear in u and v, reaches zero between the two
        // points. For example, aValue 0.2 and bValue -0.3 give t = 0.2 / 0.5 = 0.4; it is only
        // called when the two points lie on different sides.
        double t = aValue / (aValue - bValue);
        return new float[] {
                (float) (a[0] + ((double) b[0] - a[0]) * t),
                (float) (a[1] + ((double) b[1] - a[1]) * t)
        };
    }

    /**
     * Returns normalized u minus normalized v, which is non-negative on the kept half of the
     * surface. For example, on a surface spanning 0 to 1 in both axes, the point (0.7, 0.3) gives
     * 0.4 and is kept. An axis with near-zero span is treated as fixed at 0.5.
     */
    private static double triangleClipValue(PaintSurface surface, float u, float v) {
        double uSpan = surface.maxU() - surface.minU();
        double vSpan = surface.maxV() - surface.minV();
        double uNorm = uSpan < 1.0E-9D ? 0.5D : (u - surface.minU()) / uSpan;
        double vNorm = vSpan < 1.0E-9D ? 0.5D : (v - surface.minV()) / vSpan;
        return uNorm - vNorm;
    }

    /**
     * A surface is treated as a triangle when its p00 and p01 corners coincide, meaning the edge
     * at minU collapses to a single point.
     */
    private static boolean isTriangleAtMinU(PaintSurface surface) {
        return surface.p00() != null
                && surface.p01() != null
                && surface.p11() != null
                && surface.p00().distanceToSqr(surface.p01()) < 1.0E-9D;
    }

    /**
     * Canvas and easel blocks are always skipped. Compat dye blocks are skipped only for faces
     * that CompatDyeTextureRenderer does not accept.
     */
    private static boolean shouldSkipPaintFace(Entity entity, ContraptionPaintFaceKey key) {
        BlockState state = CreateContraptionPaintHelper.blockState(entity, key.pos());
        if (state != null
                && (state.getBlock() instanceof CanvasBlock || state.getBlock() instanceof EaselBlock)) {
            return true;
        }
        return state != null
                && (CopycatPaintSurfaceHelper.isCompatDyeSurfaceBlock(state) || CompatDyeTextureRenderer.isSpecialCompatDyeBlock(state))
                && !CompatDyeTextureRenderer.acceptsPaintFace(state, key.face());
    }

    /**
     * Compat dye blocks use the cached per-state surfaces when any exist; otherwise, and for all
     * other blocks, surfaces come from the contraption helper for the key's position and face.
     */
    private static PaintSurface[] paintSurfaces(Entity entity, ContraptionPaintFaceKey key) {
        BlockState state = CreateContraptionPaintHelper.blockState(entity, key.pos());
        if (state != null && CopycatPaintSurfaceHelper.isCompatDyeSurfaceBlock(state)) {
            PaintSurface[] compatSurfaces = PaintSurfaceCache.compatDyeSurfaces(state);
            if (compatSurfaces.length > 0) {
                return compatSurfaces;
            }
        }
        return CreateContraptionPaintHelper.paintSurfaces(entity, key.pos(), key.face());
    }

    private static void emitSurfaceVertex(Matrix4f matrix,
                                          VertexConsumer consumer,
                                          ContraptionPaintFaceKey key,
                                          PaintSurface surface,
                                          float u,
                                          float v,
                                          int light,
                                          float offset) {
        // localPosition gives a block-relative point pushed out by offset; adding the block
        // position places it in the contraption's local space, which the pose stack already maps
        // to the camera.
        Vec3 local = surface.localPosition(u, v, offset).add(key.pos().getX(), key.pos().getY(), key.pos().getZ());
        // When a surface has no normal of its own, the unit step of the key's face is used
        // instead.
        Vec3 normal = surface.normal() != null
                ? surface.normal()
                : new Vec3(key.face().getStepX(), key.face().getStepY(), key.face().getStepZ());
        // White vertex colour leaves the paint texture's colours unchanged.
        consumer.addVertex(matrix, (float) local.x, (float) local.y, (float) local.z)
                .setColor(0xFFFFFFFF)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal((float) normal.x, (float) normal.y, (float) normal.z);
    }

    private static void emitGoldSurfaceVertex(Matrix4f matrix,
                                              VertexConsumer consumer,
                                              TextureAtlasSprite sprite,
                                              ContraptionPaintFaceKey key,
                                              PaintSurface surface,
                                              float u,
                                              float v,
                                              int light,
                                              float offset) {
        Vec3 local = surface.localPosition(u, v, offset).add(key.pos().getX(), key.pos().getY(), key.pos().getZ());
        Vec3 normal = surface.normal() != null
                ? surface.normal()
                : new Vec3(key.face().getStepX(), key.face().getStepY(), key.face().getStepZ());
        GoldLeafPaintRenderer.emitVertex(matrix, consumer, sprite, local, normal, u, v, light);
    }

    /**
     * Maps face-relative u and v in 0 to 1 onto the matching block face and pushes the point out
     * by offset along that face's normal. For example, NORTH at (0.5, 0.25) gives x + 0.5, y +
     * 0.25, z, minus offset on z.
     */
    private static Vec3 localFacePosition(BlockPos basePos, Direction face, float u, float v, float offset) {
        double x = basePos.getX();
        double y = basePos.getY();
        double z = basePos.getZ();
        Vec3 pos = switch (face) {
            case UP -> new Vec3(x + u, y + 1.0D, z + v);
            case DOWN -> new Vec3(x + u, y, z + v);
            case NORTH -> new Vec3(x + u, y + v, z);
            case SOUTH -> new Vec3(x + u, y + v, z + 1.0D);
            case WEST -> new Vec3(x, y + v, z + u);
            case EAST -> new Vec3(x + 1.0D, y + v, z + u);
        };
        return pos.add(face.getStepX() * offset, face.getStepY() * offset, face.getStepZ() * offset);
    }

    /**
     * UP, NORTH and EAST reverse the vertex order of their quads relative to the other three
     * faces.
     */
    private static boolean usesFlippedWinding(Direction face) {
        return face == Direction.UP || face == Direction.NORTH || face == Direction.EAST;
    }

    private static Optional<Method> localTransform(Entity entity) {
        return LOCAL_TRANSFORM_METHODS.computeIfAbsent(entity.getClass(), ContraptionPaintOverlayRenderer::findLocalTransform);
    }

    /**
     * getMethod finds only public methods, including inherited ones, matching a PoseStack and a
     * primitive float parameter.
     */
    private static Optional<Method> findLocalTransform(Class<?> type) {
        try {
            return Optional.of(type.getMethod("applyLocalTransforms", PoseStack.class, float.class));
        } catch (NoSuchMethodException e) {
            return Optional.empty();
        }
    }

    /**
     * Access and invocation failures are turned into false, so one faulty entity skips its own
     * drawing without aborting the frame; any other runtime exception still propagates.
     */
    private static boolean applyLocalTransform(Entity entity, Method method, PoseStack poseStack, float partialTicks) {
        try {
            method.invoke(entity, poseStack, partialTicks);
            return true;
        } catch (IllegalAccessException | InvocationTargetException e) {
            return false;
        }
    }

    /**
     * Interpolates between the entity's previous and current tick positions so motion looks smooth
     * between ticks.
     */
    private static Vec3 interpolatedPosition(Entity entity, float partialTicks) {
        return entity.getPosition(partialTicks);
    }

    /**
     * Holds only static render helpers and is never instantiated.
     */
    private ContraptionPaintOverlayRenderer() {
    }

    /**
     * Returns the offset for paint overlay quads on contraption blocks: glass and glass panes
     * sit further out while shaders are active, beds, concrete powder and solid full tints sit closer.
     */
    private static float fenveDor$trueColorContraptionOffset(BlockState state, FacePaint paint) {
        if (state != null) {
            // The glass checks apply only while shaders are active; otherwise glass falls through
            // to the later checks like any other block.
            if (ShaderOverlaySupport.shadersActive()) {
                if (GlassDyeSupport.isFamily(state, CompatVariantBlocks.Family.GLASS)) {
                    return 0.006F;
                }
                if (GlassDyeSupport.isFamily(state, CompatVariantBlocks.Family.GLASS_PANE)) {
                    return 0.010F;
                }
            }
            Block block = state.getBlock();
            if (block instanceof BedBlock
                    || ConcreteDyeSupport.isConcretePowderBlock(block)) {
                return 0.002F;
            }
        }
        // A null full tint keeps the default OFFSET; any solid full tint draws closer at 0.002.
        if (CompatDyeTextureRenderer.solidFullTint(paint) == null) {
            return OFFSET;
        }
        return 0.002F;
    }
}
