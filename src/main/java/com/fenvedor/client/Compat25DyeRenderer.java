/*
 * Draws dye-coloured overlay quads on block states from a few other namespaces: sacks, candle
 * holders, states accepted by CandleDyeSupport.isCandleBlock, buntings and several furniture
 * shapes. render picks a branch from the state and clamps the lift offset. Each branch then maps
 * every PaintSurface to a mask texture with a UV rectangle and rotation, or skips it. Branches add
 * their RenderType to the caller's set, take a buffer from ClientPaintRenderCache and pass each
 * surface through renderSurface, emit and expandedPosition, which widen the quad past its edges
 * and lift it along its normal. Translucent types are cached per texture in one static map.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.fenvedor.CandleDyeSupport;
import com.fenvedor.Compat25DyeSupport;
import com.fenvedor.PaintSurface;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Static-only helper: the private constructor blocks instances, and the only mutable state is the
 * static render-type cache.
 */
public final class Compat25DyeRenderer {
    /**
     * Each texture constant goes through texture(), so a path such as block/sack_white_front
     * becomes textures/block/sack_white_front.png in the same namespace, the full file location
     * that texture state shards expect.
     */
    private static final ResourceLocation SACK_FRONT = texture("suppsquared", "block/sack_white_front");
    private static final ResourceLocation SACK_TOP = texture("suppsquared", "block/sack_white_top");
    private static final ResourceLocation SACK_BOTTOM = texture("suppsquared", "block/sack_white_bottom");
    private static final ResourceLocation SACK_CLOSED = texture("suppsquared", "block/sack_white_closed");
    private static final ResourceLocation SACK_OPEN = texture("suppsquared", "block/sack_white_open");
    private static final ResourceLocation CANDLE_DYE = texture("fenvedor", "block/compat/candle_dye");
    private static final ResourceLocation CANDLE_DYE_LIT = texture("fenvedor", "block/compat/candle_dye_lit");
    private static final ResourceLocation BUNTING_DYE = texture("fenvedor", "block/compat/bunting_dye");
    /**
     * Mask textures for the furniture branch, resolved by furnitureMask under
     * block/compat/another_furniture/ in the fenvedor namespace.
     */
    private static final ResourceLocation AF_STOOL_TOP = furnitureMask("stool_top");
    private static final ResourceLocation AF_STOOL_SIDE = furnitureMask("stool_side");
    private static final ResourceLocation AF_TALL_STOOL_TOP = furnitureMask("tall_stool_top");
    private static final ResourceLocation AF_LAMP_TOP = furnitureMask("lamp_top");
    private static final ResourceLocation AF_LAMP_SIDE = furnitureMask("lamp_side");
    /**
     * Upper bound on how far a quad is lifted off its surface. Every branch clamps the caller's
     * offset to plus or minus this value while keeping its sign, so 0.002 becomes 0.00035, -0.001
     * becomes -0.00035, and 0.0001 passes unchanged.
     */
    private static final float CLOSE_OFFSET = 0.00035f;
    /**
     * Distance in block units that expandedPosition pushes each quad corner outward past its
     * surface edges, so adjacent overlay quads overlap by a small margin.
     */
    private static final float EDGE_OVERLAP = 0.0008f;
    /**
     * Alpha multiplier for world-rendered sacks only: an alpha of 255 becomes round(165.75) = 166.
     * Item rendering forces full alpha instead.
     */
    private static final float SACK_ALPHA_SCALE = 0.65f;
    /**
     * Cache of translucent render types keyed by texture, filled lazily by sackRenderType. The
     * sack, candle, bunting and furniture branches share it, so each texture yields one RenderType
     * instance that is reused on every later call.
     */
    private static final Map<ResourceLocation, RenderType> SACK_RENDER_TYPES = new HashMap<>();

    private Compat25DyeRenderer() {
    }

    /**
     * Tests sack, candle holder, candle block, bunting and furniture in that order and returns the
     * first matching branch's result; false means the state is none of these. Only sacks scale the
     * colour's alpha. Only the candle-block branch asks renderCandle for the translucent type;
     * holders draw with a cutout type.
     */
    public static boolean render(
            Matrix4f matrix,
            MultiBufferSource.BufferSource buffers,
            Set<RenderType> renderTypes,
            BlockState state,
            PaintSurface[] surfaces,
            int color,
            int light,
            float offset,
            double cameraX,
            double cameraY,
            double cameraZ
    ) {
        if (Compat25DyeSupport.isSack(state)) {
            // Sign-preserving clamp shared by every branch: the smaller of the magnitude and
            // CLOSE_OFFSET, with the original sign restored by copySign.
            float sackOffset = Math.copySign(Math.min(Math.abs(offset), CLOSE_OFFSET), offset);
            return renderSack(matrix, buffers, renderTypes, state, surfaces, scaleAlpha(color, SACK_ALPHA_SCALE), light, sackOffset, false, cameraX, cameraY, cameraZ);
        }
        if (Compat25DyeSupport.isCandleHolder(state)) {
            // The lit property picks the lit mask and raises block light inside renderCandle; a
            // state without that property reads as unlit.
            return renderCandle(matrix, buffers, renderTypes, surfaces, color, light, Math.copySign(Math.min(Math.abs(offset), CLOSE_OFFSET), offset), EDGE_OVERLAP, booleanValue(state, "lit"), false, cameraX, cameraY, cameraZ);
        }
        if (CandleDyeSupport.isCandleBlock(state.getBlock())) {
            // Candle blocks differ from holders only in the last flag, which selects the cached
            // translucent type instead of entityCutoutNoCull.
            return renderCandle(matrix, buffers, renderTypes, surfaces, color, light, Math.copySign(Math.min(Math.abs(offset), CLOSE_OFFSET), offset), EDGE_OVERLAP, booleanValue(state, "lit"), true, cameraX, cameraY, cameraZ);
        }
        if (isSupplementariesBunting(state)) {
            float buntingOffset = Math.copySign(Math.min(Math.abs(offset), CLOSE_OFFSET), offset);
            // Bunting passes an edge overlap of 0, so its quads stay exactly on the surface
            // outline while still using the full 0..1 UV range of the mask.
            return renderBiasedUniform(matrix, buffers, renderTypes, BUNTING_DYE, surfaces, color, light, buntingOffset, 0f, cameraX, cameraY, cameraZ);
        }
        if (isAnotherFurnitureDecor(state)) {
            return renderAnotherFurniture(matrix, buffers, renderTypes, state, surfaces, color, light, Math.copySign(Math.min(Math.abs(offset), CLOSE_OFFSET), offset), cameraX, cameraY, cameraZ);
        }
        return false;
    }

