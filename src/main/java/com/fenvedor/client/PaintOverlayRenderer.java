/*
 * Draws paint overlays in three places: on block faces in the world after block entities render,
 * on hanging sign boards from the sign model renderer, and on shulker boxes from their block
 * entity renderer. The world pass in render takes the visible painted faces from
 * ClientPaintRenderCache and drops faces by block type, connection culling, face visibility,
 * distance and frustum. For each face left it draws a paint quad set (custom surfaces, a split
 * chest lid side, or a plain face), adds gold leaf quads, and then flushes every render type it
 * wrote to. Hanging sign painting needs beginHangingSignPaint before the model part callback and
 * endHangingSignPaint after it. Faces drawn there go into a shared key set that the next world
 * pass skips, and each world pass that gets past its first two checks clears that set. The static
 * activeOverlayOffset is set around custom and plain face emission and reset to 0.012 afterward,
 * and several emit helpers read it.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenvedor.FacePaint;
import com.fenvedor.GlassDyeSupport;
import com.fenvedor.PaintSurface;
import com.fenvedor.PaintSurfaceCache;
import com.fenvedor.PaintedFaceKey;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ShulkerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.LidBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.Tags;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class PaintOverlayRenderer {
    /**
     * Base distance pushed off the surface for compat dye quads; gold leaf quads add 0.00025 or
     * 0.00125 on top of it so they sit just above the paint layer.
     */
    private static final float OFFSET = 0.002F;
    private static final float CUSTOM_OFFSET = 0.003F;
    /**
     * Kept squared so it can be compared with distanceToSqr without a square root: a face is
     * skipped once its block centre is more than 96 blocks from the camera.
     */
    private static final double MAX_RENDER_DISTANCE_SQR = 96.0 * 96.0;
    private static final int OPAQUE_ALPHA = 255;
    private static final int GLASS_ALPHA = 96;
    /**
     * Hanging sign board size in blocks: half-width 0.4375 gives a 0.875-wide board (14 model
     * units), height 0.625 is 10 units, and the half-depth 0.0625 (1 unit) puts the front and back
     * planes at z = -0.0625 and z = +0.0625.
     */
    private static final double HANGING_SIGN_HALF_WIDTH = 0.4375;
    private static final double HANGING_SIGN_HEIGHT = 0.625;
    private static final double HANGING_SIGN_HALF_DEPTH = 0.0625;
    /**
     * One model unit is 1/16 block, so MODEL_UNIT * 24 is the 1.5-block translation used for the
     * shulker base and the closed lid push.
     */
    private static final float MODEL_UNIT = 0.0625F;
    /**
     * Shulker lid and base Y ranges in the pose the shulker renderer passes in: the lid spans
     * -1.0..-0.25 and the base spans -0.5..0.0, so the two boxes overlap over -0.5..-0.25.
     */
    private static final float SHULKER_LID_TOP = -1.0F;
    private static final float SHULKER_LID_BOTTOM = -0.25F;
    private static final float SHULKER_BASE_TOP = -0.5F;
    private static final float SHULKER_BASE_BOTTOM = 0.0F;
    /**
     * Texture V where a shulker side face is split: the base half shows V 0..0.5 of the paint and
     * the lid half shows V 0.5..1.
     */
    private static final float SHULKER_FACE_SPLIT = 0.5F;
    /**
     * Alpha for full-dye shulker textures, so the dye colour tints the box underneath instead of
     * hiding it.
     */
    private static final int SHULKER_DYE_ALPHA = 96;

    /**
     * Per-thread hanging sign state, set by beginHangingSignPaint and read by the model part
     * callback. Because it is thread-local, a callback sees only the context set on its own
     * thread.
     */
    private static final ThreadLocal<HangingSignPaintContext> HANGING_SIGN_PAINT_CONTEXT = new ThreadLocal<>();
    // Faces already painted through the hanging sign model this frame, skipped by the world overlay pass.
    private static final Set<PaintedFaceKey> HANGING_SIGN_MODEL_PAINTED_KEYS = new HashSet<>();

    /**
     * The board part is checked by identity in renderHangingSignPaintForModelPart, so paint is
     * drawn once for the board and not for the sign's other parts.
     */
    private record HangingSignPaintContext(SignBlockEntity sign, MultiBufferSource buffer, int packedLight, ModelPart board) {
    }

    /**
     * Entry point for the world overlay pass, called for each level render stage event. It returns
     * at once for every stage except AFTER_BLOCK_ENTITIES.
     */
    public static void render(RenderLevelStageEvent event) {
        // A shader shadow pass returns before any state changes, so the hanging sign key set is
        // kept for the next full pass.
        if (ShaderOverlaySupport.isRenderingShadowPass()) {
            return;
        }
        // Running after block entities means the hanging sign model has already recorded its
        // painted faces this frame, so the skip check below can use them.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            return;
        }

        List<Map.Entry<PaintedFaceKey, FacePaint>> visibleEntries = ClientPaintRenderCache.visibleEntries(event);
        if (visibleEntries.isEmpty()) {
            // The key set is cleared even on early exit; otherwise keys from this frame would hide
            // faces in a later frame where the sign model did not paint them.
            HANGING_SIGN_MODEL_PAINTED_KEYS.clear();
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            HANGING_SIGN_MODEL_PAINTED_KEYS.clear();
            return;
        }

        Vec3 cameraPosition = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = minecraft.renderBuffers().bufferSource();
        // beginFrame is paired with endFrame at the end of this method. The early returns above
        // happen before beginFrame, so neither call is made on those paths.
        ClientPaintRenderCache.beginFrame(bufferSource);
        // Collects every render type written to in this pass, so only those batches are flushed at
        // the end.
        Set<RenderType> usedRenderTypes = new HashSet<>();
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        for (Map.Entry<PaintedFaceKey, FacePaint> entry : visibleEntries) {
            BlockPos pos = entry.getKey().pos();
            Direction face = entry.getKey().face();
            BlockState state = minecraft.level.getBlockState(pos);
            // Shulker boxes are skipped because their paint is drawn by renderShulkerBoxPaint
            // inside the block entity renderer, where it can follow the lid.
            if (state.isAir() || state.getBlock() instanceof ShulkerBoxBlock) {
                continue;
            }
            // Faces that renderHangingSignPaintFace has already drawn on the sign model are
            // skipped, so they are not drawn twice.
            if (ClientPaintRenderCache.isHangingSignLike(state) && HANGING_SIGN_MODEL_PAINTED_KEYS.contains(entry.getKey())) {
                continue;
            }
            // Compat dye blocks draw only on faces the cache accepts. Any other face of such a
            // block is skipped before surfaces are built.
            boolean compatDyeBlock = ClientPaintRenderCache.isCompatDyeSurfaceBlock(state)
                    || ClientPaintRenderCache.isSpecialCompatDyeBlock(state);
            if (compatDyeBlock && !ClientPaintRenderCache.acceptsPaintFace(state, face)) {
                continue;
            }
            if (ClientPaintRenderCache.shouldCullConnectedFace(minecraft.level, pos, state, face)) {
                continue;
            }

            // Compat dye blocks use their whole surface set whatever the face; other blocks use
            // the surfaces for this one face. Connected glass can then replace either set. An
            // empty result means the face is drawn as a plain surface taken from the cache.
            PaintSurface[] compatDyeSurfaces = compatDyeBlock ? PaintSurfaceCache.compatDyeSurfaces(state) : null;
            PaintSurface[] customSurfaces = compatDyeBlock
                    ? compatDyeSurfaces
                    : PaintSurfaceCache.surfacesForFace(state, face);
            customSurfaces = GlassDyeSupport.connectedGlassSurfaces(minecraft.level, pos, state, customSurfaces);
            boolean customSurface = customSurfaces.length > 0;
            PaintSurface surface = customSurface
                    ? customSurfaces[0]
                    : ClientPaintRenderCache.surface(minecraft.level, pos, face, partialTick);
            // The split chest lid path is tried only when there are no custom surfaces; a non-null
            // result switches drawing to renderChestLidSide.
            PaintSurface chestLidSide = customSurface ? null : chestLidSideSurface(minecraft.level, state, pos, face, partialTick);
            // The vanilla face visibility test is applied only to plain faces. Custom surfaces,
            // chest lid sides and glass-like blocks skip it, so paint still shows where a face
            // touches a matching neighbour.
            if (!customSurface && chestLidSide == null
                    && !ClientPaintRenderCache.isGlassLike(state)
                    && !Block.shouldRenderFace(state, minecraft.level, pos, face, pos.relative(face))) {
                continue;
            }
            // Surfaces can be flat planes with no thickness. Inflating the box by 0.01 gives the
            // frustum test a real volume, so a face lying on a view edge is not dropped.
            AABB aabb = customSurface
                    ? customSurfaceBounds(customSurfaces, pos).inflate(0.01)
                    : surface.bounds().move(pos).inflate(0.01);
            if (cameraPosition.distanceToSqr(Vec3.atCenterOf(pos)) > MAX_RENDER_DISTANCE_SQR
                    || !event.getFrustum().isVisible(aabb)) {
                continue;
            }

            boolean glassLike = ClientPaintRenderCache.isGlassLike(state);
            // Glass-like blocks use alpha 128 so the paint stays see-through; other blocks use
            // 255.
            int alpha = glassLike ? 128 : OPAQUE_ALPHA;
            int packedLight = lightForSurface(minecraft.level, pos, face, surface);
            poseStack.pushPose();
            // The pose is moved to the block position relative to the camera, so every vertex
            // below is written in block-local coordinates (0..1 for a full cube).
            poseStack.translate(
                    pos.getX() - cameraPosition.x,
                    pos.getY() - cameraPosition.y,
                    pos.getZ() - cameraPosition.z
            );
            // A compat dye block with a solid full tint is drawn by CompatDyeTextureRenderer. If
            // there is no solid tint, or that renderer returns false, drawing falls through to the
            // normal textured path below.
            Integer solidDyeColor = compatDyeBlock ? CompatDyeTextureRenderer.solidFullTint(entry.getValue()) : null;
            if (solidDyeColor != null && CompatDyeTextureRenderer.render(
                    poseStack.last().pose(),
                    bufferSource,
                    usedRenderTypes,
                    state,
                    customSurfaces,
                    solidDyeColor,
                    packedLight,
                    OFFSET,
                    0.0,
                    0.0,
                    0.0
            )) {
                poseStack.popPose();
                continue;
            }
            // A glass texture is used only for glass-like blocks. If none is returned, the regular
            // per-face paint texture is used instead.
            ResourceLocation glassTexture = glassLike
                    ? ClientGlassPaintTextures.textureFor(entry.getValue(), alpha)
                    : null;
            ResourceLocation texture = glassTexture == null
                    ? ClientPaintTextures.textureFor(entry.getKey(), entry.getValue(), alpha)
                    : glassTexture;
            // The glass-safe render type is chosen when a glass texture is in use, for plain
            // faces, and for compat dye blocks. Only non-compat custom surfaces with regular
            // textures use the cutout type.
            RenderType renderType = glassTexture != null || !customSurface || compatDyeBlock
                    ? glassSafeRenderType(texture, state)
                    : ClientPaintRenderCache.cutoutRenderType(texture);
            usedRenderTypes.add(renderType);
            VertexConsumer consumer = ClientPaintRenderCache.buffer(bufferSource, renderType);
            if (customSurface) {
                // The offset depends on block state and paint, and it is read through the static
                // field by the emit helpers. Resetting it to 0.012 afterward keeps later callers,
                // such as the hanging sign model, on the default.
                activeOverlayOffset = trueColorOverlayOffset(state, entry.getValue());
                renderCustomFaces(poseStack.last().pose(), consumer, customSurfaces, packedLight);
                activeOverlayOffset = 0.012F;
            } else if (chestLidSide != null) {
                // Chest lid sides pass 0.012 directly, so activeOverlayOffset is not touched on
                // this path.
                renderChestLidSide(poseStack.last().pose(), consumer, surface, chestLidSide, packedLight);
            } else {
                activeOverlayOffset = trueColorOverlayOffset(state, entry.getValue());
                renderFace(poseStack.last().pose(), consumer, surface, packedLight);
                activeOverlayOffset = 0.012F;
            }
            // Gold leaf is a second layer in its own render type. The try-with-resources block
            // closes the gold material context after this face's metal quads are written.
            if (ClientPaintRenderCache.hasGoldLeaf(entry.getValue())) {
                RenderType metalRenderType = GoldLeafPaintRenderer.renderType();
                usedRenderTypes.add(metalRenderType);
                VertexConsumer metalConsumer = ClientPaintRenderCache.buffer(bufferSource, metalRenderType);
                try (GoldLeafPaintRenderer.GoldMaterialContext materialContext = GoldLeafPaintRenderer.beginGoldMaterial(metalConsumer)) {
                    if (customSurface) {
                        renderGoldCustomFaces(
                                poseStack.last().pose(),
                                metalConsumer,
                                GoldLeafPaintRenderer.goldBlockSprite(),
                                customSurfaces,
                                entry.getValue(),
                                packedLight
                        );
                    } else if (chestLidSide != null) {
                        renderGoldChestLidSide(
                                poseStack.last().pose(),
                                metalConsumer,
                                GoldLeafPaintRenderer.goldBlockSprite(),
                                surface,
                                chestLidSide,
                                entry.getValue(),
                                packedLight
                        );
                    } else {
                        // OFFSET + 0.00025 puts the gold just above a plain face's paint.
                        GoldLeafPaintRenderer.renderPaintSurface(poseStack.last().pose(), metalConsumer, surface, entry.getValue(), packedLight, OFFSET + 0.00025F);
                    }
                }
            }
            poseStack.popPose();
        }
        // Flushes only the batches this pass wrote to, then clears the hanging sign keys for the
        // next frame before ending the cache frame.
        usedRenderTypes.forEach(renderType -> bufferSource.endBatch(renderType));
        HANGING_SIGN_MODEL_PAINTED_KEYS.clear();
        ClientPaintRenderCache.endFrame();
    }

    /**
     * Stores the context only for a non-null sign that is in a level, with non-null buffer and
     * board, whose state is hanging-sign-like. In every other case it removes any existing
     * context, so an earlier sign's context cannot be used by this sign's callbacks.
     */
    public static void beginHangingSignPaint(SignBlockEntity sign, MultiBufferSource buffer, int packedLight, ModelPart board) {
        if (sign == null || buffer == null || board == null || sign.getLevel() == null) {
            HANGING_SIGN_PAINT_CONTEXT.remove();
            return;
        }
        if (!ClientPaintRenderCache.isHangingSignLike(sign.getBlockState())) {
            HANGING_SIGN_PAINT_CONTEXT.remove();
            return;
        }
        HANGING_SIGN_PAINT_CONTEXT.set(new HangingSignPaintContext(sign, buffer, packedLight, board));
    }

    public static void endHangingSignPaint() {
        HANGING_SIGN_PAINT_CONTEXT.remove();
    }

    /**
     * Called for each model part as the sign renders. It does nothing without a context, for any
     * part other than the registered board, or when the state's block is not a SignBlock.
     * Otherwise it draws the front face in the direction given by the sign's Y rotation and the
     * back face in the opposite direction.
     */
    public static void renderHangingSignPaintForModelPart(ModelPart part, PoseStack poseStack) {
        HangingSignPaintContext context = HANGING_SIGN_PAINT_CONTEXT.get();
        if (context == null || context.board() != part) {
            return;
        }
        BlockState state = context.sign().getBlockState();
        if (!(state.getBlock() instanceof SignBlock signBlock)) {
            return;
        }
        Direction front = Direction.fromYRot(signBlock.getYRotationDegrees(state));
        renderHangingSignPaintFace(context, poseStack, front, true);
        renderHangingSignPaintFace(context, poseStack, front.getOpposite(), false);
    }

    /**
     * Draws one side of the board in the model's current pose. The key is added before drawing so
     * the world pass skips this face this frame. Missing or empty paint returns before the key is
     * added, so the world pass still handles that face.
     */
    private static void renderHangingSignPaintFace(HangingSignPaintContext context, PoseStack poseStack, Direction face, boolean front) {
        PaintedFaceKey key = new PaintedFaceKey(context.sign().getBlockPos(), face);
        FacePaint paint = ClientPaintRenderCache.paintFor(key.pos(), key.face());
        if (paint == null || paint.isEmpty()) {
            return;
        }
        HANGING_SIGN_MODEL_PAINTED_KEYS.add(key);
        // Board geometry is fixed in model space, not in block space, so it follows whatever
        // transforms the sign renderer applied to the board.
        PaintSurface surface = hangingSignBoardSurface(face, front);
        ResourceLocation texture = ClientPaintTextures.textureFor(key, paint, OPAQUE_ALPHA);
        // The surface is emitted through renderFace, which reads activeOverlayOffset; outside
        // render's brackets that field holds 0.012.
        VertexConsumer consumer = context.buffer().getBuffer(RenderType.entityTranslucent(texture));
        renderFace(poseStack.last().pose(), consumer, surface, context.packedLight());
        if (ClientPaintRenderCache.hasGoldLeaf(paint)) {
            VertexConsumer metalConsumer = context.buffer().getBuffer(GoldLeafPaintRenderer.renderType());
            try (GoldLeafPaintRenderer.GoldMaterialContext materialContext = GoldLeafPaintRenderer.beginGoldMaterial(metalConsumer)) {
                GoldLeafPaintRenderer.renderPaintSurface(poseStack.last().pose(), metalConsumer, surface, paint, context.packedLight(), OFFSET + 0.00125F);
            }
        }
    }

    /**
     * Builds a flat quad at z = -0.0625 for the front or +0.0625 for the back, with x
     * -0.4375..0.4375 and y 0..0.625. The corners are explicit: p00 and p10 on the top edge, p11
     * and p01 on the bottom. p00 and p01 differ, so isTriangleAtMinU is false and the board is
     * drawn as a full quad.
     */
    private static PaintSurface hangingSignBoardSurface(Direction face, boolean front) {
        double left = -HANGING_SIGN_HALF_WIDTH;
        double right = HANGING_SIGN_HALF_WIDTH;
        double bottom = 0.0;
        double top = HANGING_SIGN_HEIGHT;
        double z = front ? -HANGING_SIGN_HALF_DEPTH : HANGING_SIGN_HALF_DEPTH;
        Vec3 p00 = new Vec3(left, top, z);
        Vec3 p10 = new Vec3(right, top, z);
        Vec3 p11 = new Vec3(right, bottom, z);
        Vec3 p01 = new Vec3(left, bottom, z);
        // The normal points -Z for the front and +Z for the back, and normalFor returns it in
        // place of the face axis.
        Vec3 normal = new Vec3(0.0, 0.0, front ? -1.0 : 1.0);
        AABB bounds = new AABB(left, bottom, z, right, top, z);
        return new PaintSurface(face, bounds, z, 0.0, 1.0, 0.0, 1.0, p00, p10, p11, p01, normal);
    }

    /**
     * Overload without a lid part. Passing null makes transformShulkerLid build the lid pose from
     * pushLid and lidAngle instead of from a model part.
     */
    public static void renderShulkerBoxPaint(
            ShulkerBoxBlockEntity blockEntity,
            Direction facing,
            float progress,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight
    ) {
        renderShulkerBoxPaint(blockEntity, facing, progress, poseStack, buffer, packedLight, null);
    }

    /**
     * Draws the whole shulker model again with the full-dye texture at SHULKER_DYE_ALPHA. It
     * returns true only when that drawing happened, and false if the block entity has no level,
     * the cache snapshot is empty, there is no full paint, or no texture is available.
     */
    public static boolean renderFullShulkerBoxPaintModel(
            ShulkerBoxBlockEntity blockEntity,
            ShulkerModel<?> model,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight
    ) {
        if (blockEntity == null || blockEntity.getLevel() == null) {
            return false;
        }
        // The snapshot is used only as a quick emptiness check; the full paint itself is looked up
        // by position.
        List<Map.Entry<PaintedFaceKey, FacePaint>> entries = ClientPaintRenderCache.snapshot();
        if (entries.isEmpty()) {
            return false;
        }
        FacePaint paint = shulkerFullDyePaint(entries, blockEntity.getBlockPos());
        if (paint == null) {
            return false;
        }
        ResourceLocation texture = ClientShulkerPaintTextures.textureFor(paint, SHULKER_DYE_ALPHA);
        if (texture == null) {
            return false;
        }
        model.renderToBuffer(
                poseStack,
                buffer.getBuffer(RenderType.entityTranslucent(texture)),
                packedLight,
                OverlayTexture.NO_OVERLAY
        );
        return true;
    }

    /**
     * Per-face shulker painting in the renderer's model pose. A full-dye paint takes over the
     * whole box and returns early. Otherwise each of the six visible directions is mapped to its
     * stored face and drawn on the base box, the lid box, or split across both.
     */
    public static void renderShulkerBoxPaint(
            ShulkerBoxBlockEntity blockEntity,
            Direction facing,
            float progress,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            @Nullable ModelPart lidPart
    ) {
        if (blockEntity == null || blockEntity.getLevel() == null) {
            return;
        }
        List<Map.Entry<PaintedFaceKey, FacePaint>> entries = ClientPaintRenderCache.snapshot();
        if (entries.isEmpty()) {
            return;
        }

        BlockPos pos = blockEntity.getBlockPos();
        float openProgress = blockEntity.getProgress(progress);
        // Lid push in blocks: closed (progress 0) gives 1/16 * 24 = 1.5, fully open (progress 1)
        // gives 1/16 * 16 = 1.0.
        float pushLid = MODEL_UNIT * (24.0F - openProgress * 8.0F);
        // 0.017453292 is the degrees-to-radians factor, so the lid turns 270 * progress degrees;
        // fully open is about 4.712 radians.
        float lidAngle = 270.0F * openProgress * 0.017453292F;
        FacePaint fullDyePaint = shulkerFullDyePaint(entries, pos);
        if (fullDyePaint != null) {
            renderFullShulkerDyePaint(pos, fullDyePaint, pushLid, lidAngle, poseStack, buffer, packedLight, lidPart);
            return;
        }
        for (Direction visibleFace : Direction.values()) {
            // Paint is stored per world face, but the model is drawn in the box's own frame, so
            // each visible model direction is converted back to the stored face before the lookup.
            Direction storageFace = shulkerStorageFace(facing, visibleFace);
            FacePaint paint = paintFor(entries, pos, storageFace);
            if (paint == null || paint.isEmpty()) {
                continue;
            }
            PaintedFaceKey key = new PaintedFaceKey(pos, storageFace);

            // The visible DOWN direction is drawn on the lid box with the lid transform, so it
            // moves as the box opens. UP is drawn on the fixed base box.
            if (visibleFace == Direction.DOWN) {
                poseStack.pushPose();
                transformShulkerLid(poseStack, lidPart, pushLid, lidAngle);
                renderShulkerPaintSurface(
                        poseStack.last().pose(),
                        buffer,
                        key,
                        paint,
                        shulkerSurface(visibleFace, -0.5, SHULKER_LID_TOP, -0.5, 0.5, SHULKER_LID_BOTTOM, 0.5),
                        0.0F,
                        0.0F,
                        1.0F,
                        1.0F,
                        packedLight
                );
                poseStack.popPose();
            } else if (visibleFace == Direction.UP) {
                poseStack.pushPose();
                poseStack.translate(0.0F, MODEL_UNIT * 24.0F, 0.0F);
                renderShulkerPaintSurface(
                        poseStack.last().pose(),
                        buffer,
                        key,
                        paint,
                        shulkerSurface(visibleFace, -0.5, SHULKER_BASE_TOP, -0.5, 0.5, SHULKER_BASE_BOTTOM, 0.5),
                        0.0F,
                        0.0F,
                        1.0F,
                        1.0F,
                        packedLight
                );
                poseStack.popPose();
            } else {
                // Side faces are split between the fixed base half and the moving lid half.
                poseStack.pushPose();
                poseStack.translate(0.0F, MODEL_UNIT * 24.0F, 0.0F);
                // The base half shows only the lower half of the texture: texture V 0..0.5 is
                // stretched over the whole base-side surface.
                renderShulkerPaintSurface(
                        poseStack.last().pose(),
                        buffer,
                        key,
                        paint,
                        shulkerSurface(visibleFace, -0.5, SHULKER_BASE_TOP, -0.5, 0.5, SHULKER_BASE_BOTTOM, 0.5),
                        0.0F,
                        0.0F,
                        1.0F,
                        SHULKER_FACE_SPLIT,
                        packedLight
                );
                poseStack.popPose();

                poseStack.pushPose();
                transformShulkerLid(poseStack, lidPart, pushLid, lidAngle);
                // The lid half shows texture V 0.5..1 and follows the lid transform, so the two
                // halves join into one picture while the box is closed.
                renderShulkerPaintSurface(
                        poseStack.last().pose(),
                        buffer,
                        key,
                        paint,
                        shulkerSurface(visibleFace, -0.5, SHULKER_LID_TOP, -0.5, 0.5, SHULKER_LID_BOTTOM, 0.5),
                        0.0F,
                        SHULKER_FACE_SPLIT,
                        1.0F,
                        1.0F,
                        packedLight
                );
                poseStack.popPose();
            }
        }
    }

    /**
     * The entries list is not read; full paint is looked up in the cache by position. Null means
     * the box has no full dye.
     */
    private static @Nullable FacePaint shulkerFullDyePaint(List<Map.Entry<PaintedFaceKey, FacePaint>> entries, BlockPos pos) {
        return ClientPaintRenderCache.fullShulkerPaint(pos);
    }

    /**
     * Draws all six faces of both the base box and the lid box with one translucent full-dye
     * texture. The texture is keyed at the UP face, so every face shows the same image. Gold leaf,
     * if present, adds six gold quads per box.
     */
    private static void renderFullShulkerDyePaint(
            BlockPos pos,
            FacePaint paint,
            float pushLid,
            float lidAngle,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            @Nullable ModelPart lidPart
    ) {
        VertexConsumer baseConsumer = buffer.getBuffer(RenderType.entityTranslucent(ClientPaintTextures.textureFor(
                new PaintedFaceKey(pos, Direction.UP),
                paint,
                SHULKER_DYE_ALPHA
        )));

        poseStack.pushPose();
        poseStack.translate(0.0F, MODEL_UNIT * 24.0F, 0.0F);
        renderShulkerCube(
                poseStack.last().pose(),
                baseConsumer,
                -0.5,
                SHULKER_BASE_TOP,
                -0.5,
                0.5,
                SHULKER_BASE_BOTTOM,
                0.5,
                packedLight,
                OFFSET
        );
        poseStack.popPose();

        poseStack.pushPose();
        transformShulkerLid(poseStack, lidPart, pushLid, lidAngle);
        renderShulkerCube(
                poseStack.last().pose(),
                baseConsumer,
                -0.5,
                SHULKER_LID_TOP,
                -0.5,
                0.5,
                SHULKER_LID_BOTTOM,
                0.5,
                packedLight,
                OFFSET
        );
        poseStack.popPose();

        if (!ClientPaintRenderCache.hasGoldLeaf(paint)) {
            return;
        }
        TextureAtlasSprite sprite = GoldLeafPaintRenderer.goldBlockSprite();
        VertexConsumer metalConsumer = buffer.getBuffer(GoldLeafPaintRenderer.renderType());
        try (GoldLeafPaintRenderer.GoldMaterialContext ignored = GoldLeafPaintRenderer.beginGoldMaterial(metalConsumer)) {
            poseStack.pushPose();
            poseStack.translate(0.0F, MODEL_UNIT * 24.0F, 0.0F);
            renderGoldShulkerCube(
                    poseStack.last().pose(),
                    metalConsumer,
                    sprite,
                    -0.5,
                    SHULKER_BASE_TOP,
                    -0.5,
                    0.5,
                    SHULKER_BASE_BOTTOM,
                    0.5,
                    packedLight
            );
            poseStack.popPose();

            poseStack.pushPose();
            transformShulkerLid(poseStack, lidPart, pushLid, lidAngle);
            renderGoldShulkerCube(
                    poseStack.last().pose(),
                    metalConsumer,
                    sprite,
                    -0.5,
                    SHULKER_LID_TOP,
                    -0.5,
                    0.5,
                    SHULKER_LID_BOTTOM,
                    0.5,
                    packedLight
            );
            poseStack.popPose();
        }
    }

    /**
     * With a lid model part, the part's own translate and rotate is applied, which already carries
     * the model's animation. Without one, the lid is pushed up by pushLid and turned by lidAngle
     * around Y, since rotationZYX takes Z, Y, X angles and only Y is non-zero.
     */
    private static void transformShulkerLid(
            PoseStack poseStack,
            @Nullable ModelPart lidPart,
            float pushLid,
            float lidAngle
    ) {
        if (lidPart != null) {
            lidPart.translateAndRotate(poseStack);
        } else {
            poseStack.translate(0.0F, pushLid, 0.0F);
            poseStack.mulPose(new Quaternionf().rotationZYX(0.0F, lidAngle, 0.0F));
        }
    }

    /**
     * Six quads, one per direction, each mapping the full texture 0..1 onto the full side of the
     * box.
     */
    private static void renderShulkerCube(
            Matrix4f matrix,
            VertexConsumer consumer,
            double minX,
            double minY,
            double minZ,
            double maxX,
            double maxY,
            double maxZ,
            int packedLight,
            float offset
    ) {
        for (Direction direction : Direction.values()) {
            PaintSurface surface = shulkerSurface(direction, minX, minY, minZ, maxX, maxY, maxZ);
            emitMappedQuad(matrix, consumer, surface, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, packedLight, direction, offset);
        }
    }

    private static void renderGoldShulkerCube(
            Matrix4f matrix,
            VertexConsumer consumer,
            TextureAtlasSprite sprite,
            double minX,
            double minY,
            double minZ,
            double maxX,
            double maxY,
            double maxZ,
            int packedLight
    ) {
        for (Direction direction : Direction.values()) {
            PaintSurface surface = shulkerSurface(direction, minX, minY, minZ, maxX, maxY, maxZ);
            emitGoldMappedQuad(
                    matrix,
                    consumer,
                    sprite,
                    surface,
                    0.0F,
                    0.0F,
                    1.0F,
                    1.0F,
                    0.0F,
                    0.0F,
                    1.0F,
                    1.0F,
                    packedLight,
                    OFFSET + 0.00125F
            );
        }
    }

    /**
     * The paint quad covers the whole surface but samples only the texture rectangle minU..maxU,
     * minV..maxV. Gold runs are clipped to that rectangle and then remapped into surface
     * fractions. Example for the base half (V 0..0.5): a run at V 0.25..0.75 is clipped to
     * 0.25..0.5 and drawn on surface V 0.5..1.0.
     */
    private static void renderShulkerPaintSurface(
            Matrix4f matrix,
            MultiBufferSource buffer,
            PaintedFaceKey key,
            FacePaint paint,
            PaintSurface surface,
            float minU,
            float minV,
            float maxU,
            float maxV,
            int packedLight
    ) {
        ResourceLocation texture = ClientPaintTextures.textureFor(key, paint, OPAQUE_ALPHA);
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(texture));
        emitMappedQuad(matrix, consumer, surface, 0.0F, 0.0F, 1.0F, 1.0F, minU, minV, maxU, maxV, packedLight, surface.face(), 0.012F);
        if (ClientPaintRenderCache.hasGoldLeaf(paint)) {
            TextureAtlasSprite sprite = GoldLeafPaintRenderer.goldBlockSprite();
            VertexConsumer metalConsumer = buffer.getBuffer(GoldLeafPaintRenderer.renderType());
            try (GoldLeafPaintRenderer.GoldMaterialContext ignored = GoldLeafPaintRenderer.beginGoldMaterial(metalConsumer)) {
                GoldLeafPaintRenderer.forEachGoldRun(paint, (paintMinU, paintMinV, paintMaxU, paintMaxV) -> {
                    float clippedMinU = Math.max(paintMinU, minU);
                    float clippedMinV = Math.max(paintMinV, minV);
                    float clippedMaxU = Math.min(paintMaxU, maxU);
                    float clippedMaxV = Math.min(paintMaxV, maxV);
                    if (clippedMinU >= clippedMaxU || clippedMinV >= clippedMaxV) {
                        return;
                    }
                    emitGoldMappedQuad(
                            matrix,
                            metalConsumer,
                            sprite,
                            surface,
                            remap(clippedMinU, minU, maxU),
                            remap(clippedMinV, minV, maxV),
                            remap(clippedMaxU, minU, maxU),
                            remap(clippedMaxV, minV, maxV),
                            clippedMinU,
                            clippedMinV,
                            clippedMaxU,
                            clippedMaxV,
                            packedLight,
                            OFFSET + 0.00125F
                    );
                });
            }
        }
    }

    /**
     * Returns where value lies between min and max as a fraction. A zero-width range returns 0.5
     * instead of dividing by zero.
     */
    private static float remap(float value, float min, float max) {
        float range = max - min;
        return Math.abs(range) < 1.0E-6F ? 0.5F : (value - min) / range;
    }

    /**
     * The entries list is not read; the lookup goes to the cache by position and face.
     */
    private static FacePaint paintFor(List<Map.Entry<PaintedFaceKey, FacePaint>> entries, BlockPos pos, Direction face) {
        return ClientPaintRenderCache.paintFor(pos, face);
    }

    /**
     * Negates Y and Z before rotating by the facing's rotation. Before the rotation, visible UP
     * maps to DOWN and NORTH to SOUTH, while EAST and WEST stay as they are. getNearest then snaps
     * the rotated vector to the closest Direction.
     */
    private static Direction shulkerStorageFace(Direction facing, Direction visibleFace) {
        Vector3f vector = new Vector3f(visibleFace.getStepX(), -visibleFace.getStepY(), -visibleFace.getStepZ());
        facing.getRotation().transform(vector);

        return Direction.getNearest(vector.x(), vector.y(), vector.z());
    }

    /**
     * Results are cached by face and bounds, so repeated frames reuse one surface. The plane
     * coordinate is the box side for the face, and the two ranges are the other two axes, as X/Y
     * for north and south faces. All corner points and the normal are null, so isTriangleAtMinU is
     * false and normalFor falls back to the face axis.
     */
    private static PaintSurface shulkerSurface(Direction face, double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        PaintSurface cached = ClientPaintRenderCache.cachedShulkerSurface(face, minX, minY, minZ, maxX, maxY, maxZ);
        if (cached != null) {
            return cached;
        }

        AABB bounds = new AABB(minX, minY, minZ, maxX, maxY, maxZ);
        PaintSurface surface = switch (face) {
            case NORTH -> new PaintSurface(face, bounds, bounds.minZ, bounds.minX, bounds.maxX, bounds.minY, bounds.maxY, null, null, null, null, null);
            case SOUTH -> new PaintSurface(face, bounds, bounds.maxZ, bounds.minX, bounds.maxX, bounds.minY, bounds.maxY, null, null, null, null, null);
            case WEST -> new PaintSurface(face, bounds, bounds.minX, bounds.minZ, bounds.maxZ, bounds.minY, bounds.maxY, null, null, null, null, null);
            case EAST -> new PaintSurface(face, bounds, bounds.maxX, bounds.minZ, bounds.maxZ, bounds.minY, bounds.maxY, null, null, null, null, null);
            case DOWN -> new PaintSurface(face, bounds, bounds.minY, bounds.minX, bounds.maxX, bounds.minZ, bounds.maxZ, null, null, null, null, null);
            case UP -> new PaintSurface(face, bounds, bounds.maxY, bounds.minX, bounds.maxX, bounds.minZ, bounds.maxZ, null, null, null, null, null);
        };
        ClientPaintRenderCache.cacheShulkerSurface(surface, face, minX, minY, minZ, maxX, maxY, maxZ);
        return surface;
    }

    /**
     * Unions the local bounds of every surface, then moves the box to the block position. render
     * calls this only when at least one surface exists; with none, the infinities would pass
     * straight into the AABB.
     */
    private static AABB customSurfaceBounds(PaintSurface[] surfaces, BlockPos pos) {
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;
        for (PaintSurface surface : surfaces) {
            AABB bounds = surface.bounds();
            minX = Math.min(minX, bounds.minX);
            minY = Math.min(minY, bounds.minY);
            minZ = Math.min(minZ, bounds.minZ);
            maxX = Math.max(maxX, bounds.maxX);
            maxY = Math.max(maxY, bounds.maxY);
            maxZ = Math.max(maxZ, bounds.maxZ);
        }
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ).move(pos);
    }

    /**
     * Uses the brightest light, per channel, from three places: the neighbour the surface faces,
     * the block itself, and the neighbour on the source face when that differs. Sampling the block
     * itself keeps paint lit on surfaces inside a block.
     */
    private static int lightForSurface(BlockAndTintGetter level, BlockPos pos, Direction sourceFace, PaintSurface surface) {
        int packedLight = LevelRenderer.getLightColor(level, pos.relative(surface.face()));
        packedLight = maxPackedLight(packedLight, LevelRenderer.getLightColor(level, pos));
        if (sourceFace != surface.face()) {
            packedLight = maxPackedLight(packedLight, LevelRenderer.getLightColor(level, pos.relative(sourceFace)));
        }
        return packedLight;
    }

    // Takes the brighter value of the block and sky light channels separately.
    private static int maxPackedLight(int first, int second) {
        // Example: first 0x005000F0 (sky 0x50, block 0xF0) and second 0x00A00030 (sky 0xA0, block
        // 0x30) give 0x00A000F0.
        int block = Math.max(first & 0xffff, second & 0xffff);
        int sky = Math.max(first >>> 16 & 0xffff, second >>> 16 & 0xffff);
        return block | (sky << 16);
    }

    /**
     * Maps the full 0..1 texture over the full surface, offset by activeOverlayOffset through
     * emitVertex.
     */
    private static void renderFace(Matrix4f matrix, VertexConsumer consumer, PaintSurface surface, int packedLight) {
        emitQuad(matrix, consumer, surface, 0.0F, 0.0F, 1.0F, 1.0F, packedLight, surface.face());
    }

    /**
     * Each custom surface uses its own UV range as both the surface position and the texture
     * coordinate, so paint lines up across neighbouring surfaces of one face. Triangle surfaces
     * are sent as a quad whose last vertex repeats the third, which the quad format draws as one
     * triangle covering the u >= v half.
     */
    private static void renderCustomFaces(Matrix4f matrix, VertexConsumer consumer, PaintSurface[] surfaces, int packedLight) {
        for (PaintSurface surface : surfaces) {
            float minU = (float) surface.minU();
            float minV = (float) surface.minV();
            float maxU = (float) surface.maxU();
            float maxV = (float) surface.maxV();
            if (isTriangleAtMinU(surface)) {
                if (usesFlippedWinding(surface.face())) {
                    emitMappedVertex(matrix, consumer, surface, minU, minV, minU, minV, packedLight, surface.face(), activeOverlayOffset);
                    emitMappedVertex(matrix, consumer, surface, maxU, maxV, maxU, maxV, packedLight, surface.face(), activeOverlayOffset);
                    emitMappedVertex(matrix, consumer, surface, maxU, minV, maxU, minV, packedLight, surface.face(), activeOverlayOffset);
                    emitMappedVertex(matrix, consumer, surface, maxU, minV, maxU, minV, packedLight, surface.face(), activeOverlayOffset);
                } else {
                    emitMappedVertex(matrix, consumer, surface, minU, minV, minU, minV, packedLight, surface.face(), activeOverlayOffset);
                    emitMappedVertex(matrix, consumer, surface, maxU, minV, maxU, minV, packedLight, surface.face(), activeOverlayOffset);
                    emitMappedVertex(matrix, consumer, surface, maxU, maxV, maxU, maxV, packedLight, surface.face(), activeOverlayOffset);
                    emitMappedVertex(matrix, consumer, surface, maxU, maxV, maxU, maxV, packedLight, surface.face(), activeOverlayOffset);
                }
                continue;
            }
            emitMappedQuad(matrix, consumer, surface, minU, minV, maxU, maxV, minU, minV, maxU, maxV, packedLight, surface.face(), activeOverlayOffset);
        }
    }

    /**
     * Paints a 64x64 pixel grid directly as coloured quads. For each surface it converts the UV
     * range to pixel bounds and scans each row, joining neighbouring pixels of equal colour into
     * one run. Example: U 0.25..0.5 covers pixels 16..31, and a row of ten identical red pixels
     * becomes one quad. On triangle surfaces, pixels wholly outside the triangle are treated as
     * empty.
     */
    private static void renderCustomPaintRuns(Matrix4f matrix, VertexConsumer consumer, PaintSurface[] surfaces, FacePaint paint, int alpha, int light) {
        int[] pixels = paint.pixels();
        for (PaintSurface surface : surfaces) {
            int firstPixelX = pixelFloor(surface.minU());
            int lastPixelXExclusive = pixelCeil(surface.maxU());
            int firstPixelY = pixelFloor(surface.minV());
            int lastPixelYExclusive = pixelCeil(surface.maxV());
            if (firstPixelX >= lastPixelXExclusive || firstPixelY >= lastPixelYExclusive) {
                continue;
            }

            for (int pixelY = firstPixelY; pixelY < lastPixelYExclusive; pixelY++) {
                int runArgb = 0;
                int runStartX = -1;

                for (int pixelX = firstPixelX; pixelX < lastPixelXExclusive; pixelX++) {
                    int pixel = pixels[FacePaint.index(pixelX, pixelY)];
                    // Pixel value 0 means unpainted and ends any run. Other pixels take their
                    // visible colour with alpha capped at the given alpha.
                    int argb = pixel == 0 ? 0 : withAlpha(FacePaint.visibleArgb(pixel), alpha);
                    if (argb != 0 && !pixelMayTouchSurface(surface, pixelX, pixelY)) {
                        argb = 0;
                    }
                    // A colour change closes the current run at this pixel and starts a new one;
                    // runStartX is -1 while inside an empty stretch.
                    if (argb != runArgb) {
                        if (runArgb != 0) {
                            renderColorRun(matrix, consumer, surface, runStartX, pixelY, pixelX, pixelY + 1, runArgb, light);
                        }
                        runArgb = argb;
                        runStartX = argb == 0 ? -1 : pixelX;
                    }
                }

                // A run still open at the row end is closed at the exclusive right bound.
                if (runArgb != 0) {
                    renderColorRun(matrix, consumer, surface, runStartX, pixelY, lastPixelXExclusive, pixelY + 1, runArgb, light);
                }
            }
        }
    }

    /**
     * Example: 0.3 * 64 = 19.2, so pixelFloor gives 19 and pixelCeil gives 20. Both are clamped to
     * 0..64, and NaN or infinite input becomes 0.
     */
    private static int pixelFloor(double value) {
        return Math.max(0, Math.min(64, (int) Math.floor(clamp01(value) * 64.0)));
    }

    private static int pixelCeil(double value) {
        return Math.max(0, Math.min(64, (int) Math.ceil(clamp01(value) * 64.0)));
    }

    private static double clamp01(double value) {
        if (!Double.isFinite(value)) {
            return 0.0;
        }
        return Math.max(0.0, Math.min(1.0, value));
    }

    /**
     * A zero alpha is treated as fully opaque before the cap. Example: 0x00FF0000 with maxAlpha
     * 128 becomes 0x80FF0000.
     */
    private static int withAlpha(int argb, int maxAlpha) {
        int alpha = argb >>> 24;
        if (alpha == 0) {
            alpha = OPAQUE_ALPHA;
        }
        int visibleAlpha = Math.min(alpha, maxAlpha);
        return (argb & 0x00ffffff) | (visibleAlpha << 24);
    }

    /**
     * Inside the triangle means u >= v (in surface-normalized coordinates), with a 1e-6 tolerance.
     * The pixel is kept if its top-right, bottom-right or top-left corner passes; the top-right
     * corner has the largest u - v of the cell.
     */
    private static boolean pixelMayTouchSurface(PaintSurface surface, int pixelX, int pixelY) {
        if (!isTriangleAtMinU(surface)) {
            return true;
        }

        double delta = 1.0E-6;
        float u0 = pixelX / 64.0F;
        float v0 = pixelY / 64.0F;
        float u1 = (pixelX + 1) / 64.0F;
        float v1 = (pixelY + 1) / 64.0F;
        return triangleClipValue(surface, u1, v0) >= -delta
                || triangleClipValue(surface, u1, v1) >= -delta
                || triangleClipValue(surface, u0, v0) >= -delta;
    }

    /**
     * Converts pixel bounds to UV by dividing by 64 and skips empty runs. On triangle surfaces the
     * run is clipped to the triangle; other surfaces get a plain quad at activeOverlayOffset.
     */
    private static void renderColorRun(Matrix4f matrix, VertexConsumer consumer, PaintSurface surface, int pixelX, int pixelY, int exclusivePixelX, int exclusivePixelY, int argb, int light) {
        float minU = pixelX / 64.0F;
        float minV = pixelY / 64.0F;
        float maxU = exclusivePixelX / 64.0F;
        float maxV = exclusivePixelY / 64.0F;
        if (minU >= maxU || minV >= maxV) {
            return;
        }

        if (isTriangleAtMinU(surface)) {
            renderTriangleColorRun(matrix, consumer, surface, minU, minV, maxU, maxV, argb, light);
            return;
        }

        emitColorMappedQuad(matrix, consumer, surface, minU, minV, maxU, maxV, argb, light, activeOverlayOffset);
    }

    /**
     * Clips the run rectangle to the triangle, then fan-triangulates from the first point. Each
     * triangle is sent as a quad with one vertex repeated, for example four points give two
     * triangles, (0,1,2) and (0,2,3). Fewer than three points after clipping means nothing is
     * drawn.
     */
    private static void renderTriangleColorRun(Matrix4f matrix, VertexConsumer consumer, PaintSurface surface, float minU, float minV, float maxU, float maxV, int argb, int light) {
        ArrayList<float[]> clipped = new ArrayList<>(4);
        clipped.add(new float[]{minU, minV});
        clipped.add(new float[]{maxU, minV});
        clipped.add(new float[]{maxU, maxV});
        clipped.add(new float[]{minU, maxV});
        clipped = clipTriangleAtMinU(surface, clipped);
        if (clipped.size() < 3) {
            return;
        }

        boolean flippedWinding = usesFlippedWinding(surface.face());
        for (int i = 1; i + 1 < clipped.size(); i++) {
            float[] first = clipped.get(0);
            float[] second = clipped.get(i);
            float[] third = clipped.get(i + 1);
            if (flippedWinding) {
                emitColorSurfaceVertex(matrix, consumer, surface, first[0], first[1], argb, light);
                emitColorSurfaceVertex(matrix, consumer, surface, third[0], third[1], argb, light);
                emitColorSurfaceVertex(matrix, consumer, surface, second[0], second[1], argb, light);
                emitColorSurfaceVertex(matrix, consumer, surface, second[0], second[1], argb, light);
            } else {
                emitColorSurfaceVertex(matrix, consumer, surface, first[0], first[1], argb, light);
                emitColorSurfaceVertex(matrix, consumer, surface, second[0], second[1], argb, light);
                emitColorSurfaceVertex(matrix, consumer, surface, third[0], third[1], argb, light);
                emitColorSurfaceVertex(matrix, consumer, surface, third[0], third[1], argb, light);
            }
        }
    }

    /**
     * Writes position and colour only, with no UV, light or normal, so the consumer must accept
     * that vertex layout. For UP, NORTH and EAST, the second and fourth corners are swapped to
     * reverse the winding.
     */
    private static void emitColorMappedQuad(
            Matrix4f matrix,
            VertexConsumer consumer,
            PaintSurface surface,
            float minU,
            float minV,
            float maxU,
            float maxV,
            int argb,
            int light,
            float offset
    ) {
        if (usesFlippedWinding(surface.face())) {
            emitColorSurfaceVertex(matrix, consumer, surface, minU, minV, argb, light, offset);
            emitColorSurfaceVertex(matrix, consumer, surface, minU, maxV, argb, light, offset);
            emitColorSurfaceVertex(matrix, consumer, surface, maxU, maxV, argb, light, offset);
            emitColorSurfaceVertex(matrix, consumer, surface, maxU, minV, argb, light, offset);
        } else {
            emitColorSurfaceVertex(matrix, consumer, surface, minU, minV, argb, light, offset);
            emitColorSurfaceVertex(matrix, consumer, surface, maxU, minV, argb, light, offset);
            emitColorSurfaceVertex(matrix, consumer, surface, maxU, maxV, argb, light, offset);
            emitColorSurfaceVertex(matrix, consumer, surface, minU, maxV, argb, light, offset);
        }
    }

    /**
     * Overload that uses the current activeOverlayOffset.
     */
    private static void emitColorSurfaceVertex(Matrix4f matrix, VertexConsumer consumer, PaintSurface surface, float u, float v, int argb, int light) {
        emitColorSurfaceVertex(matrix, consumer, surface, u, v, argb, light, activeOverlayOffset);
    }

    private static void emitColorSurfaceVertex(Matrix4f matrix, VertexConsumer consumer, PaintSurface surface, float u, float v, int argb, int light, float offset) {
        Vec3 pos = surface.localPosition(u, v, offset);
        consumer.addVertex(matrix, (float) pos.x, (float) pos.y, (float) pos.z)
                .setColor(argb);
    }

    /**
     * Returns null unless PaintSurface reports this face as a chest lid side and the block entity
     * has a lid. The lid surface is built from the lid's openness at this partial tick, so it
     * follows the opening lid.
     */
    private static PaintSurface chestLidSideSurface(BlockGetter level, BlockState state, BlockPos pos, Direction sourceFace, float partialTick) {
        if (!PaintSurface.isChestLidSide(level, pos, state, sourceFace)) {
            return null;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!(blockEntity instanceof LidBlockEntity lidBlockEntity)) {
            return null;
        }
        return PaintSurface.chestLidSideSurface(state, sourceFace, lidBlockEntity.getOpenNess(partialTick));
    }

    /**
     * The base surface shows texture V 0..splitV in its own V 0..splitV. The lid surface spreads
     * texture V splitV..1 over its full height, so paint above the split rides on the moving lid.
     */
    private static void renderChestLidSide(Matrix4f matrix, VertexConsumer consumer, PaintSurface baseSurface, PaintSurface lidSurface, int packedLight) {
        float splitV = PaintSurface.chestLidVerticalV0();
        emitMappedQuad(matrix, consumer, baseSurface, 0.0F, 0.0F, 1.0F, splitV, 0.0F, 0.0F, 1.0F, splitV, packedLight, baseSurface.face(), 0.012F);
        emitMappedQuad(matrix, consumer, lidSurface, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, splitV, 1.0F, 1.0F, packedLight, lidSurface.face(), 0.012F);
    }

    private static void renderGoldChestLidSide(
            Matrix4f matrix,
            VertexConsumer consumer,
            TextureAtlasSprite sprite,
            PaintSurface baseSurface,
            PaintSurface lidSurface,
            FacePaint paint,
            int packedLight
    ) {
        float splitV = PaintSurface.chestLidVerticalV0();
        // Each gold run is split at splitV. The lower part keeps its V on the base surface, and
        // the upper part is rescaled into lid-local V. Example with splitV 0.75: a run at V
        // 0.5..1.0 gives base V 0.5..0.75, and the lid part 0.75..1.0 becomes local 0..1 because
        // (v - 0.75) * 4 maps 0.75 to 0 and 1.0 to 1.
        GoldLeafPaintRenderer.forEachGoldRun(paint, (minU, minV, maxU, maxV) -> {
            if (minV < splitV) {
                float baseMaxV = Math.min(maxV, splitV);
                emitGoldMappedQuad(
                        matrix,
                        consumer,
                        sprite,
                        baseSurface,
                        minU,
                        minV,
                        maxU,
                        baseMaxV,
                        minU,
                        minV,
                        maxU,
                        baseMaxV,
                        packedLight,
                        OFFSET + 0.00025F
                );
            }
            if (maxV > splitV) {
                float lidMinV = Math.max(minV, splitV);
                float invRange = 1.0F / (1.0F - splitV);
                float localLidMinV = (lidMinV - splitV) * invRange;
                float localLidMaxV = (maxV - splitV) * invRange;
                emitGoldMappedQuad(
                        matrix,
                        consumer,
                        sprite,
                        lidSurface,
                        minU,
                        localLidMinV,
                        maxU,
                        localLidMaxV,
                        minU,
                        lidMinV,
                        maxU,
                        maxV,
                        packedLight,
                        OFFSET + 0.00025F
                );
            }
        });
    }

    /**
     * Each gold run is clipped to every surface's UV range, so a run spanning several surfaces is
     * drawn in pieces. Triangle surfaces take the clipping path; others get a rectangle where
     * surface and texture UV are the same.
     */
    private static void renderGoldCustomFaces(Matrix4f matrix, VertexConsumer consumer, TextureAtlasSprite sprite, PaintSurface[] surfaces, FacePaint paint, int packedLight) {
        for (PaintSurface surface : surfaces) {
            GoldLeafPaintRenderer.forEachGoldRun(paint, (minU, minV, maxU, maxV) -> {
                float clippedMinU = Math.max(minU, (float) surface.minU());
                float clippedMinV = Math.max(minV, (float) surface.minV());
                float clippedMaxU = Math.min(maxU, (float) surface.maxU());
                float clippedMaxV = Math.min(maxV, (float) surface.maxV());
                if (clippedMinU >= clippedMaxU || clippedMinV >= clippedMaxV) {
                    return;
                }
                if (isTriangleAtMinU(surface)) {
                    renderTriangleGoldRun(matrix, consumer, sprite, surface, clippedMinU, clippedMinV, clippedMaxU, clippedMaxV, packedLight);
                    return;
                }
                emitGoldMappedQuad(
                        matrix,
                        consumer,
                        sprite,
                        surface,
                        clippedMinU,
                        clippedMinV,
                        clippedMaxU,
                        clippedMaxV,
                        clippedMinU,
                        clippedMinV,
                        clippedMaxU,
                        clippedMaxV,
                        packedLight,
                        OFFSET + 0.00125F
                );
            });
        }
    }

    /**
     * Same clip and fan as renderTriangleColorRun, but writes gold sprite vertices at OFFSET +
     * 0.00125 through emitGoldSurfaceVertex.
     */
    private static void renderTriangleGoldRun(Matrix4f matrix, VertexConsumer consumer, TextureAtlasSprite sprite, PaintSurface surface, float minU, float minV, float maxU, float maxV, int packedLight) {
        ArrayList<float[]> clipped = new ArrayList<>(4);
        clipped.add(new float[]{minU, minV});
        clipped.add(new float[]{maxU, minV});
        clipped.add(new float[]{maxU, maxV});
        clipped.add(new float[]{minU, maxV});
        clipped = clipTriangleAtMinU(surface, clipped);
        if (clipped.size() < 3) {
            return;
        }

        boolean flippedWinding = usesFlippedWinding(surface.face());
        for (int i = 1; i + 1 < clipped.size(); i++) {
            float[] first = clipped.get(0);
            float[] second = clipped.get(i);
            float[] third = clipped.get(i + 1);
            if (flippedWinding) {
                emitGoldSurfaceVertex(matrix, consumer, sprite, surface, first[0], first[1], packedLight);
                emitGoldSurfaceVertex(matrix, consumer, sprite, surface, third[0], third[1], packedLight);
                emitGoldSurfaceVertex(matrix, consumer, sprite, surface, second[0], second[1], packedLight);
                emitGoldSurfaceVertex(matrix, consumer, sprite, surface, second[0], second[1], packedLight);
            } else {
                emitGoldSurfaceVertex(matrix, consumer, sprite, surface, first[0], first[1], packedLight);
                emitGoldSurfaceVertex(matrix, consumer, sprite, surface, second[0], second[1], packedLight);
                emitGoldSurfaceVertex(matrix, consumer, sprite, surface, third[0], third[1], packedLight);
                emitGoldSurfaceVertex(matrix, consumer, sprite, surface, third[0], third[1], packedLight);
            }
        }
    }

    // Clips a UV polygon against the triangle's diagonal edge (Sutherland-Hodgman, single edge).
    private static ArrayList<float[]> clipTriangleAtMinU(PaintSurface surface, ArrayList<float[]> polygon) {
        ArrayList<float[]> output = new ArrayList<>(polygon.size() + 1);
        // For each edge from previous to current point: when the edge crosses the diagonal, the
        // crossing point is added, and then current is added if it is inside. Example on a
        // full-range surface: the rectangle U 0..1, V 0.25..0.75 clips to (0.25,0.25), (1,0.25),
        // (1,0.75), (0.75,0.75), which is the part where u >= v.
        for (int i = 0; i < polygon.size(); i++) {
            float[] current = polygon.get(i);
            float[] previous = polygon.get((i + polygon.size() - 1) % polygon.size());
            double currentValue = triangleClipValue(surface, current[0], current[1]);
            double previousValue = triangleClipValue(surface, previous[0], previous[1]);
            boolean currentInside = currentValue >= -1.0E-6;
            boolean previousInside = previousValue >= -1.0E-6;
            if (currentInside != previousInside) {
                output.add(interpolateUv(previous, current, previousValue, currentValue));
            }
            if (currentInside) {
                output.add(current);
            }
        }
        return output;
    }

    /**
     * t is where the linear clip value crosses zero between the two points. Example: values -0.25
     * and 0.75 give t = 0.25.
     */
    private static float[] interpolateUv(float[] first, float[] second, double firstValue, double secondValue) {
        double t = firstValue / (firstValue - secondValue);
        return new float[] {
                (float) (first[0] + ((double) second[0] - first[0]) * t),
                (float) (first[1] + ((double) second[1] - first[1]) * t)
        };
    }

    // Signed distance from the diagonal in normalized surface UV; non-negative means inside the triangle.
    private static double triangleClipValue(PaintSurface surface, float u, float v) {
        double uRange = surface.maxU() - surface.minU();
        double vRange = surface.maxV() - surface.minV();
        // A degenerate range on either axis maps to 0.5, which avoids division by zero.
        double uCoverage = uRange < 1.0E-9 ? 0.5 : (u - surface.minU()) / uRange;
        double vCoverage = vRange < 1.0E-9 ? 0.5 : (v - surface.minV()) / vRange;
        return uCoverage - vCoverage;
    }

    /**
     * True when corners p00, p01 and p11 exist and p00 coincides with p01 (squared distance under
     * 1e-9), so the quad's minU edge has collapsed to a point. Surfaces without corners, such as
     * shulker surfaces, are never triangles.
     */
    private static boolean isTriangleAtMinU(PaintSurface surface) {
        return surface.p00() != null
                && surface.p01() != null
                && surface.p11() != null
                && surface.p00().distanceToSqr(surface.p01()) < 1.0E-9;
    }

    /**
     * Texture UV equals surface UV here; the mapped variants below separate the two.
     */
    private static void emitQuad(Matrix4f matrix, VertexConsumer consumer, PaintSurface surface, float minU, float minV, float maxU, float maxV, int packedLight, Direction sourceFace) {
        if (usesFlippedWinding(surface.face())) {
            emitVertex(matrix, consumer, surface, minU, minV, packedLight, sourceFace);
            emitVertex(matrix, consumer, surface, minU, maxV, packedLight, sourceFace);
            emitVertex(matrix, consumer, surface, maxU, maxV, packedLight, sourceFace);
            emitVertex(matrix, consumer, surface, maxU, minV, packedLight, sourceFace);
        } else {
            emitVertex(matrix, consumer, surface, minU, minV, packedLight, sourceFace);
            emitVertex(matrix, consumer, surface, maxU, minV, packedLight, sourceFace);
            emitVertex(matrix, consumer, surface, maxU, maxV, packedLight, sourceFace);
            emitVertex(matrix, consumer, surface, minU, maxV, packedLight, sourceFace);
        }
    }

    /**
     * Takes surface coordinates (where on the surface the vertex sits) separately from texture
     * coordinates (what part of the paint it shows). This lets split shulker and chest lid faces
     * show one slice of the texture over a whole surface.
     */
    private static void emitMappedQuad(
            Matrix4f matrix,
            VertexConsumer consumer,
            PaintSurface surface,
            float surfaceMinU,
            float surfaceMinV,
            float surfaceMaxU,
            float surfaceMaxV,
            float textureMinU,
            float textureMinV,
            float textureMaxU,
            float textureMaxV,
            int packedLight,
            Direction sourceFace,
            float offset
    ) {
        if (usesFlippedWinding(surface.face())) {
            emitMappedVertex(matrix, consumer, surface, surfaceMinU, surfaceMinV, textureMinU, textureMinV, packedLight, sourceFace, offset);
            emitMappedVertex(matrix, consumer, surface, surfaceMinU, surfaceMaxV, textureMinU, textureMaxV, packedLight, sourceFace, offset);
            emitMappedVertex(matrix, consumer, surface, surfaceMaxU, surfaceMaxV, textureMaxU, textureMaxV, packedLight, sourceFace, offset);
            emitMappedVertex(matrix, consumer, surface, surfaceMaxU, surfaceMinV, textureMaxU, textureMinV, packedLight, sourceFace, offset);
        } else {
            emitMappedVertex(matrix, consumer, surface, surfaceMinU, surfaceMinV, textureMinU, textureMinV, packedLight, sourceFace, offset);
            emitMappedVertex(matrix, consumer, surface, surfaceMaxU, surfaceMinV, textureMaxU, textureMinV, packedLight, sourceFace, offset);
            emitMappedVertex(matrix, consumer, surface, surfaceMaxU, surfaceMaxV, textureMaxU, textureMaxV, packedLight, sourceFace, offset);
            emitMappedVertex(matrix, consumer, surface, surfaceMinU, surfaceMaxV, textureMinU, textureMaxV, packedLight, sourceFace, offset);
        }
    }

    /**
     * Gold version of emitMappedQuad. It writes through GoldLeafPaintRenderer with the gold block
     * sprite and the surface normal, using the same winding rule.
     */
    private static void emitGoldMappedQuad(
            Matrix4f matrix,
            VertexConsumer consumer,
            TextureAtlasSprite sprite,
            PaintSurface surface,
            float surfaceMinU,
            float surfaceMinV,
            float surfaceMaxU,
            float surfaceMaxV,
            float textureMinU,
            float textureMinV,
            float textureMaxU,
            float textureMaxV,
            int packedLight,
            float offset
    ) {
        Vec3 normal = normalFor(surface);
        if (usesFlippedWinding(surface.face())) {
            GoldLeafPaintRenderer.emitVertex(matrix, consumer, sprite, surface.localPosition(surfaceMinU, surfaceMinV, offset), normal, textureMinU, textureMinV, packedLight);
            GoldLeafPaintRenderer.emitVertex(matrix, consumer, sprite, surface.localPosition(surfaceMinU, surfaceMaxV, offset), normal, textureMinU, textureMaxV, packedLight);
            GoldLeafPaintRenderer.emitVertex(matrix, consumer, sprite, surface.localPosition(surfaceMaxU, surfaceMaxV, offset), normal, textureMaxU, textureMaxV, packedLight);
            GoldLeafPaintRenderer.emitVertex(matrix, consumer, sprite, surface.localPosition(surfaceMaxU, surfaceMinV, offset), normal, textureMaxU, textureMinV, packedLight);
        } else {
            GoldLeafPaintRenderer.emitVertex(matrix, consumer, sprite, surface.localPosition(surfaceMinU, surfaceMinV, offset), normal, textureMinU, textureMinV, packedLight);
            GoldLeafPaintRenderer.emitVertex(matrix, consumer, sprite, surface.localPosition(surfaceMaxU, surfaceMinV, offset), normal, textureMaxU, textureMinV, packedLight);
            GoldLeafPaintRenderer.emitVertex(matrix, consumer, sprite, surface.localPosition(surfaceMaxU, surfaceMaxV, offset), normal, textureMaxU, textureMaxV, packedLight);
            GoldLeafPaintRenderer.emitVertex(matrix, consumer, sprite, surface.localPosition(surfaceMinU, surfaceMaxV, offset), normal, textureMinU, textureMaxV, packedLight);
        }
    }

    /**
     * Uses the surface UV as the texture UV too, so the gold pattern matches paint positions; the
     * offset is fixed at OFFSET + 0.00125.
     */
    private static void emitGoldSurfaceVertex(Matrix4f matrix, VertexConsumer consumer, TextureAtlasSprite sprite, PaintSurface surface, float u, float v, int packedLight) {
        GoldLeafPaintRenderer.emitVertex(
                matrix,
                consumer,
                sprite,
                surface.localPosition(u, v, OFFSET + 0.00125F),
                normalFor(surface),
                u,
                v,
                packedLight
        );
    }

    /**
     * White vertex colour leaves the paint texture's own colours unchanged. Position comes from
     * the surface at activeOverlayOffset.
     */
    private static void emitVertex(Matrix4f matrix, VertexConsumer consumer, PaintSurface surface, float u, float v, int packedLight, Direction sourceFace) {
        Vec3 pos = surface.localPosition(u, v, activeOverlayOffset);
        Vec3 normal = normalFor(surface);
        consumer.addVertex(matrix, (float) pos.x, (float) pos.y, (float) pos.z)
                .setColor(0xffffffff)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight)
                .setNormal((float) normal.x, (float) normal.y, (float) normal.z);
    }

    private static void emitMappedVertex(
            Matrix4f matrix,
            VertexConsumer consumer,
            PaintSurface surface,
            float surfaceU,
            float surfaceV,
            float textureU,
            float textureV,
            int packedLight,
            Direction sourceFace,
            float offset
    ) {
        Vec3 pos = surface.localPosition(surfaceU, surfaceV, offset);
        Vec3 normal = normalFor(surface);
        consumer.addVertex(matrix, (float) pos.x, (float) pos.y, (float) pos.z)
                .setColor(0xffffffff)
                .setUv(textureU, textureV)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight)
                .setNormal((float) normal.x, (float) normal.y, (float) normal.z);
    }

    /**
     * An explicit surface normal wins, as on hanging sign boards; otherwise the face direction's
     * unit axis is used.
     */
    private static Vec3 normalFor(PaintSurface surface) {
        Vec3 normal = surface.normal();
        if (normal != null) {
            return normal;
        }

        Direction direction = surface.face();
        return new Vec3(direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    /**
     * Faces for which the quad helpers swap the second and fourth corners, reversing the vertex
     * order.
     */
    private static boolean usesFlippedWinding(Direction direction) {
        return direction == Direction.UP
                || direction == Direction.NORTH
                || direction == Direction.EAST;
    }

    /**
     * A block counts as glass if it has either glass tag, or if its registry path contains "glass"
     * or "pane".
     */
    private static boolean isGlassLike(BlockState state) {
        if (state.is(Tags.Blocks.GLASS_BLOCKS) || state.is(Tags.Blocks.GLASS_PANES)) {
            return true;
        }

        String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        return path.contains("glass") || path.contains("pane");
    }

    private PaintOverlayRenderer() {
    }

    private static RenderType glassSafeRenderType(ResourceLocation texture, BlockState state) {
        return ClientPaintRenderCache.glassSafeRenderType(texture, state);
    }

    /**
     * Shared offset read by emitVertex, renderCustomFaces, renderColorRun and the short
     * emitColorSurfaceVertex overload. render is the only writer, and it puts the value back to
     * 0.012 after each custom or plain face.
     */
    private static float activeOverlayOffset = 0.012F;

    /**
     * The offset comes from the cache for this block state and paint, and render applies it only
     * while drawing that face.
     */
    private static float trueColorOverlayOffset(BlockState state, FacePaint paint) {
        return ClientPaintRenderCache.overlayOffset(state, paint);
    }
}
