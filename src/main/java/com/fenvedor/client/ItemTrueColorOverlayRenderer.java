/*
 * Draws a dye-colored overlay over an item stack whose true color ItemTrueColorResolver can
 * resolve. render picks one path per stack: nothing for beds and buntings, a two-block-tall
 * textured box for curtains, a flat masked quad for non-3D models with a mask, the compat dye
 * renderers for sacks and blocks with paint surfaces, and otherwise a cube slightly larger than a
 * block. The local drawing paths all end in vertex, which writes position, color, UV, overlay,
 * light and normal against the current pose. In GUI rendering the buffer is flushed before and
 * after, so the overlay is drawn as its own batch.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenvedor.CandleDyeSupport;
import com.fenvedor.Compat25DyeSupport;
import com.fenvedor.CopycatPaintSurfaceHelper;
import com.fenvedor.DecorVariantItem;
import com.fenvedor.DecorVariantItems;
import com.fenvedor.ItemTrueColorResolver;
import com.fenvedor.NamedPaintColor;
import com.fenvedor.PaintSurface;

import java.util.HashSet;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

public final class ItemTrueColorOverlayRenderer {
    /**
     * Replaces the resolved color's own alpha, so the tint itself is never partly see-through.
     */
    private static final int DYE_ALPHA = 0xFF;
    /**
     * Distance the cube extends past each block face (from -0.0025 to 1.0025); it is also handed
     * to the compat renderers.
     */
    private static final float OFFSET = 0.0025F;
    private static final ResourceLocation SOLID_MASK = ResourceLocation.fromNamespaceAndPath("fenvedor", "textures/item/true_color_masks/solid.png");
    private static final ResourceLocation BUNTING_MASK = ResourceLocation.fromNamespaceAndPath("fenvedor", "textures/block/compat/bunting_dye.png");
    private static final ResourceLocation CANDLE_HOLDER_MASK = ResourceLocation.fromNamespaceAndPath("fenvedor", "textures/item/true_color_masks/candle_holder.png");
    private static final ResourceLocation CANDLE_MASK = ResourceLocation.fromNamespaceAndPath("fenvedor", "textures/item/true_color_masks/candle.png");
    private static final ResourceLocation CURTAIN_ITEM_TEXTURE = ResourceLocation.fromNamespaceAndPath("another_furniture", "textures/block/curtain/white.png");
    /**
     * Pixel coordinates (x, y), with y counted down from the texture's top row, that renderFlat
     * redraws over the bunting mask as one small quad each.
     */
    private static final int[][] BUNTING_LIGHT_TIE_PIXELS = {
        {15, 2}, {13, 3}, {14, 3}, {1, 3}, {2, 3}, {0, 4}, {1, 5}
    };

    /**
     * Returns after the first path that draws, so each later check runs only when the earlier ones
     * were skipped. The model is consulted only for isGui3d.
     */
    public static void render(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource bufferSource,
                              int packedLight, int packedOverlay, BakedModel model) {
        NamedPaintColor color = ItemTrueColorResolver.color(stack);
        // With no resolved color there is nothing to tint; beds are skipped even when they have
        // one.
        if (color == null || stack.is(ItemTags.BEDS)) {
            return;
        }
        if (isBunting(stack)) {
            return;
        }
        // The batch is flushed only for GUI rendering into an immediate BufferSource; other
        // contexts share the caller's batch.
        MultiBufferSource.BufferSource gui = context == ItemDisplayContext.GUI && bufferSource instanceof MultiBufferSource.BufferSource buffer ? buffer : null;
        if (gui != null) {
            // Flushing first draws the item's already queued geometry, so the overlay goes into a
            // later batch on top of it.
            gui.endBatch();
        }
        try {
        BlockState state = ItemTrueColorResolver.state(stack, color);
            // Example: a resolved argb of 0x80336699 keeps rgb 0x336699 and becomes 0xFF336699.
            int rgb = color.argb() & 0x00FFFFFF;
            int argb = DYE_ALPHA << 24 | rgb;
            if (isCurtain(stack)) {
                renderLoweredCurtainItem(poseStack, bufferSource, packedLight, packedOverlay, argb);
                return;
            }
        ResourceLocation mask = flatMask(stack, state);
        // A mask is used only when the model is not 3D; a 3D model with a mask continues to the
        // block paths below.
        if (!model.isGui3d() && mask != null) {
                renderFlat(poseStack, bufferSource, packedLight, packedOverlay, argb, mask);
            return;
        }
        // The compat renderers need a BufferSource; with any other MultiBufferSource, a block
        // state goes straight to the plain cube.
        if (state != null && bufferSource instanceof MultiBufferSource.BufferSource buffer) {
            PaintSurface[] surfaces = CopycatPaintSurfaceHelper.compatDyeSurfaces(state);
                // Sacks are tried first; if that renderer reports it drew nothing, the generic
                // compat path below still runs. Each call gets a fresh empty set and a zero
                // offset.
                if (Compat25DyeSupport.isSack(state) && Compat25DyeRenderer.renderItemSack(poseStack.last().pose(), buffer, new HashSet<>(), state, surfaces, argb, packedLight, OFFSET, 0.0D, 0.0D, 0.0D)) {
                return;
            }
                // Runs for blocks with at least one paint surface or that the compat renderer
                // treats as special; a false result falls through to the cube.
                if ((surfaces.length != 0 || CompatDyeTextureRenderer.isSpecialCompatDyeBlock(state)) && CompatDyeTextureRenderer.render(poseStack.last().pose(), buffer, new HashSet<>(), state, surfaces, argb, packedLight, OFFSET, 0.0D, 0.0D, 0.0D)) {
                return;
            }
        }
            // Items without a block state get no overlay on this path.
            if (state != null) {
                renderCube(poseStack, bufferSource, packedLight, packedOverlay, argb);
            }
        } finally {
            // Runs on every exit, including the early returns, so the overlay batch is drawn
            // before the next GUI item.
            if (gui != null) {
                gui.endBatch();
            }
        }
    }

    /**
     * Candle holders are checked before candles. Only fenvedor items whose id ends in
     * _stained_glass_pane get a per-item mask: fenvedor:red_stained_glass_pane maps to
     * textures/item/true_color_masks/red_stained_glass_pane.png. Every other item gets null.
     */
    private static ResourceLocation flatMask(ItemStack stack, BlockState state) {
        if (Compat25DyeSupport.isCandleHolder(state)) {
            return CANDLE_HOLDER_MASK;
        }
        if (state != null && CandleDyeSupport.isCandleBlock(state.getBlock())) {
            return CANDLE_MASK;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null || !"fenvedor".equals(id.getNamespace())) {
            return null;
        }
        String path = id.getPath();
        String suffix = "_stained_glass_pane";
        if (!path.endsWith(suffix)) {
            return null;
        }
        String base = path.substring(0, path.length() - suffix.length());
        return ResourceLocation.fromNamespaceAndPath("fenvedor", "textures/item/true_color_masks/" + base + suffix + ".png");
    }

    private static boolean isBunting(ItemStack stack) {
        return stack.getItem() instanceof DecorVariantItem item && item.family() == DecorVariantItems.Family.BUNTING;
    }

    private static boolean isCurtain(ItemStack stack) {
        return stack.getItem() instanceof DecorVariantItem item && item.family() == DecorVariantItems.Family.CURTAIN;
    }

    /**
     * Tints the curtain texture as a box spanning x from -0.00035 to 1.00035, y from 0 to 2.00035
     * and z from 0.43715 to 0.50035, with each edge moved 0.00035 outward by zFighting. It emits a
     * -z face, a +z face, both x sides and the top. entityCutoutNoCull keeps the faces visible
     * from either side.
     */
    private static void renderLoweredCurtainItem(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                                                 int packedOverlay, int color) {
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(CURTAIN_ITEM_TEXTURE));
        Matrix4f pose = poseStack.last().pose();
        float zFighting = -0.00035F;
        float min = 0.0F + zFighting;
        float max = 1.0F - zFighting;
        float top = 2.0F - zFighting;
        float axial = 0.5F - zFighting;
        float side = 0.4375F + zFighting;
        float uMin = 0.484375F;
        float uMax = 0.734375F;
        float side0 = 0.46875F;
        float side1 = 0.484375F;
        float side2 = 0.734375F;
        float side3 = 0.75F;
        float vTop = 0.75F - 0.5F;
        float vBottom = 0.75F;

        vertex(pose, consumer, min, 0.0F, side, uMin, vBottom, color, packedLight, packedOverlay, 0.0F, 0.0F, -1.0F);
        vertex(pose, consumer, min, top, side, uMin, vTop, color, packedLight, packedOverlay, 0.0F, 0.0F, -1.0F);
        vertex(pose, consumer, max, top, side, uMax, vTop, color, packedLight, packedOverlay, 0.0F, 0.0F, -1.0F);
        vertex(pose, consumer, max, 0.0F, side, uMax, vBottom, color, packedLight, packedOverlay, 0.0F, 0.0F, -1.0F);

        vertex(pose, consumer, max, 0.0F, axial, uMin, vBottom, color, packedLight, packedOverlay, 0.0F, 0.0F, 1.0F);
        vertex(pose, consumer, max, top, axial, uMin, vTop, color, packedLight, packedOverlay, 0.0F, 0.0F, 1.0F);
        vertex(pose, consumer, min, top, axial, uMax, vTop, color, packedLight, packedOverlay, 0.0F, 0.0F, 1.0F);
        vertex(pose, consumer, min, 0.0F, axial, uMax, vBottom, color, packedLight, packedOverlay, 0.0F, 0.0F, 1.0F);

        vertex(pose, consumer, max, 0.0F, side, side0, vBottom, color, packedLight, packedOverlay, 1.0F, 0.0F, 0.0F);
        vertex(pose, consumer, max, top, side, side0, vTop, color, packedLight, packedOverlay, 1.0F, 0.0F, 0.0F);
        vertex(pose, consumer, max, top, axial, side1, vTop, color, packedLight, packedOverlay, 1.0F, 0.0F, 0.0F);
        vertex(pose, consumer, max, 0.0F, axial, side1, vBottom, color, packedLight, packedOverlay, 1.0F, 0.0F, 0.0F);

        vertex(pose, consumer, min, 0.0F, axial, side2, vBottom, color, packedLight, packedOverlay, -1.0F, 0.0F, 0.0F);
        vertex(pose, consumer, min, top, axial, side2, vTop, color, packedLight, packedOverlay, -1.0F, 0.0F, 0.0F);
        vertex(pose, consumer, min, top, side, side3, vTop, color, packedLight, packedOverlay, -1.0F, 0.0F, 0.0F);
        vertex(pose, consumer, min, 0.0F, side, side3, vBottom, color, packedLight, packedOverlay, -1.0F, 0.0F, 0.0F);

        // The top face reuses the front's u range but samples only a strip 0.015625 of v tall
        // ending at vTop.
        vertex(pose, consumer, min, top, side, uMax, vTop, color, packedLight, packedOverlay, 0.0F, 1.0F, 0.0F);
        vertex(pose, consumer, min, top, axial, uMax, vTop - 0.015625F, color, packedLight, packedOverlay, 0.0F, 1.0F, 0.0F);
        vertex(pose, consumer, max, top, axial, uMin, vTop - 0.015625F, color, packedLight, packedOverlay, 0.0F, 1.0F, 0.0F);
        vertex(pose, consumer, max, top, side, uMin, vTop, color, packedLight, packedOverlay, 0.0F, 1.0F, 0.0F);
    }

    /**
     * Draws the mask as one unit square facing +z at depth 0.535 across the full UV range, and
     * entityTranslucent lets the mask's alpha decide where the tint shows. For the bunting mask,
     * single-pixel quads are placed 0.0005 further along z, so they draw over the square.
     */
    private static void renderFlat(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                                   int packedOverlay, int color, ResourceLocation texture) {
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityTranslucent(texture));
        Matrix4f pose = poseStack.last().pose();
        float z = 0.535F;
        quad(pose, consumer, packedLight, packedOverlay, color, 0.0F, 0.0F, z, 1.0F, 0.0F, z, 1.0F, 1.0F, z, 0.0F, 1.0F, z, 0.0F, 0.0F, 1.0F);
        if (BUNTING_MASK.equals(texture)) {
            for (int[] pixel : BUNTING_LIGHT_TIE_PIXELS) {
                renderFlatPixel(pose, consumer, packedLight, packedOverlay, color, pixel[0], pixel[1], z + 0.0005F);
            }
        }
    }

    /**
     * Covers one cell of a 16x16 grid and flips y, because texture rows count downward while model
     * y counts upward. For example, pixel {15, 2} spans x 0.9375 to 1.0 and y 0.8125 to 0.875. All
     * four vertices share one UV, so the quad shows that single texel tinted by color.
     */
    private static void renderFlatPixel(Matrix4f pose, VertexConsumer consumer, int packedLight, int packedOverlay,
                                        int color, int pixelX, int pixelY, float z) {
        float x0 = pixelX / 16.0F;
        float x1 = (pixelX + 1) / 16.0F;
        float y0 = 1.0F - (pixelY + 1) / 16.0F;
        float y1 = 1.0F - pixelY / 16.0F;
        float u = 72.0F / 256.0F;
        float v = 56.0F / 256.0F;
        vertex(pose, consumer, x0, y0, z, u, v, color, packedLight, packedOverlay, 0.0F, 0.0F, 1.0F);
        vertex(pose, consumer, x0, y1, z, u, v, color, packedLight, packedOverlay, 0.0F, 0.0F, 1.0F);
        vertex(pose, consumer, x1, y1, z, u, v, color, packedLight, packedOverlay, 0.0F, 0.0F, 1.0F);
        vertex(pose, consumer, x1, y0, z, u, v, color, packedLight, packedOverlay, 0.0F, 0.0F, 1.0F);
    }

    /**
     * Emits six quads of the solid mask around the box from -0.0025 to 1.0025 on each axis. Each
     * quad stretches the whole texture across one face and carries that face's normal.
     */
    private static void renderCube(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                                   int packedOverlay, int color) {
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityTranslucent(SOLID_MASK));
        Matrix4f pose = poseStack.last().pose();
        float min = -OFFSET;
        float max = 1.0F + OFFSET;
        quad(pose, consumer, packedLight, packedOverlay, color, min, min, min, min, max, min, max, max, min, max, min, min, 0.0F, 0.0F, -1.0F);
        quad(pose, consumer, packedLight, packedOverlay, color, max, min, max, max, max, max, min, max, max, min, min, max, 0.0F, 0.0F, 1.0F);
        quad(pose, consumer, packedLight, packedOverlay, color, min, min, max, min, max, max, min, max, min, min, min, min, -1.0F, 0.0F, 0.0F);
        quad(pose, consumer, packedLight, packedOverlay, color, max, min, min, max, max, min, max, max, max, max, min, max, 1.0F, 0.0F, 0.0F);
        quad(pose, consumer, packedLight, packedOverlay, color, min, max, min, min, max, max, max, max, max, max, max, min, 0.0F, 1.0F, 0.0F);
        quad(pose, consumer, packedLight, packedOverlay, color, min, min, max, min, min, min, max, min, min, max, min, max, 0.0F, -1.0F, 0.0F);
    }

    /**
     * Assigns UVs (0,1), (0,0), (1,0) and (1,1) to the corners in order, so callers must list the
     * corners around the face in that order or the texture comes out rotated or mirrored.
     */
    private static void quad(Matrix4f pose, VertexConsumer consumer, int packedLight, int packedOverlay, int color,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float x2, float y2, float z2, float x3, float y3, float z3,
                             float nx, float ny, float nz) {
        vertex(pose, consumer, x0, y0, z0, 0.0F, 1.0F, color, packedLight, packedOverlay, nx, ny, nz);
        vertex(pose, consumer, x1, y1, z1, 0.0F, 0.0F, color, packedLight, packedOverlay, nx, ny, nz);
        vertex(pose, consumer, x2, y2, z2, 1.0F, 0.0F, color, packedLight, packedOverlay, nx, ny, nz);
        vertex(pose, consumer, x3, y3, z3, 1.0F, 1.0F, color, packedLight, packedOverlay, nx, ny, nz);
    }

    private static void vertex(Matrix4f pose, VertexConsumer consumer, float x, float y, float z, float u, float v,
                               int color, int packedLight, int packedOverlay, float nx, float ny, float nz) {
        // The position goes through the pose matrix; the other attributes are written as passed.
        consumer.addVertex(pose, x, y, z).setColor(color).setUv(u, v).setOverlay(packedOverlay).setLight(packedLight).setNormal(nx, ny, nz);
    }

    private ItemTrueColorOverlayRenderer() {
    }
}