    /**
     * Item-form variant of the sack branch. It returns false for non-sack states and forces the
     * alpha byte to 0xff, so colour 0x40ff8800 becomes 0xffff8800. Drawing goes through
     * entityCutoutNoCull rather than the cached translucent type.
     */
    public static boolean renderItemSack(
            Matrix4f matrix,
            MultiBufferSource.BufferSource buffers,
            Set<RenderType> renderTypes,
            BlockState state,
            PaintSurface[] surfaces,
            int color,
            int light,
            float offset,
            double cameraX,
            double cameraY,
            double cameraZ
    ) {
        if (!Compat25DyeSupport.isSack(state)) {
            return false;
        }
        return renderSack(matrix, buffers, renderTypes, state, surfaces, color | 0xff000000, light, Math.copySign(Math.min(Math.abs(offset), CLOSE_OFFSET), offset), true, cameraX, cameraY, cameraZ);
    }

    /**
     * Reads the open property once, maps each surface to a sack layer and draws it, skipping
     * surfaces for which sackLayer returns null. Returns true when at least one surface was drawn,
     * so an empty array or one whose surfaces are all skipped yields false.
     */
    private static boolean renderSack(
            Matrix4f matrix,
            MultiBufferSource.BufferSource buffers,
            Set<RenderType> renderTypes,
            BlockState state,
            PaintSurface[] surfaces,
            int color,
            int light,
            float offset,
            boolean itemRender,
            double cameraX,
            double cameraY,
            double cameraZ
    ) {
        boolean open = booleanValue(state, "open");
        boolean rendered = false;

        for (PaintSurface surface : surfaces) {
            Layer layer = sackLayer(surface, open);
            if (layer == null) {
                continue;
            }

            // Item rendering gets a cutout type from the vanilla factory on each call, while world
            // rendering reuses the cached translucent type for the texture.
            RenderType renderType = itemRender
                    ? RenderType.entityCutoutNoCull(layer.texture())
                    : sackRenderType(layer.texture());
            // Each render type used is recorded in the caller's set before any vertices are
            // written into its buffer.
            renderTypes.add(renderType);
            VertexConsumer consumer = ClientPaintRenderCache.buffer(buffers, renderType);
            renderSurface(matrix, consumer, surface, color, light, offset, cameraX, cameraY, cameraZ, layer.u0(), layer.v0(), layer.u1(), layer.v1(), EDGE_OVERLAP);
            rendered = true;
        }

        return rendered;
    }

    /**
     * Same per-surface loop as renderSack, but every layer uses the cached translucent type and
     * passes its own texture rotation. An empty surface array normally yields false. The exception
     * is the hidden lower part of an open curtain, which reports true so the state counts as
     * handled although nothing is drawn.
     */
    private static boolean renderAnotherFurniture(
            Matrix4f matrix,
            MultiBufferSource.BufferSource buffers,
            Set<RenderType> renderTypes,
            BlockState state,
            PaintSurface[] surfaces,
            int color,
            int light,
            float offset,
            double cameraX,
            double cameraY,
            double cameraZ
    ) {
        if (surfaces.length == 0 && isHiddenOpenCurtainPart(state)) {
            return true;
        }
        boolean rendered = false;

        for (PaintSurface surface : surfaces) {
            Layer layer = anotherFurnitureLayer(state, surface);
            if (layer == null) {
                continue;
            }

            RenderType renderType = sackRenderType(layer.texture());
            renderTypes.add(renderType);
            VertexConsumer consumer = ClientPaintRenderCache.buffer(buffers, renderType);
            renderSurface(matrix, consumer, surface, color, light, offset, cameraX, cameraY, cameraZ, layer.u0(), layer.v0(), layer.u1(), layer.v1(), EDGE_OVERLAP, layer.rotation());
            rendered = true;
        }

        return rendered;
    }

    /**
     * True only for a block in the namespace tested here whose path ends with _curtain, whose
     * vertical property is down, which is open, and whose horizontal property is single or middle,
     * all compared ignoring case. Missing properties fall back to up, closed and single, so a
     * curtain without a vertical property never matches.
     */
    private static boolean isHiddenOpenCurtainPart(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (!"another_furniture".equals(id.getNamespace()) || !id.getPath().endsWith("_curtain")) {
            return false;
        }
        if (!"down".equalsIgnoreCase(stringValue(state, "vertical", "up")) || !booleanValue(state, "open")) {
            return false;
        }
        String horizontal = stringValue(state, "horizontal", "single");
        return "single".equalsIgnoreCase(horizontal) || "middle".equalsIgnoreCase(horizontal);
    }

    /**
     * computeIfAbsent builds the type at most once per distinct texture; later calls for the same
     * location return the stored instance.
     */
    private static RenderType sackRenderType(ResourceLocation texture) {
        return SACK_RENDER_TYPES.computeIfAbsent(texture, Compat25DyeRenderer::createSackRenderType);
    }

