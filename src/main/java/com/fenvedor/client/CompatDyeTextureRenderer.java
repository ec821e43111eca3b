/*
 * Draws dye overlay quads for blocks recognised by registry namespace and path, writing them into
 * buffers taken from ClientPaintRenderCache. render sends Create sails, Create seats, simulated
 * symmetric sails and flat awnings to their own paths, each of which builds fixed geometry. Every
 * other block draws each passed PaintSurface that compatDyeTexture maps to a texture. Each path
 * builds PaintSurface quads, either plane-based or with explicit corners turned about the block
 * centre by facing, axis or yaw. It then picks a RenderType, adds that type to the caller's
 * visited set, and emits four vertices per quad through renderSurface or renderTexturedSurface,
 * passing offset to PaintSurface.localPosition for every vertex. Shared state is the seat
 * render-type cache and the white-layer flag on AwningOverlayTextures, which the flat awning path
 * sets around its second pass and then resets.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.fenvedor.CopycatPaintSurfaceHelper;
import com.fenvedor.FacePaint;
import com.fenvedor.PaintSurface;
import com.fenvedor.FenveDorAwningCompat;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Holds no instance state: every member is static, the constructor is private, and the only
 * mutable field is the seat render-type cache.
 */
final class CompatDyeTextureRenderer {
    private static final ResourceLocation BUNTING_DYE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fenvedor", "textures/block/compat/bunting_dye.png");
    private static final ResourceLocation SAIL_DYE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fenvedor", "textures/block/compat/sail_dye.png");
    private static final ResourceLocation SEAT_DYE_TOP_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fenvedor", "textures/block/compat/seat_top_dye.png");
    private static final ResourceLocation SEAT_DYE_SIDE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fenvedor", "textures/block/compat/seat_side_dye.png");
    private static final ResourceLocation ENVELOPE_DYE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fenvedor", "textures/block/compat/envelope_dye.png");
    private static final ResourceLocation AWNING_DYE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fenvedor", "textures/block/compat/awning_dye.png");
    private static final ResourceLocation AWNING_DYE_SIDE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fenvedor", "textures/block/compat/awning_dye_side.png");
    /**
     * Alpha byte that withAlpha writes over the caller's colour for Create sail quads; 190 of 255
     * is roughly three quarters opaque.
     */
    private static final int CREATE_SAIL_DYE_ALPHA = 190;
    /**
     * Alpha for seat quads, applied in renderCreateSeat; 150 of 255 lets more of the seat show
     * through than the sail values do.
     */
    private static final int CREATE_SEAT_DYE_ALPHA = 150;
    /**
     * Alpha for simulated symmetric sails, 230 of 255, the most opaque of the three.
     */
    private static final int SIMULATED_SYMMETRIC_SAIL_DYE_ALPHA = 230;
    /**
     * Ceiling for small seat offsets: renderCreateSeat shrinks any offset of magnitude up to
     * 0.0021 to at most this value, keeping its sign.
     */
    private static final float CREATE_SEAT_CLOSE_OFFSET = 0.00035F;
    /**
     * One RenderType per seat texture, filled lazily by createSeatRenderType; because
     * RenderType.create builds a new object on each call, the cache keeps one stable instance per
     * texture for the visited set and buffer lookups.
     */
    private static final Map<ResourceLocation, RenderType> CREATE_SEAT_RENDER_TYPES = new HashMap<>();

    private CompatDyeTextureRenderer() {
    }

    /**
     * Pass-through to ClientPaintRenderCache.solidFullTint, with no change to the argument or the
     * result.
     */
    static Integer solidFullTint(FacePaint paint) {
        return ClientPaintRenderCache.solidFullTint(paint);
    }

    /**
     * Returns true when at least one quad was written. The four special block kinds return from
     * their own branch and ignore surfaces. Every other block draws only the surfaces that
     * compatDyeTexture maps to a texture, so an empty array or all-null textures returns false.
     * Each RenderType written to is added to visited.
     */
    static boolean render(
            Matrix4f pose,
            MultiBufferSource.BufferSource buffers,
            Set<RenderType> visited,
            BlockState state,
            PaintSurface[] surfaces,
            int color,
            int overlayLight,
            float offset,
            double cameraX,
            double cameraY,
            double cameraZ) {
        if (isCreateSail(state)) {
            return renderCreateSail(pose, buffers, visited, state, color, overlayLight, offset, cameraX, cameraY, cameraZ);
        }
        if (isCreateSeat(state)) {
            return renderCreateSeat(pose, buffers, visited, color, overlayLight, offset, cameraX, cameraY, cameraZ, null);
        }
        if (isSimulatedSymmetricSail(state)) {
            return renderSimulatedSymmetricSail(pose, buffers, visited, state, color, overlayLight, offset, cameraX, cameraY, cameraZ);
        }
        // Only flat awnings take the dedicated path; a slanted one falls through to the
        // per-surface loop, where compatDyeTexture picks the awning textures. A state with no
        // slanted property counts as flat.
        if (isSupplementariesAwning(state)
                && !booleanValue(state, "slanted", false)) {
            return renderFlatSupplementariesAwning(pose, buffers, visited, state, color, overlayLight, offset, cameraX, cameraY, cameraZ);
        }
        boolean rendered = false;
        // Computed once per block, not per surface, because it depends only on the block's
        // registry key.
        boolean renderBothOffsets = shouldRenderBothOffsets(state);
        for (PaintSurface surface : surfaces) {
            ResourceLocation texture = compatDyeTexture(state, surface);
            // A null texture means this surface gets no overlay, for example an awning's DOWN
            // face.
            if (texture == null) {
                continue;
            }
            RenderType renderType = compatDyeRenderType(state, texture);
            visited.add(renderType);
            VertexConsumer consumer = ClientPaintRenderCache.buffer(buffers, renderType);
            renderSurface(pose, consumer, surface, color, overlayLight, offset, cameraX, cameraY, cameraZ);
            // For blocks that shouldRenderBothOffsets accepts, the same quad is written again with
            // the offset negated; both passes share one consumer because they share one texture.
            if (renderBothOffsets) {
                renderSurface(pose, consumer, surface, color, overlayLight, -offset, cameraX, cameraY, cameraZ);
            }
            rendered = true;
        }
        return rendered;
    }

    /**
     * Seat path for callers that know which edges are mitered. A true flag draws that side and
     * stretches the top and side quads past that edge by the clamped offset. A false flag leaves
     * that side undrawn and ends the top at the block edge. render itself passes null instead,
     * which draws all four sides unstretched.
     */
    static boolean renderAssembledCreateSeat(
            Matrix4f pose,
            MultiBufferSource.BufferSource buffers,
            Set<RenderType> visited,
            int color,
            int overlayLight,
            float offset,
            double cameraX,
            double cameraY,
            double cameraZ,
            boolean miteredNorth,
            boolean miteredSouth,
            boolean miteredWest,
            boolean miteredEast) {
        return renderCreateSeat(
                pose,
                buffers,
                visited,
                color,
                overlayLight,
                offset,
                cameraX,
                cameraY,
                cameraZ,
                new SeatEdgeVisibility(miteredNorth, miteredSouth, miteredWest, miteredEast));
    }

