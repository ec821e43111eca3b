/*
 * Draws flat liquid-textured squares on top of a paint palette block: one water well and one spot
 * for each colour well. Well positions come from PaintPaletteBlock, and orientedSpot rotates them
 * to match the block state. Colour slot i of the block entity is drawn at colorWells()[i]. Every
 * square uses the still-water sprite, one translucent entity buffer, and the light sampled above
 * the block.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenvedor.NamedPaintColor;
import com.fenvedor.PaintPaletteBlock;
import com.fenvedor.PaintPaletteBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

public class PaintPaletteBlockEntityRenderer implements BlockEntityRenderer<PaintPaletteBlockEntity> {
    /**
     * Height within the block, in block units, shared by every drawn square.
     */
    private static final float TOP_Y = 0.8775F;
    /**
     * Factors applied to each well's radius, with water drawn larger than the colour spots.
     */
    private static final float COLOR_RADIUS_SCALE = 0.70F;
    private static final float WATER_RADIUS_SCALE = 0.82F;
    private static final ResourceLocation LIQUID_TEXTURE = ResourceLocation.withDefaultNamespace("block/water_still");
    /**
     * ARGB colour with alpha 0xDD, so the water is slightly translucent.
     */
    private static final int WATER_COLOR = 0xDD36A8FF;

    public PaintPaletteBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(PaintPaletteBlockEntity palette, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Without a level, neither the light lookup nor the drawing can run.
        if (palette.getLevel() == null) {
            return;
        }

        BlockPos above = palette.getBlockPos().above();
        // Light is sampled from the position above so the top-facing squares take the brightness
        // over the block instead of packedLight.
        int renderLight = LevelRenderer.getLightColor(palette.getLevel(), above);
        BlockState state = palette.getBlockState();
        Matrix4f pose = poseStack.last().pose();
        // Every spot reuses this sprite's full UV range, however large the spot is.
        TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(LIQUID_TEXTURE);
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));

        PaintPaletteBlock.WellSpot waterWell = PaintPaletteBlock.orientedSpot(PaintPaletteBlock.waterWell(), state);
        renderSpot(pose, consumer, sprite, waterWell, WATER_COLOR, renderLight, WATER_RADIUS_SCALE);

        PaintPaletteBlock.WellSpot[] wells = PaintPaletteBlock.colorWells();
        // The well index doubles as the colour slot index, so palette.color(i) must follow the
        // order of colorWells().
        for (int i = 0; i < wells.length; i++) {
            PaintPaletteBlock.WellSpot well = PaintPaletteBlock.orientedSpot(wells[i], state);
            NamedPaintColor color = palette.color(i);
            if (color == null) {
                // An empty well is drawn as a faint dark grey with alpha 0x44.
                renderSpot(pose, consumer, sprite, well, 0x44222222, renderLight, COLOR_RADIUS_SCALE);
            } else {
                renderSpot(pose, consumer, sprite, well, color.argb(), renderLight, COLOR_RADIUS_SCALE);
            }
        }
    }

    private static void renderSpot(
            Matrix4f pose,
            VertexConsumer consumer,
            TextureAtlasSprite sprite,
            PaintPaletteBlock.WellSpot spot,
            int argb,
            int light,
            float radiusScale) {
        // The spot is a square, not a circle. For example, radius 0.1 scaled by 0.70 gives 0.07,
        // so a spot at x 0.3 spans 0.23 to 0.37.
        float radius = (float) spot.radius() * radiusScale;
        float minX = (float) spot.x() - radius;
        float maxX = (float) spot.x() + radius;
        float minZ = (float) spot.z() - radius;
        float maxZ = (float) spot.z() + radius;
        float minU = sprite.getU0();
        float maxU = sprite.getU1();
        float minV = sprite.getV0();
        float maxV = sprite.getV1();

        // Four vertices at the same height with normal +Y form one upward-facing quad, and each
        // corner maps to the matching corner of the sprite.
        consumer.addVertex(pose, minX, TOP_Y, minZ).setColor(argb).setUv(minU, minV).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
        consumer.addVertex(pose, minX, TOP_Y, maxZ).setColor(argb).setUv(minU, maxV).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
        consumer.addVertex(pose, maxX, TOP_Y, maxZ).setColor(argb).setUv(maxU, maxV).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
        consumer.addVertex(pose, maxX, TOP_Y, minZ).setColor(argb).setUv(maxU, minV).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
    }
}
