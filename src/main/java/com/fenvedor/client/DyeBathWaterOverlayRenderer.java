/*
 * Draws a colored water surface inside cauldrons whose positions and colors come from
 * `ClientCauldronColorStore`, running once per frame at the after-block-entities stage. Each
 * stored position is drawn only if it still holds a vanilla water cauldron or the gabes_tweaks
 * cistern with a positive level. Positions farther than 96 blocks or outside the view frustum are
 * skipped. Every surface is one upward quad using the still-water sprite from the block atlas,
 * tinted from the stored color, lifted by the fill level and lit from the block above. All quads
 * share one buffer, which is flushed when the loop ends.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenvedor.ClientCauldronColorStore;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

public final class DyeBathWaterOverlayRenderer {
    private static final ResourceLocation GABES_CISTERN_ID =
            ResourceLocation.fromNamespaceAndPath("gabes_tweaks", "cistern");
    private static final ResourceLocation WATER_TEXTURE =
            ResourceLocation.withDefaultNamespace("block/water_still");

    /**
     * Squared so it can be compared with distanceToSqr without a square root: 96 blocks.
     */
    private static final double MAX_RENDER_DISTANCE_SQR = 96.0 * 96.0;
    /**
     * The surface is inset two pixels from each block edge on x and z.
     */
    private static final float MIN = 2.0F / 16.0F;
    private static final float MAX = 14.0F / 16.0F;
    private static final float SURFACE_OFFSET = 0.003F;
    private static final int WATER_ALPHA = 0xFF;
    private static final int PLAIN_WATER_MARKER_ALPHA = 0x01;
    /**
     * Fixed opaque tint drawn in place of the stored color when a cauldron holds plain water.
     */
    private static final int PLAIN_WATER_COLOR = 0xFF3F76E4;

    public static void render(RenderLevelStageEvent event) {
        // The event fires for several stages, and drawing at more than one would repeat the
        // surfaces.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            return;
        }

        List<Map.Entry<BlockPos, Integer>> cauldrons = ClientCauldronColorStore.snapshot();
        if (cauldrons.isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }

        Vec3 cameraPos = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = minecraft.renderBuffers().bufferSource();
        // No culling, so the surface is also visible from underneath.
        RenderType renderType = RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS);
        VertexConsumer consumer = bufferSource.getBuffer(renderType);
        Function<ResourceLocation, TextureAtlasSprite> atlas = minecraft.getTextureAtlas(TextureAtlas.LOCATION_BLOCKS);
        TextureAtlasSprite waterSprite = atlas.apply(WATER_TEXTURE);

        Set<BlockPos> seen = new HashSet<>();
        for (Map.Entry<BlockPos, Integer> entry : cauldrons) {
            BlockPos pos = entry.getKey();
            // add returns false for a position already handled, so duplicate entries in the
            // snapshot draw at most once per frame.
            if (!seen.add(pos)) {
                continue;
            }

            BlockState state = minecraft.level.getBlockState(pos);
            boolean gabesCistern = isGabesCistern(state);
            // Entries whose block is no longer a supported cauldron are skipped, not removed from
            // the store.
            if (!gabesCistern && !state.is(Blocks.WATER_CAULDRON)) {
                continue;
            }

            // A missing level property, or one that is not an Integer, counts as full (3).
            int level = integerStateValue(state, "level", 3);
            if (level <= 0) {
                continue;
            }

            // The culling box covers the inset footprint over the full block height.
            AABB cullBox = new AABB(
                    pos.getX() + MIN,
                    pos.getY(),
                    pos.getZ() + MIN,
                    pos.getX() + MAX,
                    pos.getY() + 1.0D,
                    pos.getZ() + MAX
            );
            if (cameraPos.distanceToSqr(Vec3.atCenterOf(pos)) > MAX_RENDER_DISTANCE_SQR
                    || !event.getFrustum().isVisible(cullBox)) {
                continue;
            }

            float waterY = waterY(level, gabesCistern);
            // Light is sampled from the block above, since the cauldron's own position is inside a
            // solid block.
            int light = LevelRenderer.getLightColor(minecraft.level, pos.above());

            poseStack.pushPose();
            // Vertices are positioned relative to the camera, so the block position is offset by
            // the camera position.
            poseStack.translate(
                    pos.getX() - cameraPos.x,
                    pos.getY() - cameraPos.y,
                    pos.getZ() - cameraPos.z
            );
            renderSurface(poseStack.last().pose(), consumer, waterSprite, waterY, bathColor(entry.getValue()), light);
            poseStack.popPose();
        }

        // Flushes only this render type, sending every surface queued in the loop in one batch.
        bufferSource.endBatch(renderType);
    }

    private static void renderSurface(
            Matrix4f pose,
            VertexConsumer consumer,
            TextureAtlasSprite sprite,
            float y,
            int color,
            int light
    ) {
        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        // The four corners go around the inset square, each paired with the matching sprite corner
        // UV.
        consumer.addVertex(pose, MIN, y, MIN)
                .setColor(color)
                .setUv(u0, v0)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(0.0F, 1.0F, 0.0F);
        consumer.addVertex(pose, MIN, y, MAX)
                .setColor(color)
                .setUv(u0, v1)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(0.0F, 1.0F, 0.0F);
        consumer.addVertex(pose, MAX, y, MAX)
                .setColor(color)
                .setUv(u1, v1)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(0.0F, 1.0F, 0.0F);
        consumer.addVertex(pose, MAX, y, MIN)
                .setColor(color)
                .setUv(u1, v0)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(0.0F, 1.0F, 0.0F);
    }

    private static float waterY(int level, boolean gabesCistern) {
        // Levels are clamped to 1–3. A vanilla level 2 gives 6 + 6 = 12 pixels, so 0.75 + 0.003 =
        // 0.753, while a cistern at level 2 gives 10.75 / 16 + 0.003 = 0.674875.
        int clamped = Math.max(1, Math.min(3, level));
        float height = gabesCistern ? switch (clamped) {
            case 1 -> 7.0F;
            case 2 -> 7.0F + 3.75F;
            default -> 14.0F + 0.75F;
        } : 6.0F + 3.0F * clamped;
        return height / 16.0F + SURFACE_OFFSET;
    }

    private static boolean isGabesCistern(BlockState state) {
        return GABES_CISTERN_ID.equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
    }

    private static int integerStateValue(BlockState state, String propertyName, int fallback) {
        // Properties are matched by name, so any property called "level" is read whatever its
        // class.
        for (Property<?> property : state.getProperties()) {
            if (propertyName.equals(property.getName())) {
                Object value = state.getValue(property);
                return value instanceof Integer integer ? integer : fallback;
            }
        }
        return fallback;
    }

    private static int withAlpha(int rgb, int alpha) {
        // Replaces the top byte: rgb 0x12345678 with alpha 0xFF gives 0xFF345678.
        return ((alpha & 0xFF) << 24) | (rgb & 0x00FFFFFF);
    }

    private static int bathColor(int cauldronColor) {
        if (isPlainWaterOverlay(cauldronColor)) {
            return PLAIN_WATER_COLOR;
        }
        // The stored alpha is replaced with 0xFF, so a dyed surface is drawn with full alpha.
        return withAlpha(cauldronColor, WATER_ALPHA);
    }

    // An alpha byte of 1 marks a cauldron holding plain, undyed water.
    private static boolean isPlainWaterOverlay(int cauldronColor) {
        // The unsigned shift yields the alpha as 0–255 even when the sign bit of the color is set.
        return (cauldronColor >>> 24) == PLAIN_WATER_MARKER_ALPHA;
    }

    private DyeBathWaterOverlayRenderer() {
    }
}