    /**
     * Builds a translucent, non-culled entity-style type with lightmap, overlay and polygon-offset
     * layering, which shifts the overlay's depth toward the camera relative to the block face
     * beneath it. All textures share the name fenvedor_sack_overlay. The type uses the NEW_ENTITY
     * vertex format that emit fills with colour, UV, overlay, light and normal.
     */
    private static RenderType createSackRenderType(ResourceLocation texture) {
        RenderType.CompositeState state = RenderType.CompositeState.builder()
                .setShaderState(RenderStateShard.RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
                .setTextureState(new RenderStateShard.TextureStateShard(texture, false, false))
                .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                .setCullState(RenderStateShard.NO_CULL)
                .setLightmapState(RenderStateShard.LIGHTMAP)
                .setOverlayState(RenderStateShard.OVERLAY)
                .setLayeringState(RenderStateShard.POLYGON_OFFSET_LAYERING)
                .createCompositeState(true);
        // After the mode come the buffer size 1536, affectsCrumbling true and sortOnUpload true;
        // sorting on upload orders the translucent quads by depth before they are drawn.
        return RenderType.create(
                "fenvedor_sack_overlay",
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                1536,
                true,
                true,
                state);
    }

    private static boolean renderUniform(
            Matrix4f matrix,
            MultiBufferSource.BufferSource buffers,
            Set<RenderType> renderTypes,
            ResourceLocation texture,
            PaintSurface[] surfaces,
            int color,
            int light,
            float offset,
            float edgeOverlap,
            double cameraX,
            double cameraY,
            double cameraZ
    ) {
        RenderType renderType = RenderType.entityCutoutNoCull(texture);
        renderTypes.add(renderType);
        VertexConsumer consumer = ClientPaintRenderCache.buffer(buffers, renderType);

        for (PaintSurface surface : surfaces) {
            renderSurface(matrix, consumer, surface, color, light, offset, cameraX, cameraY, cameraZ, 0f, 0f, 1f, 1f, edgeOverlap);
        }

        return surfaces.length != 0;
    }

    /**
     * Draws every surface with one candle mask, chosen by lit, and returns true when any surface
     * was given. Faces pointing up sample the right half of the mask (u 0.5 to 1), and all other
     * faces sample the left half (u 0 to 0.5), both across the full v range. The translucent flag
     * picks the cached translucent type over entityCutoutNoCull.
     */
    private static boolean renderCandle(
            Matrix4f matrix,
            MultiBufferSource.BufferSource buffers,
            Set<RenderType> renderTypes,
            PaintSurface[] surfaces,
            int color,
            int light,
            float offset,
            float edgeOverlap,
            boolean lit,
            boolean translucent,
            double cameraX,
            double cameraY,
            double cameraZ
    ) {
        ResourceLocation texture = lit ? CANDLE_DYE_LIT : CANDLE_DYE;
        RenderType renderType = translucent ? sackRenderType(texture) : RenderType.entityCutoutNoCull(texture);
        VertexConsumer consumer = ClientPaintRenderCache.buffer(buffers, renderType);
        renderTypes.add(renderType);
        // Lit candles get block light of at least 8 with sky light unchanged: packed light with
        // block 3 and sky 12 becomes block 8 and sky 12, while block 14 stays 14.
        int renderLight = lit ? LightTexture.pack(Math.max(8, LightTexture.block(light)), LightTexture.sky(light)) : light;

        for (PaintSurface surface : surfaces) {
            boolean top = surface.face() == Direction.UP;
            renderSurface(
                    matrix,
                    consumer,
                    surface,
                    color,
                    renderLight,
                    offset,
                    cameraX,
                    cameraY,
                    cameraZ,
                    top ? 0.5f : 0f,
                    0f,
                    top ? 1f : 0.5f,
                    1f,
                    edgeOverlap);
        }

        return surfaces.length != 0;
    }

    /**
     * Like the candle path without the half split: one cached translucent type for the given
     * texture, the full 0..1 UV rectangle on every surface, and true when the surface array is
     * non-empty.
     */
    private static boolean renderBiasedUniform(
            Matrix4f matrix,
            MultiBufferSource.BufferSource buffers,
            Set<RenderType> renderTypes,
            ResourceLocation texture,
            PaintSurface[] surfaces,
            int color,
            int light,
            float offset,
            float edgeOverlap,
            double cameraX,
            double cameraY,
            double cameraZ
    ) {
        RenderType renderType = sackRenderType(texture);
        renderTypes.add(renderType);
        VertexConsumer consumer = ClientPaintRenderCache.buffer(buffers, renderType);

        for (PaintSurface surface : surfaces) {
            renderSurface(matrix, consumer, surface, color, light, offset, cameraX, cameraY, cameraZ, 0f, 0f, 1f, 1f, edgeOverlap);
        }

        return surfaces.length != 0;
    }

    /**
     * Chooses a sack mask region, in pixels of a 16-pixel texture, from the height of the surface
     * box and its face. Boxes ending at or below y 0.75 are the body. Above that, open sacks use
     * the open mask for the top and side strips. Closed sacks use the closed mask for parts
     * starting at y 0.8125 or higher, and a thin front band for the part in between. Other faces
     * get null and are skipped.
     */
    private static Layer sackLayer(PaintSurface surface, boolean open) {
        AABB bounds = surface.bounds();
        Direction face = surface.face();

        // The small epsilon tolerates floating error, so a box whose maxY is 0.7500005 still
        // counts as body.
        if (bounds.maxY <= 0.750001) {
            if (face == Direction.DOWN) {
                return layer(SACK_BOTTOM, 2, 2, 14, 14);
            }
            if (face == Direction.UP) {
                return layer(SACK_TOP, 2, 2, 14, 14);
            }
            // Every horizontal body face shares the front mask, columns 2 to 14 and rows 4 to 16.
            return layer(SACK_FRONT, 2, 4, 14, 16);
        }

        if (open) {
            if (face == Direction.UP) {
                return layer(SACK_OPEN, 3, 3, 13, 13);
            }
            if (face.getAxis().isHorizontal()) {
                // Sides of an open sack use only rows 13 to 15 of the open mask; downward faces
                // above the body return null.
                return layer(SACK_OPEN, 3, 13, 13, 15);
            }
            return null;
        }

        // 0.812499 is 13/16 less a small tolerance, so a box starting 13 pixels up counts as the
        // top part.
        if (bounds.minY >= 0.812499) {
            if (face == Direction.UP) {
                return layer(SACK_CLOSED, 0, 0, 6, 6);
            }
            if (face == Direction.DOWN) {
                return layer(SACK_CLOSED, 6, 0, 12, 6);
            }
            return layer(SACK_FRONT, 5, 0, 11, 3);
        }

        if (face.getAxis().isHorizontal()) {
            // Remaining horizontal faces, between the body and the top part, get a one-pixel band:
            // columns 6 to 10, row 3 to 4 of the front mask. Vertical faces there return null.
            return layer(SACK_FRONT, 6, 3, 10, 4);
        }
        return null;
    }

    /**
     * Selects the mask region from the block path's suffix and the surface face; any suffix not
     * listed gives null, so the surface is skipped. Order matters: _tall_stool is tested before
     * _stool because every tall-stool path also ends with _stool.
     */
    private static Layer anotherFurnitureLayer(BlockState state, PaintSurface surface) {
        String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        Direction face = surface.face();

        if (path.endsWith("_tall_stool")) {
            // Tall-stool sides reuse the top mask with v running from 16 down to 12 pixels, so
            // that four-row strip is sampled upside down.
            return face == Direction.UP
                    ? layer(AF_TALL_STOOL_TOP, 0, 0, 12, 12)
                    : face.getAxis().isHorizontal() ? layer(AF_TALL_STOOL_TOP, 0, 16, 12, 12) : null;
        }

        if (path.endsWith("_stool")) {
            if (face == Direction.UP) {
                return layer(AF_STOOL_TOP, 0, 0, 16, 16);
            }
            if (!face.getAxis().isHorizontal()) {
                return null;
            }
            // The low property only moves one v edge. Side strips sample rows 5 down to 1 when low
            // and rows 5 down to 0 otherwise, both reversed vertically.
            return booleanValue(state, "low") ? layer(AF_STOOL_SIDE, 0, 5, 16, 1) : layer(AF_STOOL_SIDE, 0, 5, 16, 0);
        }

        if (path.endsWith("_sofa")) {
            return sofaLayer(state, surface);
        }

        if (path.endsWith("_curtain")) {
            return curtainLayer(state, surface);
        }

        if (path.endsWith("_lamp")) {
            AABB bounds = surface.bounds();
            // A lamp part counts as large when its box is wider than half a block in x or z. Only
            // large parts paint their top. Sides take columns 0 to 10 when large and 10 to 16
            // otherwise.
            boolean large = Math.max(bounds.maxX - bounds.minX, bounds.maxZ - bounds.minZ) > 0.5;
            if (face == Direction.UP) {
                return large ? layer(AF_LAMP_TOP, 0, 0, 10, 10) : null;
            }
            if (!face.getAxis().isHorizontal()) {
                return null;
            }
            return large ? layer(AF_LAMP_SIDE, 0, 8, 10, 0) : layer(AF_LAMP_SIDE, 10, 8, 16, 0);
        }

        return null;
    }

    /**
     * Classifies a sofa surface in the sofa's own frame by unrotating its face with sofaYaw; the
     * seat front mask is applied to local NORTH. Boxes ending at or below y 0.4375 (7 pixels) are
     * seat parts. Higher parts go to the inner or outer corner methods by type prefix. Straight
     * types use the back cushion when the box starts below y 0.75 and the back strip otherwise.
     */
    private static Layer sofaLayer(BlockState state, PaintSurface surface) {
        String type = stringValue(state, "type", "single");
        int yaw = sofaYaw(state, type);
        Direction local = unrotateHorizontal(surface.face(), yaw);
        AABB bounds = surface.bounds();

        if (bounds.maxY <= 0.437501) {
            return sofaSeatLayer(type, local);
        }

        if (type.startsWith("inner_")) {
            return sofaInnerLayer(surface, local, yaw);
        }

        if (type.startsWith("outer_")) {
            return sofaOuterLayer(local);
        }

        if (bounds.minY < 0.749999) {
            return sofaBackCushionLayer(type, local);
        }

        return sofaBackStripLayer(type, local);
    }

    /**
     * Maps each seat face per sofa type. Where u0 exceeds u1 or v0 exceeds v1, the layer mirrors
     * the mask on that axis; for example, left's top runs u from 16 to 0. Left paints its local
     * WEST side, right its EAST side, and middle both. The final fallback, for single and any
     * unlisted type, paints only the top and front.
     */
    private static Layer sofaSeatLayer(String type, Direction local) {
        if ("left".equals(type)) {
            if (local == Direction.UP) {
                return layer(sofaTexture("white_seat_edge"), 16, 16, 0, 0);
            }
            if (local == Direction.NORTH) {
                return layer(furnitureMask("sofa_seat_front_connected"), 0, 8, 16, 4);
            }
            return local == Direction.WEST ? layer(sofaTexture("white_seat_side"), 16, 8, 0, 4) : null;
        }

        if ("right".equals(type)) {
            if (local == Direction.UP) {
                return layer(sofaTexture("white_seat_edge"), 0, 16, 16, 0);
            }
            if (local == Direction.NORTH) {
                return layer(furnitureMask("sofa_seat_front_connected"), 16, 8, 0, 4);
            }
            return local == Direction.EAST ? layer(sofaTexture("white_seat_side"), 0, 8, 16, 4) : null;
        }

        if ("middle".equals(type)) {
            if (local == Direction.UP) {
                return layer(sofaTexture("white_seat_middle"), 0, 16, 16, 0);
            }
            if (local == Direction.NORTH) {
                return layer(sofaTexture("white_seat_front"), 0, 16, 16, 12);
            }
            if (local == Direction.EAST) {
                return layer(sofaTexture("white_seat_side"), 0, 8, 16, 4);
            }
            return local == Direction.WEST ? layer(sofaTexture("white_seat_side"), 16, 8, 0, 4) : null;
        }

        if (type.startsWith("inner_")) {
            if (local == Direction.UP) {
                return layer(sofaTexture("white_seat_inner"), 16, 16, 0, 0);
            }
            if (local == Direction.NORTH) {
                return layer(sofaTexture("white_seat_front"), 0, 12, 16, 8);
            }
            return local == Direction.WEST ? layer(sofaTexture("white_seat_front"), 16, 12, 0, 8) : null;
        }

        if (type.startsWith("outer_")) {
            if (local == Direction.UP) {
                return layer(sofaTexture("white_seat_corner"), 16, 16, 0, 0);
            }
            if (local == Direction.NORTH || local == Direction.WEST) {
                return layer(sofaTexture("white_seat_front"), 0, 16, 16, 12);
            }
            if (local == Direction.EAST) {
                return layer(sofaTexture("white_seat_side"), 0, 4, 16, 0);
            }
            return local == Direction.SOUTH ? layer(sofaTexture("white_seat_side"), 16, 4, 0, 0) : null;
        }

        if (local == Direction.UP) {
            return layer(sofaTexture("white_seat_single"), 0, 16, 16, 0);
        }
        return local == Direction.NORTH ? layer(sofaTexture("white_seat_front"), 0, 4, 16, 0) : null;
    }

    /**
     * Columns shrink to 2..14 pixels unless a side connects: left and middle start at 0, and right
     * and middle end at 16, so middle spans 0..16 and single 2..14. Left and right get their own
     * rectangles on the front and top, mirrored on top. The sides use a 90-degree rotated strip
     * with v reversed between east and west, and south and down faces give null.
     */
    private static Layer sofaBackCushionLayer(String type, Direction local) {
        int back1Left = ("left".equals(type) || "middle".equals(type)) ? 0 : 2;
        int back1Right = ("right".equals(type) || "middle".equals(type)) ? 16 : 14;
        ResourceLocation texture = sofaTexture("white_seat_back_1");

        if (local == Direction.NORTH) {
            if ("left".equals(type)) {
                return layer(texture, 2, 3, 16, 12);
            }
            if ("right".equals(type)) {
                return layer(texture, 0, 3, 14, 12);
            }
            return layer(texture, back1Left, 3, back1Right, 12);
        }

        if (local == Direction.EAST) {
            return layer(texture, 0, 16, 9, 13, 90);
        }
        if (local == Direction.WEST) {
            return layer(texture, 0, 13, 9, 16, 90);
        }
        if (local == Direction.UP) {
            if ("left".equals(type)) {
                return layer(texture, 16, 0, 2, 3);
            }
            if ("right".equals(type)) {
                return layer(texture, 14, 0, 0, 3);
            }
            return layer(texture, back1Left, 0, back1Right, 3);
        }
        return null;
    }

    /**
     * Uses the same connection rule as the cushion, giving columns 0..14 for left, 2..16 for
     * right, 0..16 for middle and 2..14 for single of the back mask. Both side faces share a 1 by
     * 4 pixel patch; the back face takes rows 1..5 and the top row 0..1. Front and downward faces
     * give null.
     */
    private static Layer sofaBackStripLayer(String type, Direction local) {
        int backLeft = ("left".equals(type) || "middle".equals(type)) ? 0 : 2;
        int backRight = ("right".equals(type) || "middle".equals(type)) ? 16 : 14;
        ResourceLocation texture = sofaTexture("white_back");

        if (local == Direction.EAST || local == Direction.WEST) {
            return layer(texture, 0, 5, 1, 9);
        }
        if (local == Direction.SOUTH) {
            return layer(texture, backLeft, 1, backRight, 5);
        }
        if (local == Direction.UP) {
            return layer(texture, backLeft, 0, backRight, 1);
        }
        return null;
    }

    /**
     * Outer corner backs take the front and west faces from back_1 and the east and south faces
     * from back_2, each a 4-pixel-wide column, with north and south mirrored in u. The top samples
     * a 4 by 4 block of the back mask reversed on both axes.
     */
    private static Layer sofaOuterLayer(Direction local) {
        if (local == Direction.NORTH) {
            return layer(sofaTexture("white_seat_back_1"), 4, 3, 0, 12);
        }
        if (local == Direction.WEST) {
            return layer(sofaTexture("white_seat_back_1"), 0, 3, 4, 12);
        }
        if (local == Direction.EAST) {
            return layer(sofaTexture("white_seat_back_2"), 0, 0, 4, 9);
        }
        if (local == Direction.SOUTH) {
            return layer(sofaTexture("white_seat_back_2"), 4, 0, 0, 9);
        }
        return local == Direction.UP ? layer(sofaTexture("white_back"), 16, 13, 12, 9) : null;
    }

    /**
     * Splits an inner-corner surface by height and by where its centre lies in the sofa frame.
     * back is true when the box starts at y 0.75 or higher, and a local z centre above 0.7 marks
     * the part near the local south edge. Each of the four cases maps front, side and top faces to
     * a region of the white_back or white_seat_back_2 masks, some rotated 90 degrees; other faces
     * give null.
     */
    private static Layer sofaInnerLayer(PaintSurface surface, Direction local, int yaw) {
        // localCenter undoes the same yaw as the face, so the 0.7 threshold is tested in the
        // sofa's unrotated frame.
        Vec3 center = localCenter(surface.bounds(), yaw);
        boolean back = surface.bounds().minY >= 0.749999;
        ResourceLocation white = sofaTexture("white_back");
        ResourceLocation openBack = sofaTexture("white_seat_back_2");

        if (!back && center.z > 0.7) {
            if (local == Direction.NORTH) {
                return layer(openBack, 1, 0, 16, 9);
            }
            if (local == Direction.WEST) {
                return layer(white, 0, 12, 9, 9, 90);
            }
            return local == Direction.UP ? layer(white, 16, 9, 1, 6) : null;
        }

        if (!back) {
            if (local == Direction.NORTH) {
                return layer(white, 0, 9, 9, 12, 90);
            }
            if (local == Direction.WEST) {
                return layer(openBack, 16, 0, 4, 9);
            }
            return local == Direction.UP ? layer(white, 16, 6, 4, 9, 90) : null;
        }

        if (center.z > 0.7) {
            if (local == Direction.EAST) {
                return layer(openBack, 16, 10, 15, 14);
            }
            if (local == Direction.SOUTH) {
                return layer(openBack, 0, 10, 16, 14);
            }
            if (local == Direction.WEST) {
                return layer(openBack, 0, 10, 1, 14);
            }
            return local == Direction.UP ? layer(openBack, 0, 9, 16, 10) : null;
        }

        if (local == Direction.NORTH) {
            return layer(openBack, 0, 10, 1, 14);
        }
        if (local == Direction.EAST) {
            return layer(openBack, 15, 10, 0, 14);
        }
        return local == Direction.UP ? layer(openBack, 0, 10, 15, 9, 90) : null;
    }

    /**
     * Picks one of five curtain textures from the vertical half, the open state and the horizontal
     * position. Only an open upper part in single or middle position uses white_middle, sampled
     * over its top 6 pixel rows instead of 16. The mask is mirrored in u on local NORTH when
     * closed or when horizontal is right, and on local SOUTH otherwise.
     */
    private static Layer curtainLayer(BlockState state, PaintSurface surface) {
        boolean bottom = "down".equalsIgnoreCase(stringValue(state, "vertical", "up"));
        boolean open = booleanValue(state, "open");
        String horizontal = stringValue(state, "horizontal", "single");
        boolean middle = "single".equals(horizontal) || "middle".equals(horizontal);
        String textureName;
        int height = 16;

        if (bottom) {
            textureName = open ? "white_open_bottom" : "white_closed_bottom";
        } else if (open && middle) {
            textureName = "white_middle";
            height = 6;
        } else {
            textureName = open ? "white_open_top" : "white_closed_top";
        }

        int yaw = (int) facingYaw(state);
        Direction local = unrotateHorizontal(surface.face(), yaw);
        boolean mirrored;
        if (!open) {
            mirrored = local == Direction.NORTH;
        } else if ("right".equals(horizontal)) {
            mirrored = local == Direction.NORTH;
        } else {
            mirrored = local == Direction.SOUTH;
        }
        // Curtain textures come from the block/curtain2 folder of the curtain's own namespace
        // rather than from this mod's mask folder.
        ResourceLocation texture = texture("another_furniture", "block/curtain2/" + textureName);
        return mirrored ? layer(texture, 16, 0, 0, height) : layer(texture, 0, 0, 16, height);
    }

    /**
     * Drops the first six characters, the length of white_, and prefixes sofa_, so white_seat_edge
     * becomes the mask sofa_seat_edge. Every caller passes a name starting with white_.
     */
    private static ResourceLocation sofaTexture(String texturePath) {
        return furnitureMask("sofa_" + texturePath.substring("white_".length()));
    }

    /**
     * Resolves to fenvedor:textures/block/compat/another_furniture/<name>.png through texture().
     */
    private static ResourceLocation furnitureMask(String name) {
        return texture("fenvedor", "block/compat/another_furniture/" + name);
    }

    /**
     * Types ending in _right are turned one quarter further, since the corner methods choose faces
     * by prefix only. Example: facing west is 270, plus 90 gives 360, which reduces to 0.
     */
    private static int sofaYaw(BlockState state, String type) {
        int yaw = (int) facingYaw(state);
        if (type.endsWith("_right")) {
            yaw = (yaw + 90) % 360;
        }
        return yaw;
    }

    /**
     * Finds a property named facing whose value is a Direction and converts it to degrees: east
     * 90, south 180, west 270. States without such a property, or facing north, up or down, give
     * 0.
     */
    private static double facingYaw(BlockState state) {
        Direction facing = state.getProperties().stream()
                .filter(property -> property.getName().equals("facing"))
                .map(property -> state.getValue(property))
                .filter(Direction.class::isInstance)
                .map(Direction.class::cast)
                .findFirst()
                .orElse(Direction.NORTH);

        return switch (facing) {
            case EAST -> 90d;
            case SOUTH -> 180d;
            case WEST -> 270d;
            default -> 0d;
        };
    }

    /**
     * Turns a world face back into the block's local frame, one step per 90 degrees of yaw: east
     * to north, south to east, west to south, north to west. Vertical faces return unchanged,
     * floorMod maps -90 to 270, and leftover degrees below 90 are dropped. Example: yaw 180 maps
     * world SOUTH to EAST and then to NORTH.
     */
    private static Direction unrotateHorizontal(Direction world, int yawDegrees) {
        if (!world.getAxis().isHorizontal()) {
            return world;
        }

        Direction local = world;
        int quarterTurns = Math.floorMod(yawDegrees, 360) / 90;
        for (int i = 0; i < quarterTurns; i++) {
            local = switch (local) {
                case EAST -> Direction.NORTH;
                case SOUTH -> Direction.EAST;
                case WEST -> Direction.SOUTH;
                default -> Direction.WEST;
            };
        }
        return local;
    }

    /**
     * Rotates the box centre by minus yaw about the block centre (0.5, 0.5) in the xz plane and
     * keeps y as the box's mid-height. Example with yaw 90: a centre at x 0.9, z 0.5 has cx 0.4,
     * cz 0, sin -1 and cos 0, giving local x 0.5 and z 0.1. This matches unrotateHorizontal
     * sending world EAST to local NORTH.
     */
    private static Vec3 localCenter(AABB bounds, int yawDegrees) {
        double yaw = Math.toRadians(-yawDegrees);
        double cx = ((bounds.minX + bounds.maxX) * 0.5d) - 0.5d;
        double cz = ((bounds.minZ + bounds.maxZ) * 0.5d) - 0.5d;
        double sin = Math.sin(yaw);
        double cos = Math.cos(yaw);
        return new Vec3(
                0.5d + cx * cos - cz * sin,
                (bounds.minY + bounds.maxY) * 0.5d,
                0.5d + cx * sin + cz * cos);
    }

    /**
     * Overload for an unrotated texture rectangle.
     */
    private static void renderSurface(
            Matrix4f matrix,
            VertexConsumer consumer,
            PaintSurface surface,
            int color,
            int light,
            float offset,
            double cameraX,
            double cameraY,
            double cameraZ,
            float u0,
            float v0,
            float u1,
            float v1,
            float edgeOverlap
    ) {
        renderSurface(matrix, consumer, surface, color, light, offset, cameraX, cameraY, cameraZ, u0, v0, u1, v1, edgeOverlap, 0);
    }

    /**
     * Emits one quad for the surface. Corner i pairs surface coordinates in the order (min,min),
     * (max,min), (max,max), (min,max) with the same corner of the texture rectangle, after any
     * rotation.
     */
    private static void renderSurface(
            Matrix4f matrix,
            VertexConsumer consumer,
            PaintSurface surface,
            int color,
            int light,
            float offset,
            double cameraX,
            double cameraY,
            double cameraZ,
            float u0,
            float v0,
            float u1,
            float v1,
            float edgeOverlap,
            int textureRotation
    ) {
        float minU = (float) surface.minU();
        float minV = (float) surface.minV();
        float maxU = (float) surface.maxU();
        float maxV = (float) surface.maxV();
        float[] surfaceUs = {minU, maxU, maxU, minU};
        float[] surfaceVs = {minV, minV, maxV, maxV};
        float[] textureUs = {u0, u1, u1, u0};
        float[] textureVs = {v0, v0, v1, v1};
        // Shift the texture corners one vertex per quarter turn.
        int quarterTurns = Math.floorMod(textureRotation, 360) / 90;
        // After one turn, vertex 0 takes corner 3's (u0, v1) and vertex 1 takes (u0, v0), so the
        // mask turns on the quad while the positions stay put. Rotations that are not multiples of
        // 90 round down to whole turns.
        for (int i = 0; i < quarterTurns; i++) {
            float tu = textureUs[3];
            float tv = textureVs[3];
            for (int j = 3; j > 0; j--) {
                textureUs[j] = textureUs[j - 1];
                textureVs[j] = textureVs[j - 1];
            }
            textureUs[0] = tu;
            textureVs[0] = tv;
        }
        // UP, NORTH and EAST faces are emitted as 0, 3, 2, 1, reversing the winding relative to
        // the other three faces; the pairing of positions with texture corners is unchanged.
        int[] order = usesFlippedWinding(surface.face()) ? new int[]{0, 3, 2, 1} : new int[]{0, 1, 2, 3};

        for (int index : order) {
            emit(matrix, consumer, surface, surfaceUs[index], surfaceVs[index], textureUs[index], textureVs[index], color, light, offset, edgeOverlap, cameraX, cameraY, cameraZ);
        }
    }

    /**
     * Writes one vertex in the NEW_ENTITY layout. The normal is the surface's own when present,
     * otherwise the unit step of its face. That vector both lifts the vertex by offset and becomes
     * the vertex normal. The camera coordinates are added to the expanded position before the
     * matrix transform.
     */
    private static void emit(
            Matrix4f matrix,
            VertexConsumer consumer,
            PaintSurface surface,
            float surfaceU,
            float surfaceV,
            float textureU,
            float textureV,
            int color,
            int light,
            float offset,
            float edgeOverlap,
            double cameraX,
            double cameraY,
            double cameraZ
    ) {
        Vec3 expandedNormal = surface.normal();
        if (expandedNormal == null) {
            Direction normal = surface.face();
            expandedNormal = new Vec3(normal.getStepX(), normal.getStepY(), normal.getStepZ());
        }
        Vec3 pos = expandedPosition(surface, surfaceU, surfaceV, expandedNormal, offset, edgeOverlap)
                .add(cameraX, cameraY, cameraZ);

        consumer.addVertex(matrix, (float) pos.x, (float) pos.y, (float) pos.z)
                .setColor(color)
                .setUv(textureU, textureV)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal((float) expandedNormal.x, (float) expandedNormal.y, (float) expandedNormal.z);
    }

    /**
     * Without all four corner points, falls back to surface.localPosition with the offset and no
     * edge overlap. Otherwise it maps the surface coordinates to 0..1 fractions and moves each
     * fraction away from the centre by edgeOverlap divided by the average length of that side. It
     * then bilinearly interpolates the corners and lifts the result along the normal.
     */
    private static Vec3 expandedPosition(
            PaintSurface surface,
            float surfaceU,
            float surfaceV,
            Vec3 expandedNormal,
            float offset,
            float edgeOverlap
    ) {
        if (surface.p00() == null || surface.p10() == null || surface.p11() == null || surface.p01() == null) {
            return surface.localPosition(surfaceU, surfaceV, offset);
        }

        double u = normalize(surfaceU, surface.minU(), surface.maxU());
        double v = normalize(surfaceV, surface.minV(), surface.maxV());
        double uLength = 0.5d * (surface.p10().distanceTo(surface.p00()) + surface.p11().distanceTo(surface.p01()));
        double vLength = 0.5d * (surface.p01().distanceTo(surface.p00()) + surface.p11().distanceTo(surface.p10()));

        // Example: a u side 0.5 blocks long with overlap 0.0008 shifts u by 0.0016, so a corner at
        // u 0 lands at -0.0016, 0.0008 blocks beyond the edge. A fraction of exactly 0.5 moves
        // toward the minimum side. Sides shorter than 1e-8 are not widened, which avoids dividing
        // by a near-zero length.
        if (uLength > 1.0E-8d) {
            u += (u <= 0.5d ? -edgeOverlap : edgeOverlap) / uLength;
        }
        if (vLength > 1.0E-8d) {
            v += (v <= 0.5d ? -edgeOverlap : edgeOverlap) / vLength;
        }

        // Interpolates along u on the p00-p10 and p01-p11 edges, then along v between those two
        // points, so quads that are not rectangles are followed exactly.
        return lerp(lerp(surface.p00(), surface.p10(), u), lerp(surface.p01(), surface.p11(), u), v)
                .add(expandedNormal.scale(offset));
    }

    private static Vec3 lerp(Vec3 a, Vec3 b, double t) {
        return a.add(b.subtract(a).scale(t));
    }

    /**
     * Returns the position of value within min..max as a fraction. A span under 1e-8 yields 0.5
     * instead of dividing by zero.
     */
    private static double normalize(double value, double min, double max) {
        double span = max - min;
        return Math.abs(span) < 1.0E-8d ? 0.5d : (value - min) / span;
    }

    /**
     * Multiplies only the top byte, read unsigned with >>>, then rounds and clamps to 0..255; the
     * RGB bits pass through unchanged.
     */
    private static int scaleAlpha(int color, float factor) {
        int alpha = Math.max(0, Math.min(255, Math.round((color >>> 24) * factor)));
        return (alpha << 24) | (color & 0x00ffffff);
    }

    private static boolean usesFlippedWinding(Direction face) {
        return face == Direction.UP || face == Direction.NORTH || face == Direction.EAST;
    }

    /**
     * Looks up a property by name; a missing property, or one whose value is not Boolean.TRUE,
     * yields false.
     */
    private static boolean booleanValue(BlockState state, String name) {
        return state.getProperties().stream()
                .filter(property -> property.getName().equals(name))
                .findFirst()
                .map(property -> Boolean.TRUE.equals(state.getValue(property)))
                .orElse(false);
    }

    /**
     * Returns String.valueOf of the named property's value, or fallback when the state has no
     * property of that name.
     */
    private static String stringValue(BlockState state, String name, String fallback) {
        return state.getProperties().stream()
                .filter(property -> property.getName().equals(name))
                .findFirst()
                .map(property -> String.valueOf(state.getValue(property)))
                .orElse(fallback);
    }

    /**
     * Matches any path in the namespace checked here that starts with bunting_, which also covers
     * every bunting_wall_ path.
     */
    private static boolean isSupplementariesBunting(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (!"supplementaries".equals(id.getNamespace())) {
            return false;
        }
        String path = id.getPath();
        return path.startsWith("bunting_") || path.startsWith("bunting_wall_");
    }

    /**
     * The accepted suffixes are exactly those anotherFurnitureLayer handles, so a matched state
     * always reaches a layer lookup, which may still return null per face.
     */
    private static boolean isAnotherFurnitureDecor(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (!"another_furniture".equals(id.getNamespace())) {
            return false;
        }
        String path = id.getPath();
        return path.endsWith("_stool") || path.endsWith("_tall_stool") || path.endsWith("_sofa") || path.endsWith("_curtain") || path.endsWith("_lamp");
    }

    /**
     * Overload for an unrotated layer.
     */
    private static Layer layer(ResourceLocation texture, int u0, int v0, int u1, int v1) {
        return layer(texture, u0, v0, u1, v1, 0);
    }

    /**
     * Converts 16-pixel texture coordinates to fractions, so 2 and 14 become 0.125 and 0.875.
     * Passing the larger value first keeps it as u0 or v0 and mirrors the mask on that axis.
     */
    private static Layer layer(ResourceLocation texture, int u0, int v0, int u1, int v1, int textureRotation) {
        return new Layer(texture, u0 / 16f, v0 / 16f, u1 / 16f, v1 / 16f, textureRotation);
    }

    /**
     * Builds the namespace:textures/<path>.png location used by texture state shards and render
     * type factories.
     */
    private static ResourceLocation texture(String namespace, String path) {
        return ResourceLocation.fromNamespaceAndPath(namespace, "textures/" + path + ".png");
    }

    /**
     * Holds a mask texture, a UV rectangle as 0..1 fractions that may be reversed to mirror, and a
     * rotation in degrees that renderSurface turns into quarter turns of the texture corners.
     */
    private record Layer(ResourceLocation texture, float u0, float v0, float u1, float v1, int rotation) {
    }
}