    /**
     * Covers the block kinds whose render branch ignores the surfaces argument; flat awnings also
     * have their own branch but are not included here.
     */
    static boolean isSpecialCompatDyeBlock(BlockState state) {
        return isCreateSail(state) || isCreateSeat(state) || isSimulatedSymmetricSail(state);
    }

    /**
     * Symmetric sails take paint only on the positive face of their axis: EAST for X, SOUTH for Z,
     * and UP for Y or a missing axis. Every other block, including ones this class does not
     * recognise, takes only UP.
     */
    static boolean acceptsPaintFace(BlockState state, Direction face) {
        if (isSimulatedSymmetricSail(state)) {
            return face == symmetricSailPaintFace(state);
        }
        return face == Direction.UP;
    }

    /**
     * Envelopes get a translucent type so their colour alpha blends. All other per-surface
     * overlays use cutout without culling, which discards transparent texels and shows from both
     * sides.
     */
    private static RenderType compatDyeRenderType(BlockState state, ResourceLocation texture) {
        if (isAeronauticsEnvelope(state)) {
            return RenderType.entityTranslucent(texture);
        }
        return RenderType.entityCutoutNoCull(texture);
    }

    /**
     * Draws two planes through the sail, one facing along facing and one against it, each covering
     * the whole texture. Their colour carries alpha 190. Always returns true.
     */
    private static boolean renderCreateSail(
            Matrix4f pose,
            MultiBufferSource.BufferSource buffers,
            Set<RenderType> visited,
            BlockState state,
            int color,
            int overlayLight,
            float offset,
            double cameraX,
            double cameraY,
            double cameraZ) {
        // A missing facing defaults to UP, which leaves the planes horizontal as createSailSurface
        // builds them.
        Direction facing = directionValue(state, "facing", Direction.UP);
        RenderType renderType = RenderType.entityTranslucent(SAIL_DYE_TEXTURE);
        visited.add(renderType);
        VertexConsumer consumer = ClientPaintRenderCache.buffer(buffers, renderType);
        // The caller's alpha is discarded rather than scaled: any input alpha becomes 190.
        int sailColor = withAlpha(color, CREATE_SAIL_DYE_ALPHA);
        renderTexturedSurface(pose, consumer, createSailSurface(facing, true), sailColor, overlayLight, offset, cameraX, cameraY, cameraZ, 0.0F, 0.0F, 1.0F, 1.0F);
        renderTexturedSurface(pose, consumer, createSailSurface(facing, false), sailColor, overlayLight, offset, cameraX, cameraY, cameraZ, 0.0F, 0.0F, 1.0F, 1.0F);
        return true;
    }

    /**
     * Draws the seat top with one texture and up to four cushion sides with another, all in the
     * seat colour at alpha 150. miteredEdges selects between plain geometry (null) and the
     * stretched assembled geometry. Always returns true.
     */
    private static boolean renderCreateSeat(
            Matrix4f pose,
            MultiBufferSource.BufferSource buffers,
            Set<RenderType> visited,
            int color,
            int overlayLight,
            float offset,
            double cameraX,
            double cameraY,
            double cameraZ,
            SeatEdgeVisibility miteredEdges) {
        // Small offsets shrink to CREATE_SEAT_CLOSE_OFFSET with their sign kept. For example,
        // -0.002 becomes -0.00035 and 0.0001 stays 0.0001, while 0.003 is above the 0.0021
        // threshold and passes through unchanged.
        if (Math.abs(offset) <= 0.0021F) {
            offset = Math.copySign(Math.min(Math.abs(offset), CREATE_SEAT_CLOSE_OFFSET), offset);
        }
        int seatColor = withAlpha(color, CREATE_SEAT_DYE_ALPHA);
        // The mitered geometry uses the magnitude, so a negative offset still stretches edges
        // outward; the signed value still goes to renderTexturedSurface.
        float seatOffsetMagnitude = Math.abs(offset);
        RenderType topRenderType = createSeatRenderType(SEAT_DYE_TOP_TEXTURE);
        visited.add(topRenderType);
        VertexConsumer topConsumer = ClientPaintRenderCache.buffer(buffers, topRenderType);
        // Without mitering data the top is the plain plane at y 0.5 from seatSurface; with it, the
        // top is the explicit-corner version that can reach past mitered edges.
        PaintSurface topSurface = miteredEdges == null
                ? seatSurface(Direction.UP) : seatMiteredTopSurface(seatOffsetMagnitude, miteredEdges);
        renderTexturedSurface(pose, topConsumer, topSurface, seatColor, overlayLight, offset, cameraX, cameraY, cameraZ, 0.0F, 0.0F, 1.0F, 1.0F);

        // The sides use a separate texture, and therefore a second render type and consumer.
        RenderType sideRenderType = createSeatRenderType(SEAT_DYE_SIDE_TEXTURE);
        visited.add(sideRenderType);
        VertexConsumer sideConsumer = ClientPaintRenderCache.buffer(buffers, sideRenderType);
        // Each side is drawn unconditionally for a plain seat, or only when its flag is set for an
        // assembled one. The texture rectangle runs V from 0.75 at the surface's v0 edge to 0.5 at
        // its v1 edge, so only that quarter-height band of the side texture is used, with V
        // reversed against surface v.
        if (miteredEdges == null || miteredEdges.north()) {
            renderTexturedSurface(pose, sideConsumer, miteredEdges == null
                            ? seatCushionSideSurface(Direction.NORTH)
                            : seatMiteredSideSurface(Direction.NORTH, seatOffsetMagnitude, miteredEdges),
                    seatColor, overlayLight, offset, cameraX, cameraY, cameraZ, 0.0F, 0.75F, 1.0F, 0.5F);
        }
        if (miteredEdges == null || miteredEdges.south()) {
            renderTexturedSurface(pose, sideConsumer, miteredEdges == null
                            ? seatCushionSideSurface(Direction.SOUTH)
                            : seatMiteredSideSurface(Direction.SOUTH, seatOffsetMagnitude, miteredEdges),
                    seatColor, overlayLight, offset, cameraX, cameraY, cameraZ, 0.0F, 0.75F, 1.0F, 0.5F);
        }
        if (miteredEdges == null || miteredEdges.west()) {
            renderTexturedSurface(pose, sideConsumer, miteredEdges == null
                            ? seatCushionSideSurface(Direction.WEST)
                            : seatMiteredSideSurface(Direction.WEST, seatOffsetMagnitude, miteredEdges),
                    seatColor, overlayLight, offset, cameraX, cameraY, cameraZ, 0.0F, 0.75F, 1.0F, 0.5F);
        }
        if (miteredEdges == null || miteredEdges.east()) {
            renderTexturedSurface(pose, sideConsumer, miteredEdges == null
                            ? seatCushionSideSurface(Direction.EAST)
                            : seatMiteredSideSurface(Direction.EAST, seatOffsetMagnitude, miteredEdges),
                    seatColor, overlayLight, offset, cameraX, cameraY, cameraZ, 0.0F, 0.75F, 1.0F, 0.5F);
        }
        return true;
    }

    /**
     * Returns the cached type for texture, building it once with newCreateSeatRenderType.
     */
    private static RenderType createSeatRenderType(ResourceLocation texture) {
        return CREATE_SEAT_RENDER_TYPES.computeIfAbsent(
                texture,
                CompatDyeTextureRenderer::newCreateSeatRenderType);
    }

    /**
     * Built like a translucent entity type, with two differences. It writes colour only, so the
     * overlay never writes depth. It uses polygon-offset layering, which pulls it toward the
     * camera so it does not fight the seat surface it lies on. Texture blur and mipmapping are
     * off.
     */
    private static RenderType newCreateSeatRenderType(ResourceLocation texture) {
        RenderType.CompositeState state = RenderType.CompositeState.builder()
                .setShaderState(RenderStateShard.RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
                .setTextureState(new RenderStateShard.TextureStateShard(texture, false, false))
                .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                .setCullState(RenderStateShard.NO_CULL)
                .setLightmapState(RenderStateShard.LIGHTMAP)
                .setOverlayState(RenderStateShard.OVERLAY)
                .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                .setLayeringState(RenderStateShard.POLYGON_OFFSET_LAYERING)
                .createCompositeState(true);
        // 1536 is the buffer size; the two flags mark the type as affected by crumbling and not
        // sorted on upload, so its translucent quads draw in submission order.
        return RenderType.create(
                "fenvedor_create_seat_overlay",
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                1536,
                true,
                false,
                state);
    }

    /**
     * Draws both faces of a symmetric sail, one 1/8 block to each side of the centre along the
     * axis, with alpha 230. The axis defaults to Y when the state lacks it. Always returns true.
     */
    private static boolean renderSimulatedSymmetricSail(
            Matrix4f pose,
            MultiBufferSource.BufferSource buffers,
            Set<RenderType> visited,
            BlockState state,
            int color,
            int overlayLight,
            float offset,
            double cameraX,
            double cameraY,
            double cameraZ) {
        Direction.Axis axis = axisValue(state, "axis", Direction.Axis.Y);
        RenderType renderType = RenderType.entityTranslucent(SAIL_DYE_TEXTURE);
        visited.add(renderType);
        VertexConsumer consumer = ClientPaintRenderCache.buffer(buffers, renderType);
        // As for Create sails, the caller's alpha is replaced rather than combined.
        int sailColor = withAlpha(color, SIMULATED_SYMMETRIC_SAIL_DYE_ALPHA);
        renderTexturedSurface(pose, consumer, symmetricSailSurface(axis, true), sailColor, overlayLight, offset, cameraX, cameraY, cameraZ, 0.0F, 0.0F, 1.0F, 1.0F);
        renderTexturedSurface(pose, consumer, symmetricSailSurface(axis, false), sailColor, overlayLight, offset, cameraX, cameraY, cameraZ, 0.0F, 0.0F, 1.0F, 1.0F);
        return true;
    }

    /**
     * Draws one pass of a flat awning. A top sheet is drawn as two quads, seen from above and from
     * below. Below its front sits an upper edge band on the north face and a lower band drawn as a
     * back-to-back pair. Geometry is built for a north-facing awning and turned by yaw about the
     * block centre. Both textures come from AwningOverlayTextures.layerTexture at call time, so
     * the caller must set the white-layer flag beforehand.
     */
    private static boolean fenveDor$renderFlatSupplementariesAwningLayer(
            Matrix4f pose,
            MultiBufferSource.BufferSource buffers,
            Set<RenderType> visited,
            BlockState state,
            int color,
            int overlayLight,
            float offset,
            double cameraX,
            double cameraY,
            double cameraZ) {
        // A missing facing defaults to NORTH, which means no rotation.
        double yaw = northZeroYaw(directionValue(state, "facing", Direction.NORTH));
        boolean bottom = booleanValue(state, "bottom", false);
        // A bottom awning sits in the lower half, with top 0.5 and edge rows at 0.375 and 0.25.
        // Otherwise top is 1.0 with rows at 0.875 and 0.75. Each edge band is 1/8 block tall.
        double top = bottom ? 0.5D : 1.0D;
        double topEdgeUpper = bottom ? 0.375D : 0.875D;
        double topEdgeLower = bottom ? 0.25D : 0.75D;

        // The top sheet uses cutout without culling and the non-edge layer texture.
        RenderType topRenderType = RenderType.entityCutoutNoCull(AwningOverlayTextures.layerTexture(state, false));
        visited.add(topRenderType);
        VertexConsumer topConsumer = ClientPaintRenderCache.buffer(buffers, topRenderType);
        renderTexturedSurface(
                pose,
                topConsumer,
                awningSurface(
                        yaw,
                        new Vec3(0.0D, top, 0.0D),
                        new Vec3(1.0D, top, 0.0D),
                        new Vec3(1.0D, top, 1.0D),
                        new Vec3(0.0D, top, 1.0D),
                        new Vec3(0.0D, 1.0D, 0.0D)),
                color,
                overlayLight,
                offset,
                cameraX,
                cameraY,
                cameraZ,
                0.0F,
                0.0F,
                1.0F,
                1.0F);
        // Same plane with the corner order swapped in x and a downward normal, so the underside
        // gets its own quad and lighting normal.
        renderTexturedSurface(
                pose,
                topConsumer,
                awningSurface(
                        yaw,
                        new Vec3(1.0D, top, 0.0D),
                        new Vec3(0.0D, top, 0.0D),
                        new Vec3(0.0D, top, 1.0D),
                        new Vec3(1.0D, top, 1.0D),
                        new Vec3(0.0D, -1.0D, 0.0D)),
                color,
                overlayLight,
                offset,
                cameraX,
                cameraY,
                cameraZ,
                0.0F,
                0.0F,
                1.0F,
                1.0F);

        // The edge bands use plain entityCutout, which keeps back-face culling, so the lower band
        // needs its second, reversed quad to be seen from behind.
        RenderType edgeRenderType = RenderType.entityCutout(AwningOverlayTextures.layerTexture(state, true));
        visited.add(edgeRenderType);
        VertexConsumer edgeConsumer = ClientPaintRenderCache.buffer(buffers, edgeRenderType);
        // Upper band from top down to topEdgeUpper on the north face at z 0, facing north, mapped
        // to the first eighth of the edge texture (V 0 to 0.125).
        renderTexturedSurface(
                pose,
                edgeConsumer,
                awningSurface(
                        yaw,
                        new Vec3(0.0D, top, 0.0D),
                        new Vec3(1.0D, top, 0.0D),
                        new Vec3(1.0D, topEdgeUpper, 0.0D),
                        new Vec3(0.0D, topEdgeUpper, 0.0D),
                        new Vec3(0.0D, 0.0D, -1.0D)),
                color,
                overlayLight,
                offset,
                cameraX,
                cameraY,
                cameraZ,
                0.0F,
                0.0F,
                1.0F,
                0.125F);
        // Lower band from topEdgeUpper down to topEdgeLower, set 0.00125 inside the north face and
        // mapped to V 0.125 to 0.25; this quad faces north.
        renderTexturedSurface(
                pose,
                edgeConsumer,
                awningSurface(
                        yaw,
                        new Vec3(0.0D, topEdgeUpper, 0.00125D),
                        new Vec3(1.0D, topEdgeUpper, 0.00125D),
                        new Vec3(1.0D, topEdgeLower, 0.00125D),
                        new Vec3(0.0D, topEdgeLower, 0.00125D),
                        new Vec3(0.0D, 0.0D, -1.0D)),
                color,
                overlayLight,
                offset,
                cameraX,
                cameraY,
                cameraZ,
                0.0F,
                0.125F,
                1.0F,
                0.25F);
        // Mirror of the lower band with x swapped and a south normal, so the hanging strip is also
        // drawn facing into the block.
        renderTexturedSurface(
                pose,
                edgeConsumer,
                awningSurface(
                        yaw,
                        new Vec3(1.0D, topEdgeUpper, 0.00125D),
                        new Vec3(0.0D, topEdgeUpper, 0.00125D),
                        new Vec3(0.0D, topEdgeLower, 0.00125D),
                        new Vec3(1.0D, topEdgeLower, 0.00125D),
                        new Vec3(0.0D, 0.0D, 1.0D)),
                color,
                overlayLight,
                offset,
                cameraX,
                cameraY,
                cameraZ,
                0.0F,
                0.125F,
                1.0F,
                0.25F);
        return true;
    }

    /**
     * Picks the overlay texture for one surface in the per-surface loop; a null result makes
     * render skip that surface.
     */
    private static ResourceLocation compatDyeTexture(BlockState state, PaintSurface surface) {
        if (isSupplementariesBunting(state)) {
            return BUNTING_DYE_TEXTURE;
        }
        // Awning surfaces only reach this point for slanted awnings, because render sends flat
        // ones to their own path.
        if (isSupplementariesAwning(state)) {
            if (surface.face() == Direction.DOWN) {
                return null;
            }
            // Any horizontal-axis face gets the side variant (true), and UP gets the top variant
            // (false).
            return surface.face().getAxis() == Direction.Axis.Y
                    ? AwningOverlayTextures.texture(state, false)
                    : AwningOverlayTextures.texture(state, true);
        }
        if (isAeronauticsEnvelope(state)) {
            return ENVELOPE_DYE_TEXTURE;
        }
        // Every other block falls back to CopycatPaintSurfaceHelper, and a null result from it
        // likewise skips the surface in render.
        return CopycatPaintSurfaceHelper.compatDyeTexture(state, surface);
    }

    /**
     * Turns four north-facing corners and a normal by yaw about the block centre and wraps them as
     * an explicit-corner PaintSurface spanning u and v from 0 to 1. The face is the axis direction
     * nearest the turned normal, which later selects the winding order. bounds encloses the turned
     * corners.
     */
    private static PaintSurface awningSurface(
            double yaw,
            Vec3 p00,
            Vec3 p01,
            Vec3 p11,
            Vec3 p10,
            Vec3 normal) {
        p00 = rotateYAny(p00, yaw);
        p01 = rotateYAny(p01, yaw);
        p11 = rotateYAny(p11, yaw);
        p10 = rotateYAny(p10, yaw);
        normal = rotateYAnyVector(normal, yaw).normalize();
        return new PaintSurface(
                Direction.getNearest(normal),
                bounds(p00, p01, p11, p10),
                0.0D,
                0.0D,
                1.0D,
                0.0D,
                1.0D,
                p00,
                p01,
                p11,
                p10,
                normal);
    }

    /**
     * Builds one horizontal sail plane for an UP-facing sail, then turns it toward facing. The
     * upward plane sits at y 0.625 and the downward one at 0.5625, 1/16 apart so the two never
     * coincide. The downward plane lists its corners with z reversed so its winding agrees with
     * its -Y normal.
     */
    private static PaintSurface createSailSurface(Direction facing, boolean upward) {
        double y = upward ? 5.0D / 8.0D : 9.0D / 16.0D;
        Vec3 p00;
        Vec3 p01;
        Vec3 p11;
        Vec3 p10;
        Vec3 normal;
        if (upward) {
            p00 = new Vec3(0.0D, y, 0.0D);
            p01 = new Vec3(1.0D, y, 0.0D);
            p11 = new Vec3(1.0D, y, 1.0D);
            p10 = new Vec3(0.0D, y, 1.0D);
            normal = new Vec3(0.0D, 1.0D, 0.0D);
        } else {
            p00 = new Vec3(0.0D, y, 1.0D);
            p01 = new Vec3(1.0D, y, 1.0D);
            p11 = new Vec3(1.0D, y, 0.0D);
            p10 = new Vec3(0.0D, y, 0.0D);
            normal = new Vec3(0.0D, -1.0D, 0.0D);
        }

        // Worked case for facing NORTH: the corner (0, 0.625, 0) turns -90 degrees about X to
        // about (0, 0, 0.375), and the up normal becomes (0, 0, -1). The plane then stands at z
        // 0.375 facing north.
        p00 = rotateCreateSailPoint(p00, facing);
        p01 = rotateCreateSailPoint(p01, facing);
        p11 = rotateCreateSailPoint(p11, facing);
        p10 = rotateCreateSailPoint(p10, facing);
        // The rotations keep vector length, so normalize only absorbs rounding; getNearest then
        // snaps the face to the closest axis direction.
        normal = rotateCreateSailVector(normal, facing).normalize();
        return new PaintSurface(
                Direction.getNearest(normal),
                bounds(p00, p01, p11, p10),
                0.0D,
                0.0D,
                1.0D,
                0.0D,
                1.0D,
                p00,
                p01,
                p11,
                p10,
                normal);
    }

    /**
     * Returns one face of a sail plane perpendicular to axis. positiveSide places it at 5/8 with a
     * positive normal; otherwise it sits at 3/8 with a negative normal. Corner order is reversed
     * between the two sides so each winds to match its normal. Any axis other than X or Z builds
     * horizontal planes.
     */
    private static PaintSurface symmetricSailSurface(Direction.Axis axis, boolean positiveSide) {
        double lower = 3.0D / 8.0D;
        double upper = 5.0D / 8.0D;
        Vec3 p00;
        Vec3 p01;
        Vec3 p11;
        Vec3 p10;
        Vec3 normal;
        if (axis == Direction.Axis.X) {
            double x = positiveSide ? upper : lower;
            if (positiveSide) {
                p00 = new Vec3(x, 0.0D, 0.0D);
                p01 = new Vec3(x, 0.0D, 1.0D);
                p11 = new Vec3(x, 1.0D, 1.0D);
                p10 = new Vec3(x, 1.0D, 0.0D);
                normal = new Vec3(1.0D, 0.0D, 0.0D);
            } else {
                p00 = new Vec3(x, 0.0D, 1.0D);
                p01 = new Vec3(x, 0.0D, 0.0D);
                p11 = new Vec3(x, 1.0D, 0.0D);
                p10 = new Vec3(x, 1.0D, 1.0D);
                normal = new Vec3(-1.0D, 0.0D, 0.0D);
            }
        } else if (axis == Direction.Axis.Z) {
            double z = positiveSide ? upper : lower;
            if (positiveSide) {
                p00 = new Vec3(1.0D, 0.0D, z);
                p01 = new Vec3(0.0D, 0.0D, z);
                p11 = new Vec3(0.0D, 1.0D, z);
                p10 = new Vec3(1.0D, 1.0D, z);
                normal = new Vec3(0.0D, 0.0D, 1.0D);
            } else {
                p00 = new Vec3(0.0D, 0.0D, z);
                p01 = new Vec3(1.0D, 0.0D, z);
                p11 = new Vec3(1.0D, 1.0D, z);
                p10 = new Vec3(0.0D, 1.0D, z);
                normal = new Vec3(0.0D, 0.0D, -1.0D);
            }
        } else {
            double y = positiveSide ? upper : lower;
            if (positiveSide) {
                p00 = new Vec3(0.0D, y, 0.0D);
                p01 = new Vec3(1.0D, y, 0.0D);
                p11 = new Vec3(1.0D, y, 1.0D);
                p10 = new Vec3(0.0D, y, 1.0D);
                normal = new Vec3(0.0D, 1.0D, 0.0D);
            } else {
                p00 = new Vec3(0.0D, y, 1.0D);
                p01 = new Vec3(1.0D, y, 1.0D);
                p11 = new Vec3(1.0D, y, 0.0D);
                p10 = new Vec3(0.0D, y, 0.0D);
                normal = new Vec3(0.0D, -1.0D, 0.0D);
            }
        }
        return new PaintSurface(
                Direction.getNearest(normal),
                bounds(p00, p01, p11, p10),
                0.0D,
                0.0D,
                1.0D,
                0.0D,
                1.0D,
                p00,
                p01,
                p11,
                p10,
                normal);
    }

    /**
     * Faces of a half-height seat box (y 0 to 0.5) as plane-based PaintSurfaces with no explicit
     * corners or normal. The value after bounds is the face's coordinate on its own axis (maxY for
     * UP, minZ for NORTH), followed by the two ranges across the face; for example, UP lies at y
     * 0.5 with u over x and v over z.
     */
    private static PaintSurface seatSurface(Direction face) {
        AABB bounds = new AABB(0.0D, 0.0D, 0.0D, 1.0D, 0.5D, 1.0D);
        return switch (face) {
            case UP -> new PaintSurface(face, bounds, bounds.maxY, bounds.minX, bounds.maxX, bounds.minZ, bounds.maxZ, null, null, null, null, null);
            case DOWN -> new PaintSurface(face, bounds, bounds.minY, bounds.minX, bounds.maxX, bounds.minZ, bounds.maxZ, null, null, null, null, null);
            case NORTH -> new PaintSurface(face, bounds, bounds.minZ, bounds.minX, bounds.maxX, bounds.minY, bounds.maxY, null, null, null, null, null);
            case SOUTH -> new PaintSurface(face, bounds, bounds.maxZ, bounds.minX, bounds.maxX, bounds.minY, bounds.maxY, null, null, null, null, null);
            case WEST -> new PaintSurface(face, bounds, bounds.minX, bounds.minZ, bounds.maxZ, bounds.minY, bounds.maxY, null, null, null, null, null);
            case EAST -> new PaintSurface(face, bounds, bounds.maxX, bounds.minZ, bounds.maxZ, bounds.minY, bounds.maxY, null, null, null, null, null);
        };
    }

    /**
     * Cushion side strip from y 0.25 to 0.5 on the given block face, with explicit corners and an
     * outward normal; UP and DOWN fall back to the plain seatSurface face. bounds is the whole
     * cushion slab, not just the strip.
     */
    private static PaintSurface seatCushionSideSurface(Direction face) {
        AABB bounds = new AABB(0.0D, 0.25D, 0.0D, 1.0D, 0.5D, 1.0D);
        Vec3 p00;
        Vec3 p01;
        Vec3 p11;
        Vec3 p10;
        Vec3 normal;
        switch (face) {
            case NORTH -> {
                p00 = new Vec3(0.0D, 0.25D, 0.0D);
                p01 = new Vec3(1.0D, 0.25D, 0.0D);
                p11 = new Vec3(1.0D, 0.5D, 0.0D);
                p10 = new Vec3(0.0D, 0.5D, 0.0D);
                normal = new Vec3(0.0D, 0.0D, -1.0D);
            }
            case SOUTH -> {
                p00 = new Vec3(0.0D, 0.25D, 1.0D);
                p01 = new Vec3(1.0D, 0.25D, 1.0D);
                p11 = new Vec3(1.0D, 0.5D, 1.0D);
                p10 = new Vec3(0.0D, 0.5D, 1.0D);
                normal = new Vec3(0.0D, 0.0D, 1.0D);
            }
            case WEST -> {
                p00 = new Vec3(0.0D, 0.25D, 0.0D);
                p01 = new Vec3(0.0D, 0.25D, 1.0D);
                p11 = new Vec3(0.0D, 0.5D, 1.0D);
                p10 = new Vec3(0.0D, 0.5D, 0.0D);
                normal = new Vec3(-1.0D, 0.0D, 0.0D);
            }
            case EAST -> {
                p00 = new Vec3(1.0D, 0.25D, 0.0D);
                p01 = new Vec3(1.0D, 0.25D, 1.0D);
                p11 = new Vec3(1.0D, 0.5D, 1.0D);
                p10 = new Vec3(1.0D, 0.5D, 0.0D);
                normal = new Vec3(1.0D, 0.0D, 0.0D);
            }
            default -> {
                return seatSurface(face);
            }
        }
        return new PaintSurface(face, bounds, 0.0D, 0.0D, 1.0D, 0.0D, 1.0D, p00, p01, p11, p10, normal);
    }

    /**
     * Top quad at y 0.5 for an assembled seat, pushed out by inset past each mitered edge. inset
     * is the offset clamped to 0 through 0.01. For example, with magnitude 0.00035 and north and
     * west mitered, the quad spans x -0.00035 to 1 and z -0.00035 to 1.
     */
    private static PaintSurface seatMiteredTopSurface(float offset, SeatEdgeVisibility miteredEdges) {
        double inset = Math.min(Math.max(offset, 0.0D), 0.01D);
        double minX = miteredEdges.west() ? -inset : 0.0D;
        double maxX = miteredEdges.east() ? 1.0D + inset : 1.0D;
        double minZ = miteredEdges.north() ? -inset : 0.0D;
        double maxZ = miteredEdges.south() ? 1.0D + inset : 1.0D;
        Vec3 p00 = new Vec3(minX, 0.5D, minZ);
        Vec3 p01 = new Vec3(maxX, 0.5D, minZ);
        Vec3 p11 = new Vec3(maxX, 0.5D, maxZ);
        Vec3 p10 = new Vec3(minX, 0.5D, maxZ);
        Vec3 normal = new Vec3(0.0D, 1.0D, 0.0D);
        return new PaintSurface(Direction.UP, bounds(p00, p01, p11, p10), 0.0D, 0.0D, 1.0D, 0.0D, 1.0D, p00, p01, p11, p10, normal);
    }

    /**
     * Side strip for an assembled seat. Its top edge rises to 0.5 + inset to meet the stretched
     * top, and its ends reach past whichever neighbouring edges are mitered. A north strip uses
     * the west and east flags for its x ends; with only west mitered and inset 0.00035 it spans x
     * -0.00035 to 1 and y 0.25 to 0.50035.
     */
    private static PaintSurface seatMiteredSideSurface(
            Direction face, float offset, SeatEdgeVisibility miteredEdges) {
        double inset = Math.min(Math.max(offset, 0.0D), 0.01D);
        double minY = 0.25D;
        double maxY = 0.5D + inset;
        double minX = miteredEdges.west() ? -inset : 0.0D;
        double maxX = miteredEdges.east() ? 1.0D + inset : 1.0D;
        double minZ = miteredEdges.north() ? -inset : 0.0D;
        double maxZ = miteredEdges.south() ? 1.0D + inset : 1.0D;
        Vec3 p00;
        Vec3 p01;
        Vec3 p11;
        Vec3 p10;
        Vec3 normal;
        switch (face) {
            case NORTH -> {
                p00 = new Vec3(minX, minY, 0.0D);
                p01 = new Vec3(maxX, minY, 0.0D);
                p11 = new Vec3(maxX, maxY, 0.0D);
                p10 = new Vec3(minX, maxY, 0.0D);
                normal = new Vec3(0.0D, 0.0D, -1.0D);
            }
            case SOUTH -> {
                p00 = new Vec3(minX, minY, 1.0D);
                p01 = new Vec3(maxX, minY, 1.0D);
                p11 = new Vec3(maxX, maxY, 1.0D);
                p10 = new Vec3(minX, maxY, 1.0D);
                normal = new Vec3(0.0D, 0.0D, 1.0D);
            }
            case WEST -> {
                p00 = new Vec3(0.0D, minY, minZ);
                p01 = new Vec3(0.0D, minY, maxZ);
                p11 = new Vec3(0.0D, maxY, maxZ);
                p10 = new Vec3(0.0D, maxY, minZ);
                normal = new Vec3(-1.0D, 0.0D, 0.0D);
            }
            case EAST -> {
                p00 = new Vec3(1.0D, minY, minZ);
                p01 = new Vec3(1.0D, minY, maxZ);
                p11 = new Vec3(1.0D, maxY, maxZ);
                p10 = new Vec3(1.0D, maxY, minZ);
                normal = new Vec3(1.0D, 0.0D, 0.0D);
            }
            default -> {
                return seatSurface(face);
            }
        }
        return new PaintSurface(face, bounds(p00, p01, p11, p10), 0.0D, 0.0D, 1.0D, 0.0D, 1.0D, p00, p01, p11, p10, normal);
    }

    /**
     * Degrees to turn north-built geometry, clockwise seen from above, as rotateYAny applies them:
     * EAST 90, SOUTH 180, WEST 270, and NORTH, UP or DOWN 0.
     */
    private static double northZeroYaw(Direction facing) {
        if (facing == Direction.EAST) {
            return 90.0D;
        }
        if (facing == Direction.SOUTH) {
            return 180.0D;
        }
        if (facing == Direction.WEST) {
            return 270.0D;
        }
        return 0.0D;
    }

    /**
     * Turns a point about the vertical line through x 0.5, z 0.5. With 90 degrees the north-edge
     * midpoint (0.5, y, 0) maps to (1, y, 0.5), the middle of the east edge.
     */
    private static Vec3 rotateYAny(Vec3 point, double degrees) {
        double radians = Math.toRadians(degrees);
        double x = point.x - 0.5D;
        double z = point.z - 0.5D;
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);
        return new Vec3(0.5D + x * cos - z * sin, point.y, 0.5D + x * sin + z * cos);
    }

    /**
     * Same turn as rotateYAny applied to a direction vector, so there is no centre shift.
     */
    private static Vec3 rotateYAnyVector(Vec3 vector, double degrees) {
        double radians = Math.toRadians(degrees);
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);
        return new Vec3(vector.x * cos - vector.z * sin, vector.y, vector.x * sin + vector.z * cos);
    }

    /**
     * Turns geometry built for an UP-facing sail toward facing. DOWN flips 180 degrees about X.
     * NORTH tips -90 degrees about X, so up becomes north. EAST, SOUTH and WEST tip the same way
     * and then turn 90, 180 or 270 degrees about Y. UP or a null facing returns the point
     * unchanged.
     */
    private static Vec3 rotateCreateSailPoint(Vec3 point, Direction facing) {
        if (facing == Direction.DOWN) {
            return rotateXAny(point, 180.0D);
        }
        if (facing == Direction.NORTH) {
            return rotateXAny(point, -90.0D);
        }
        if (facing == Direction.EAST) {
            return rotateYAny(rotateXAny(point, -90.0D), 90.0D);
        }
        if (facing == Direction.SOUTH) {
            return rotateYAny(rotateXAny(point, -90.0D), 180.0D);
        }
        if (facing == Direction.WEST) {
            return rotateYAny(rotateXAny(point, -90.0D), 270.0D);
        }
        return point;
    }

    /**
     * Vector twin of rotateCreateSailPoint; the two must apply the same steps, or normals and
     * corners disagree. For EAST, (0, 1, 0) tips to (0, 0, -1), then 90 degrees about Y gives (1,
     * 0, 0).
     */
    private static Vec3 rotateCreateSailVector(Vec3 vector, Direction facing) {
        if (facing == Direction.DOWN) {
            return rotateXAnyVector(vector, 180.0D);
        }
        if (facing == Direction.NORTH) {
            return rotateXAnyVector(vector, -90.0D);
        }
        if (facing == Direction.EAST) {
            return rotateYAnyVector(rotateXAnyVector(vector, -90.0D), 90.0D);
        }
        if (facing == Direction.SOUTH) {
            return rotateYAnyVector(rotateXAnyVector(vector, -90.0D), 180.0D);
        }
        if (facing == Direction.WEST) {
            return rotateYAnyVector(rotateXAnyVector(vector, -90.0D), 270.0D);
        }
        return vector;
    }

    /**
     * Turns a point about the X-parallel line through y 0.5, z 0.5; -90 degrees carries the +Y
     * side over to the -Z (north) side.
     */
    private static Vec3 rotateXAny(Vec3 point, double degrees) {
        double radians = Math.toRadians(degrees);
        double y = point.y - 0.5D;
        double z = point.z - 0.5D;
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);
        return new Vec3(point.x, 0.5D + y * cos - z * sin, 0.5D + y * sin + z * cos);
    }

    /**
     * Same turn as rotateXAny applied to a direction vector, without the centre shift.
     */
    private static Vec3 rotateXAnyVector(Vec3 vector, double degrees) {
        double radians = Math.toRadians(degrees);
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);
        return new Vec3(vector.x, vector.y * cos - vector.z * sin, vector.y * sin + vector.z * cos);
    }

    /**
     * Smallest axis-aligned box around the four corners. Turned corners can carry values such as
     * 1e-16 instead of 0, and these pass into the box as they are.
     */
    private static AABB bounds(Vec3 p00, Vec3 p01, Vec3 p11, Vec3 p10) {
        return new AABB(
                Math.min(Math.min(p00.x, p01.x), Math.min(p11.x, p10.x)),
                Math.min(Math.min(p00.y, p01.y), Math.min(p11.y, p10.y)),
                Math.min(Math.min(p00.z, p01.z), Math.min(p11.z, p10.z)),
                Math.max(Math.max(p00.x, p01.x), Math.max(p11.x, p10.x)),
                Math.max(Math.max(p00.y, p01.y), Math.max(p11.y, p10.y)),
                Math.max(Math.max(p00.z, p01.z), Math.max(p11.z, p10.z)));
    }

    /**
     * First draws a flat awning in the dye colour with the white-layer flag off. For blocks
     * FenveDorAwningCompat does not own, a second pass follows with the flag on and colour -1,
     * which is opaque white 0xFFFFFFFF. The flag lives on AwningOverlayTextures, so it is reset to
     * false at the end to leave later callers the default.
     */
    private static boolean renderFlatSupplementariesAwning(
            Matrix4f pose,
            MultiBufferSource.BufferSource buffers,
            Set<RenderType> visited,
            BlockState state,
            int color,
            int overlayLight,
            float offset,
            double cameraX,
            double cameraY,
            double cameraZ) {
        // Cleared first so the first pass never sees a value left set by earlier code.
        AwningOverlayTextures.setWhiteLayer(false);
        fenveDor$renderFlatSupplementariesAwningLayer(
                pose, buffers, visited, state, color, overlayLight, offset, cameraX, cameraY, cameraZ);
        if (!FenveDorAwningCompat.isOwned(state.getBlock())) {
            AwningOverlayTextures.setWhiteLayer(true);
            fenveDor$renderFlatSupplementariesAwningLayer(
                    pose, buffers, visited, state, -1, overlayLight, offset, cameraX, cameraY, cameraZ);
        }
        AwningOverlayTextures.setWhiteLayer(false);
        return true;
    }

    /**
     * Which of a seat's four sides are mitered; renderCreateSeat reads null as a plain,
     * unassembled seat.
     */
    private record SeatEdgeVisibility(boolean north, boolean south, boolean west, boolean east) {
    }

    /**
     * Replaces the top byte with alpha clamped to 0..255 and keeps RGB; for example, color
     * 0x80FF0000 with alpha 190 gives 0xBEFF0000.
     */
    private static int withAlpha(int color, int alpha) {
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Selects the blocks whose per-surface overlay is drawn at both +offset and -offset. These are
     * create blocks with a sail path part (sail frames excluded) and aeronautics blocks naming
     * sail, envelope or balloon. Other namespaces get one pass.
     */
    private static boolean shouldRenderBothOffsets(BlockState state) {
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String namespace = key.getNamespace();
        String path = key.getPath();
        if ("create".equals(namespace)) {
            return isPathPart(path, "sail") && !path.equals("sail_frame") && !path.endsWith("_sail_frame");
        }
        if ("aeronautics".equals(namespace)) {
            return isPathPart(path, "sail") || isPathPart(path, "envelope") || isPathPart(path, "balloon");
        }
        return false;
    }

    /**
     * Any supplementaries block with bunting as an underscore-delimited path part.
     */
    private static boolean isSupplementariesBunting(BlockState state) {
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return "supplementaries".equals(key.getNamespace()) && isPathPart(key.getPath(), "bunting");
    }

    /**
     * Delegates to FenveDorAwningCompat, so that class, not a namespace check, decides which
     * blocks count as awnings.
     */
    private static boolean isSupplementariesAwning(BlockState state) {
        return FenveDorAwningCompat.isAnyAwning(state.getBlock());
    }

    /**
     * Matches paths such as white_sail, but excludes sail_frame and anything ending in
     * _sail_frame, which isPathPart alone would accept.
     */
    private static boolean isCreateSail(BlockState state) {
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String path = key.getPath();
        return "create".equals(key.getNamespace())
                && isPathPart(path, "sail")
                && !path.equals("sail_frame")
                && !path.endsWith("_sail_frame");
    }

    /**
     * Any create block whose path ends in _seat, such as red_seat; package-visible so other client
     * code can test for seats.
     */
    static boolean isCreateSeat(BlockState state) {
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return "create".equals(key.getNamespace()) && key.getPath().endsWith("_seat");
    }

    /**
     * Namespace simulated with a path ending in _symmetric_sail.
     */
    private static boolean isSimulatedSymmetricSail(BlockState state) {
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return "simulated".equals(key.getNamespace())
                && key.getPath().endsWith("_symmetric_sail");
    }

    /**
     * Positive end of the state's axis, or UP when the axis property is absent.
     */
    private static Direction symmetricSailPaintFace(BlockState state) {
        Direction.Axis axis = axisValue(state, "axis", Direction.Axis.Y);
        return Direction.get(Direction.AxisDirection.POSITIVE, axis);
    }

    /**
     * Envelope blocks, including the variant whose path ends in _envelope_encased_shaft.
     */
    private static boolean isAeronauticsEnvelope(BlockState state) {
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String path = key.getPath();
        return "aeronautics".equals(key.getNamespace())
                && (path.endsWith("_envelope") || path.endsWith("_envelope_encased_shaft"));
    }

    /**
     * True when token is a whole underscore-separated part of path. For sail, the paths
     * white_sail, sail_frame and red_sail_block match, while sailor and wetsail do not.
     */
    private static boolean isPathPart(String path, String token) {
        return path.equals(token)
                || path.endsWith("_" + token)
                || path.startsWith(token + "_")
                || path.contains("_" + token + "_");
    }

    /**
     * Writes one quad for a generic surface across its own u and v ranges, with the texture
     * running 0 to 1 across it. Surfaces whose p00 and p01 coincide are written as triangles.
     */
    private static void renderSurface(
            Matrix4f pose,
            VertexConsumer consumer,
            PaintSurface surface,
            int color,
            int overlayLight,
            float offset,
            double cameraX,
            double cameraY,
            double cameraZ) {
        float u0 = (float) surface.minU();
        float v0 = (float) surface.minV();
        float u1 = (float) surface.maxU();
        float v1 = (float) surface.maxV();
        // In both triangle orders the (u0, v1) corner is skipped. Texture coordinates come from
        // texU and texV, which map the range ends to 0 and 1, or to 0.5 for a zero-width range.
        if (isTriangleAtMinU(surface)) {
            // Triangle surfaces are emitted as a quad with a repeated last vertex.
            if (usesFlippedWinding(surface.face())) {
                emitVertex(pose, consumer, surface, u0, v0, texU(surface, u0), texV(surface, v0), color, overlayLight, offset, cameraX, cameraY, cameraZ);
                emitVertex(pose, consumer, surface, u1, v1, texU(surface, u1), texV(surface, v1), color, overlayLight, offset, cameraX, cameraY, cameraZ);
                emitVertex(pose, consumer, surface, u1, v0, texU(surface, u1), texV(surface, v0), color, overlayLight, offset, cameraX, cameraY, cameraZ);
                emitVertex(pose, consumer, surface, u1, v0, texU(surface, u1), texV(surface, v0), color, overlayLight, offset, cameraX, cameraY, cameraZ);
            } else {
                emitVertex(pose, consumer, surface, u0, v0, texU(surface, u0), texV(surface, v0), color, overlayLight, offset, cameraX, cameraY, cameraZ);
                emitVertex(pose, consumer, surface, u1, v0, texU(surface, u1), texV(surface, v0), color, overlayLight, offset, cameraX, cameraY, cameraZ);
                emitVertex(pose, consumer, surface, u1, v1, texU(surface, u1), texV(surface, v1), color, overlayLight, offset, cameraX, cameraY, cameraZ);
                emitVertex(pose, consumer, surface, u1, v1, texU(surface, u1), texV(surface, v1), color, overlayLight, offset, cameraX, cameraY, cameraZ);
            }
            return;
        }
        // UP, NORTH and EAST faces walk the corners in the opposite rotational order to the
        // others, so every face winds consistently with its outward side.
        if (usesFlippedWinding(surface.face())) {
            emitVertex(pose, consumer, surface, u0, v0, 0.0F, 0.0F, color, overlayLight, offset, cameraX, cameraY, cameraZ);
            emitVertex(pose, consumer, surface, u0, v1, 0.0F, 1.0F, color, overlayLight, offset, cameraX, cameraY, cameraZ);
            emitVertex(pose, consumer, surface, u1, v1, 1.0F, 1.0F, color, overlayLight, offset, cameraX, cameraY, cameraZ);
            emitVertex(pose, consumer, surface, u1, v0, 1.0F, 0.0F, color, overlayLight, offset, cameraX, cameraY, cameraZ);
        } else {
            emitVertex(pose, consumer, surface, u0, v0, 0.0F, 0.0F, color, overlayLight, offset, cameraX, cameraY, cameraZ);
            emitVertex(pose, consumer, surface, u1, v0, 1.0F, 0.0F, color, overlayLight, offset, cameraX, cameraY, cameraZ);
            emitVertex(pose, consumer, surface, u1, v1, 1.0F, 1.0F, color, overlayLight, offset, cameraX, cameraY, cameraZ);
            emitVertex(pose, consumer, surface, u0, v1, 0.0F, 1.0F, color, overlayLight, offset, cameraX, cameraY, cameraZ);
        }
    }

    /**
     * Like the quad branch of renderSurface, but with a caller-chosen texture rectangle and no
     * triangle handling. minV may exceed maxV, as the seat sides pass 0.75 and 0.5, which reverses
     * V across the quad.
     */
    private static void renderTexturedSurface(
            Matrix4f pose,
            VertexConsumer consumer,
            PaintSurface surface,
            int color,
            int overlayLight,
            float offset,
            double cameraX,
            double cameraY,
            double cameraZ,
            float minU,
            float minV,
            float maxU,
            float maxV) {
        float u0 = (float) surface.minU();
        float v0 = (float) surface.minV();
        float u1 = (float) surface.maxU();
        float v1 = (float) surface.maxV();
        if (usesFlippedWinding(surface.face())) {
            emitVertex(pose, consumer, surface, u0, v0, minU, minV, color, overlayLight, offset, cameraX, cameraY, cameraZ);
            emitVertex(pose, consumer, surface, u0, v1, minU, maxV, color, overlayLight, offset, cameraX, cameraY, cameraZ);
            emitVertex(pose, consumer, surface, u1, v1, maxU, maxV, color, overlayLight, offset, cameraX, cameraY, cameraZ);
            emitVertex(pose, consumer, surface, u1, v0, maxU, minV, color, overlayLight, offset, cameraX, cameraY, cameraZ);
        } else {
            emitVertex(pose, consumer, surface, u0, v0, minU, minV, color, overlayLight, offset, cameraX, cameraY, cameraZ);
            emitVertex(pose, consumer, surface, u1, v0, maxU, minV, color, overlayLight, offset, cameraX, cameraY, cameraZ);
            emitVertex(pose, consumer, surface, u1, v1, maxU, maxV, color, overlayLight, offset, cameraX, cameraY, cameraZ);
            emitVertex(pose, consumer, surface, u0, v1, minU, maxV, color, overlayLight, offset, cameraX, cameraY, cameraZ);
        }
    }

    /**
     * Maps u onto 0..1 across the surface's u range.
     */
    private static float texU(PaintSurface surface, float u) {
        return normalize(u, (float) surface.minU(), (float) surface.maxU());
    }

    /**
     * Maps v onto 0..1 across the surface's v range.
     */
    private static float texV(PaintSurface surface, float v) {
        return normalize(v, (float) surface.minV(), (float) surface.maxV());
    }

    /**
     * Returns the position of value within min..max, clamped to 0..1; for example, 0.5 in 0..2
     * gives 0.25 and 3 gives 1.
     */
    private static float normalize(float value, float min, float max) {
        float span = max - min;
        // A span under 1e-6, including a reversed range, returns the midpoint instead of dividing
        // by almost zero.
        if (span < 1.0E-6F) {
            return 0.5F;
        }
        return Math.max(0.0F, Math.min(1.0F, (value - min) / span));
    }

    /**
     * Writes one vertex. Its local position at (u, v, offset) comes from the surface, and cameraX,
     * cameraY and cameraZ are added before pose transforms it.
     */
    private static void emitVertex(
            Matrix4f pose,
            VertexConsumer consumer,
            PaintSurface surface,
            float u,
            float v,
            float texU,
            float texV,
            int color,
            int overlayLight,
            float offset,
            double cameraX,
            double cameraY,
            double cameraZ) {
        Vec3 point = surface.localPosition(u, v, offset).add(cameraX, cameraY, cameraZ);
        Vec3 normal = normalFor(surface);

        // overlayLight goes to setLight as the packed light value, while the overlay itself is
        // always NO_OVERLAY.
        consumer.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
                .setColor(color)
                .setUv(texU, texV)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(overlayLight)
                .setNormal((float) normal.x, (float) normal.y, (float) normal.z);
    }

    /**
     * Explicit-corner surfaces carry their own normal. Plane-based ones such as seatSurface have
     * null and get the face's unit step instead, for example (0, 1, 0) for UP.
     */
    private static Vec3 normalFor(PaintSurface surface) {
        Vec3 normal = surface.normal();
        if (normal != null) {
            return normal;
        }
        Direction face = surface.face();
        return new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
    }

    /**
     * p10 is not checked. Only p00, p01 and p11 must be present, with p00 and p01 closer than
     * about 3e-5 (squared distance under 1e-9).
     */
    private static boolean isTriangleAtMinU(PaintSurface surface) {
        return surface.p00() != null
                && surface.p01() != null
                && surface.p11() != null
                && surface.p00().distanceToSqr(surface.p01()) < 1.0E-9D;
    }

    /**
     * Faces whose corner order is reversed in renderSurface and renderTexturedSurface; DOWN, SOUTH
     * and WEST keep the forward order.
     */
    private static boolean usesFlippedWinding(Direction direction) {
        return direction == Direction.UP
                || direction == Direction.NORTH
                || direction == Direction.EAST;
    }

    /**
     * Returns the named property if it holds a Direction; a missing property or a value of another
     * type gives fallback.
     */
    private static Direction directionValue(BlockState state, String name, Direction fallback) {
        return propertyValue(state, name) instanceof Direction direction ? direction : fallback;
    }

    /**
     * Returns the named property as a boolean, or fallback when it is missing or not a Boolean.
     */
    private static boolean booleanValue(BlockState state, String name, boolean fallback) {
        return propertyValue(state, name) instanceof Boolean value ? value.booleanValue() : fallback;
    }

    /**
     * Returns the named property if it holds an Axis, otherwise fallback.
     */
    private static Direction.Axis axisValue(BlockState state, String name, Direction.Axis fallback) {
        return propertyValue(state, name) instanceof Direction.Axis axis ? axis : fallback;
    }

    // Looks up a block state property by name, so blocks from other mods need no compile-time reference.
    private static Comparable<?> propertyValue(BlockState state, String name) {
        // Linear scan by name in which the first match wins; the value's type is left for the
        // caller to test.
        for (Property<?> property : state.getProperties()) {
            if (property.getName().equals(name)) {
                return state.getValue(property);
            }
        }
        // Null when the state has no property of that name, which the typed readers above turn
        // into their fallback.
        return null;
    }

}
