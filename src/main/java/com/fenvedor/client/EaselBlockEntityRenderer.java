/*
 * Draws the canvas grid held by an easel block entity: a 3 by 3 set of one-block tiles in a thin
 * slab against the easel's facing side, or, when the entity has a banner, one two-block-high
 * backing with a wooden frame behind it. render picks the mode. For each tile it then draws the
 * slab's back and open edges, the white front face, the frame strips on open sides, and last the
 * paint texture and any gold leaf. Every shape is a quad whose in-plane coordinates (u horizontal,
 * v vertical) are mapped to world axes by the facing, while plane() gives the depth on the facing
 * axis. Vertex order is reversed for some facings so that each quad's front points outward.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenvedor.EaselBlock;
import com.fenvedor.EaselBlockEntity;
import com.fenvedor.FacePaint;
import com.fenvedor.PaintSurface;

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
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class EaselBlockEntityRenderer implements BlockEntityRenderer<EaselBlockEntity> {
    /**
     * Outward distances from the block face that stack the layers without z-fighting. The canvas
     * sits at 0.0005 (the banner base uses twice that), paint at 0.002, gold leaf at 0.00225 and
     * the frame at 0.003 in renderFrame, so each later layer lies in front of the earlier ones.
     */
    private static final float CANVAS_OFFSET = 0.0005f;
    private static final float PAINT_OFFSET = 0.002f;
    private static final float GOLD_OFFSET = 0.00225f;
    /**
     * Depth of the canvas slab behind the face, one sixteenth of a block. plane(facing,
     * -CANVAS_THICKNESS) puts the slab's back at 0.0625 for north and 0.9375 for south.
     */
    private static final float CANVAS_THICKNESS = 0.0625f;
    /**
     * Width of each frame strip in block units. renderFrame pairs it with a 0.0625 slice of the
     * sprite, so the texels keep their size.
     */
    private static final float BORDER = 0.0625f;
    /**
     * White atlas sprite used for the canvas faces and, tinted with the base colour, for the
     * banner backing.
     */
    private static final ResourceLocation CANVAS_TEXTURE = ResourceLocation.withDefaultNamespace("block/white_wool");

    /**
     * Keeps nothing from the context; sprites are looked up from the block atlas on every render
     * call instead.
     */
    public EaselBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    /**
     * Ignores the passed lightCoords and overlayCoords. It draws either the banner layout, which
     * returns early, or every present tile of the 3 by 3 grid.
     */
    @Override
    public void render(EaselBlockEntity entity, float tickDelta, PoseStack poseStack, MultiBufferSource bufferSource, int lightCoords, int overlayCoords) {
        // The level is needed for the light lookup below, and the state must still be an easel
        // because FACING is read from it next.
        if (entity.getLevel() == null || !(entity.getBlockState().getBlock() instanceof EaselBlock)) {
            return;
        }

        Direction facing = entity.getBlockState().getValue(EaselBlock.FACING);
        // Light is sampled at the block the canvas faces rather than at the easel's own position,
        // so the canvas is lit like the space in front of it.
        int light = LevelRenderer.getLightColor(entity.getLevel(), entity.getBlockPos().relative(facing));
        Matrix4f pose = poseStack.last().pose();
        Minecraft minecraft = Minecraft.getInstance();
        TextureAtlasSprite canvasSprite = minecraft.getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(CANVAS_TEXTURE);

        // One cutout buffer holds all atlas-textured geometry: canvas, slab walls, frame and
        // banner base. Paint goes to per-texture buffers inside renderPaint.
        VertexConsumer canvasBuffer = bufferSource.getBuffer(RenderType.cutout());
        // In banner mode only grid column 1, rows 0 and 1, is painted, matching the base that
        // spans u 0..1 and v 0.5..2.5. Any other tiles are not drawn, and a null half simply
        // leaves the base showing.
        if (entity.hasBanner()) {
            renderBannerBase(
                    entity,
                    facing,
                    pose,
                    canvasBuffer,
                    canvasSprite,
                    minecraft.getBlockRenderer().getBlockModel(Blocks.OAK_PLANKS.defaultBlockState()).getParticleIcon(),
                    light
            );
            EaselBlockEntity.Tile lower = entity.tile(1, 0);
            EaselBlockEntity.Tile upper = entity.tile(1, 1);
            if (lower != null) {
                renderPaint(entity, lower, 1, 0, facing, pose, bufferSource, light);
            }
            if (upper != null) {
                renderPaint(entity, upper, 1, 1, facing, pose, bufferSource, light);
            }
            return;
        }
        // Cell (x, y) covers u from x-1 to x and v from y+0.5 to y+1.5. So x=0 lies at u -1..0
        // beside the block, column 1 lies on the easel's own block, and row 2 reaches v 3.5.
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 3; x++) {
                EaselBlockEntity.Tile tile = entity.tile(x, y);
                if (tile == null) {
                    continue;
                }
                float minX = x - 1.0f;
                float minY = y + 0.5f;
                float maxX = minX + 1.0f;
                float maxY = minY + 1.0f;
                TextureAtlasSprite frameSprite = frameSprite(minecraft, tile);

                // Thickness and frame both check neighbouring cells, so adjacent tiles read as one
                // slab with one outer frame; paint comes last so it lands on top of the white
                // face.
                renderCanvasThickness(entity, x, y, facing, pose, canvasBuffer, frameSprite, light);
                emitRect(pose, canvasBuffer, canvasSprite, facing, plane(facing, CANVAS_OFFSET), minX, minY, maxX, maxY, 0.0f, 0.0f, 1.0f, 1.0f, light);
                renderFrame(entity, x, y, facing, pose, canvasBuffer, frameSprite, light);
                renderPaint(entity, tile, x, y, facing, pose, bufferSource, light);
            }
        }
    }

    private static void renderBannerBase(EaselBlockEntity entity, Direction facing, Matrix4f pose, VertexConsumer canvasBuffer, TextureAtlasSprite canvasSprite, TextureAtlasSprite frameSprite, int light) {
        // Both big faces carry the base colour. The front sits at twice the canvas offset, and the
        // back faces the opposite way at the slab's rear.
        float frontPlane = plane(facing, CANVAS_OFFSET * 2.0f);
        float backPlane = plane(facing, -CANVAS_THICKNESS);
        int baseColor = entity.bannerBaseColor();
        // Edge walls list their corners for north and east; south and west swap the two planes so
        // the winding still faces outward.
        boolean swapWalls = facing == Direction.SOUTH || facing == Direction.WEST;
        float wallFront = swapWalls ? backPlane : frontPlane;
        float wallBack = swapWalls ? frontPlane : backPlane;

        emitColoredRect(pose, canvasBuffer, canvasSprite, facing, frontPlane, 0.0f, 0.5f, 1.0f, 2.5f, 0.0f, 0.0f, 1.0f, 1.0f, light, baseColor);
        emitColoredRect(pose, canvasBuffer, canvasSprite, facing.getOpposite(), backPlane, 0.0f, 0.5f, 1.0f, 2.5f, 0.0f, 0.0f, 1.0f, 1.0f, light, baseColor);

        emitColoredQuad(pose, canvasBuffer, canvasSprite, localPosition(facing, wallFront, 0.0f, 0.5f), localPosition(facing, wallBack, 0.0f, 0.5f), localPosition(facing, wallBack, 0.0f, 2.5f), localPosition(facing, wallFront, 0.0f, 2.5f), leftNormal(facing), light, baseColor);
        emitColoredQuad(pose, canvasBuffer, canvasSprite, localPosition(facing, wallFront, 1.0f, 0.5f), localPosition(facing, wallFront, 1.0f, 2.5f), localPosition(facing, wallBack, 1.0f, 2.5f), localPosition(facing, wallBack, 1.0f, 0.5f), leftNormal(facing).getOpposite(), light, baseColor);
        emitColoredQuad(pose, canvasBuffer, canvasSprite, localPosition(facing, wallFront, 0.0f, 0.5f), localPosition(facing, wallFront, 1.0f, 0.5f), localPosition(facing, wallBack, 1.0f, 0.5f), localPosition(facing, wallBack, 0.0f, 0.5f), Direction.DOWN, light, baseColor);
        emitColoredQuad(pose, canvasBuffer, canvasSprite, localPosition(facing, wallFront, 0.0f, 2.5f), localPosition(facing, wallBack, 0.0f, 2.5f), localPosition(facing, wallBack, 1.0f, 2.5f), localPosition(facing, wallFront, 1.0f, 2.5f), Direction.UP, light, baseColor);

        // The frame strips lie 0.004 behind the back face (0.0665 against 0.0625) and face away,
        // so they show from behind the easel. The side strips sample the outer quarter of the
        // planks sprite, and the top and bottom strips sample an eighth.
        float frameInnerPlane = plane(facing, -0.0665f);
        emitRect(pose, canvasBuffer, frameSprite, facing.getOpposite(), frameInnerPlane, 0.04f, 0.55f, 0.13f, 2.45f, 0.0f, 0.0f, 0.25f, 1.0f, light);
        emitRect(pose, canvasBuffer, frameSprite, facing.getOpposite(), frameInnerPlane, 0.87f, 0.55f, 0.96f, 2.45f, 0.75f, 0.0f, 1.0f, 1.0f, light);
        emitRect(pose, canvasBuffer, frameSprite, facing.getOpposite(), frameInnerPlane, 0.03f, 2.36f, 0.97f, 2.48f, 0.0f, 0.0f, 1.0f, 0.125f, light);
        emitRect(pose, canvasBuffer, frameSprite, facing.getOpposite(), frameInnerPlane, 0.03f, 0.52f, 0.97f, 0.64f, 0.0f, 0.875f, 1.0f, 1.0f, light);
    }

    /**
     * Builds the slab's back face and its edge walls for one cell, all with the frame sprite
     * stretched across each quad.
     */
    private static void renderCanvasThickness(EaselBlockEntity entity, int x, int y, Direction facing, Matrix4f pose, VertexConsumer buffer, TextureAtlasSprite sprite, int light) {
        float minX = x - 1.0f;
        float minY = y + 0.5f;
        float maxX = minX + 1.0f;
        float maxY = minY + 1.0f;
        float frontPlane = plane(facing, CANVAS_OFFSET);
        float backPlane = plane(facing, -CANVAS_THICKNESS);
        // Wall corners are listed for north and east; south and west swap the two planes so the
        // winding still faces outward.
        boolean swapWalls = facing == Direction.SOUTH || facing == Direction.WEST;
        float wallFront = swapWalls ? backPlane : frontPlane;
        float wallBack = swapWalls ? frontPlane : backPlane;

        emitRect(pose, buffer, sprite, facing.getOpposite(), backPlane, minX, minY, maxX, maxY, 0.0f, 0.0f, 1.0f, 1.0f, light);
        // A wall is emitted only where no neighbouring tile exists, so seams inside a group stay
        // open. For example, in a row of two tiles the first gets only a left wall and the second
        // only a right wall.
        if (!entity.hasTile(x - 1, y)) {
            Direction normal = leftNormal(facing);
            emitQuad(pose, buffer, sprite, localPosition(facing, wallFront, minX, minY), localPosition(facing, wallBack, minX, minY), localPosition(facing, wallBack, minX, maxY), localPosition(facing, wallFront, minX, maxY), normal, light);
        }
        if (!entity.hasTile(x + 1, y)) {
            Direction normal = leftNormal(facing).getOpposite();
            emitQuad(pose, buffer, sprite, localPosition(facing, wallFront, maxX, minY), localPosition(facing, wallFront, maxX, maxY), localPosition(facing, wallBack, maxX, maxY), localPosition(facing, wallBack, maxX, minY), normal, light);
        }
        if (!entity.hasTile(x, y - 1)) {
            emitQuad(pose, buffer, sprite, localPosition(facing, wallFront, minX, minY), localPosition(facing, wallFront, maxX, minY), localPosition(facing, wallBack, maxX, minY), localPosition(facing, wallBack, minX, minY), Direction.DOWN, light);
        }
        if (!entity.hasTile(x, y + 1)) {
            emitQuad(pose, buffer, sprite, localPosition(facing, wallFront, minX, maxY), localPosition(facing, wallBack, minX, maxY), localPosition(facing, wallBack, maxX, maxY), localPosition(facing, wallFront, maxX, maxY), Direction.UP, light);
        }
    }

    /**
     * Lays one-sixteenth-wide border strips on the front of a cell, on each side where no
     * neighbour tile continues the canvas.
     */
    private static void renderFrame(EaselBlockEntity entity, int x, int y, Direction facing, Matrix4f pose, VertexConsumer buffer, TextureAtlasSprite sprite, int light) {
        float minX = x - 1.0f;
        float minY = y + 0.5f;
        float maxX = minX + 1.0f;
        float maxY = minY + 1.0f;
        // 0.003 is the outermost layer, so the strips cover the edges of the paint and gold
        // beneath them.
        float plane = plane(facing, 0.003f);

        if (!entity.hasTile(x, y + 1)) {
            // The top strip spans v from maxY-0.0625 to maxY and samples the matching last
            // sixteenth (0.9375..1) of the sprite's v range; the other three strips mirror this.
            emitRect(pose, buffer, sprite, facing, plane, minX, maxY - BORDER, maxX, maxY, 0.0f, 0.9375f, 1.0f, 1.0f, light);
        }
        if (!entity.hasTile(x, y - 1)) {
            emitRect(pose, buffer, sprite, facing, plane, minX, minY, maxX, minY + BORDER, 0.0f, 0.0f, 1.0f, 0.0625f, light);
        }
        if (!entity.hasTile(x - 1, y)) {
            emitRect(pose, buffer, sprite, facing, plane, minX, minY, minX + BORDER, maxY, 0.0f, 0.0f, 0.0625f, 1.0f, light);
        }
        if (!entity.hasTile(x + 1, y)) {
            emitRect(pose, buffer, sprite, facing, plane, maxX - BORDER, minY, maxX, maxY, 0.9375f, 0.0f, 1.0f, 1.0f, light);
        }
    }

    /**
     * Draws a tile's paint as one full-cell quad on the PAINT_OFFSET plane; a tile with empty
     * paint draws nothing.
     */
    private static void renderPaint(EaselBlockEntity entity, EaselBlockEntity.Tile tile, int x, int y, Direction facing, Matrix4f pose, MultiBufferSource bufferSource, int light) {
        FacePaint paint = tile.paint();
        if (paint.isEmpty()) {
            return;
        }
        float minX = x - 1.0f;
        float minY = y + 0.5f;
        float maxX = minX + 1.0f;
        float maxY = minY + 1.0f;
        PaintSurface paintSurface = surface(facing, minX, minY, maxX, maxY, PAINT_OFFSET);
        boolean banner = entity.hasBanner();
        // Textures are keyed by block position and cell, so every tile of every easel has its own
        // entry. Banner paint uses the opaque texture with a cutout type, and other paint uses a
        // translucent type.
        ResourceLocation texture = banner ? ClientPaintTextures.opaqueTextureFor(new EaselPaintKey(entity.getBlockPos(), x, y), paint) : ClientPaintTextures.textureFor(new EaselPaintKey(entity.getBlockPos(), x, y), paint, 255);
        emitPaintQuad(pose, bufferSource.getBuffer(banner ? RenderType.entityCutout(texture) : RenderType.entityTranslucent(texture)), paintSurface, light);

        if (paint.hasGoldLeaf()) {
            // Gold leaf is a second pass in its own render type, 0.00025 in front of the paint.
            // try-with-resources closes the material context right after the surface is emitted.
            VertexConsumer goldBuffer = bufferSource.getBuffer(GoldLeafPaintRenderer.renderType());
            try (GoldLeafPaintRenderer.GoldMaterialContext materialContext = GoldLeafPaintRenderer.beginGoldMaterial(goldBuffer)) {
                GoldLeafPaintRenderer.renderPaintSurface(pose, goldBuffer, surface(facing, minX, minY, maxX, maxY, GOLD_OFFSET), paint, light, 0.0f);
            }
        }
    }

    /**
     * Resolves the tile's frame block from the registry, falling back to oak planks when the id is
     * not registered. It then uses that block's particle icon as the frame texture.
     */
    private static TextureAtlasSprite frameSprite(Minecraft minecraft, EaselBlockEntity.Tile tile) {
        Block block = BuiltInRegistries.BLOCK.getOptional(tile.frameBlockId()).orElse(Blocks.OAK_PLANKS);
        return minecraft.getBlockRenderer().getBlockModel(block.defaultBlockState()).getParticleIcon();
    }

    /**
     * Gives the normal of the wall at minimum u. For north or south facings u runs along x, so
     * that wall faces WEST; for east or west it runs along z and faces NORTH. Negating it gives
     * the maximum-u wall.
     */
    private static Direction leftNormal(Direction facing) {
        return facing.getAxis() == Direction.Axis.Z ? Direction.WEST : Direction.NORTH;
    }

    /**
     * Maps in-plane (u, v) plus depth to block-local coordinates: u goes to x for Z-facing
     * canvases and to z for X-facing ones, and v is always y.
     */
    private static Vec3 localPosition(Direction facing, float plane, float u, float v) {
        if (facing.getAxis() == Direction.Axis.Z) {
            return new Vec3(u, v, plane);
        }
        return new Vec3(plane, v, u);
    }

    /**
     * Wraps a cell in a PaintSurface lying on the offset plane, with a zero-thickness box on the
     * facing axis; the remaining constructor arguments are passed as null.
     */
    private static PaintSurface surface(Direction facing, float minU, float minV, float maxU, float maxV, float plane) {
        double depth = plane(facing, plane);
        if (facing.getAxis() == Direction.Axis.Z) {
            return new PaintSurface(facing, new AABB(minU, minV, depth, maxU, maxV, depth), depth, minU, maxU, minV, maxV, null, null, null, null, null);
        }
        return new PaintSurface(facing, new AABB(depth, minV, minU, depth, maxV, maxU), depth, minU, maxU, minV, maxV, null, null, null, null, null);
    }

    /**
     * Uses the full 0..1 texture range, since the paint texture is a standalone image rather than
     * an atlas sprite. The vertex order follows the same winding rule as emitRect.
     */
    private static void emitPaintQuad(Matrix4f pose, VertexConsumer buffer, PaintSurface surface, int light) {
        if (usesFlippedWinding(surface.face())) {
            emitPaintVertex(pose, buffer, surface, 0.0f, 0.0f, light);
            emitPaintVertex(pose, buffer, surface, 0.0f, 1.0f, light);
            emitPaintVertex(pose, buffer, surface, 1.0f, 1.0f, light);
            emitPaintVertex(pose, buffer, surface, 1.0f, 0.0f, light);
            return;
        }
        emitPaintVertex(pose, buffer, surface, 0.0f, 0.0f, light);
        emitPaintVertex(pose, buffer, surface, 1.0f, 0.0f, light);
        emitPaintVertex(pose, buffer, surface, 1.0f, 1.0f, light);
        emitPaintVertex(pose, buffer, surface, 0.0f, 1.0f, light);
    }

    /**
     * Asks the surface to place the normalised (u, v) on the cell. The overlay is set here because
     * entity render types include an overlay element, which the cutout block format used by the
     * other emitters lacks.
     */
    private static void emitPaintVertex(Matrix4f pose, VertexConsumer buffer, PaintSurface surface, float u, float v, int light) {
        Vec3 position = surface.localPosition(u, v, 0.0f);
        buffer.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
                .setColor(-1)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(surface.face().getStepX(), surface.face().getStepY(), surface.face().getStepZ());
    }

    // Coordinate of the face plane on the facing axis, pushed outward by the offset.
    private static float plane(Direction facing, float offset) {
        // For example, plane(NORTH, 0.002) gives -0.002 and plane(SOUTH, 0.002) gives 1.002. A
        // negative offset moves inward, so -0.0625 gives 0.0625 and 0.9375.
        return (facing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1.0f : 0.0f)
                + (facing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? offset : -offset);
    }

    /**
     * Emits an axis-aligned rectangle on the given plane. uMin..vMax are fractions of the sprite
     * that sprite.getU/getV turn into atlas coordinates, so 0..1 covers the whole sprite.
     */
    private static void emitRect(Matrix4f pose, VertexConsumer buffer, TextureAtlasSprite sprite, Direction facing, float plane, float minU, float minV, float maxU, float maxV, float uMin, float vMin, float uMax, float vMax, int light) {
        if (usesFlippedWinding(facing)) {
            emitVertex(pose, buffer, sprite, facing, plane, minU, minV, uMin, vMin, light);
            emitVertex(pose, buffer, sprite, facing, plane, minU, maxV, uMin, vMax, light);
            emitVertex(pose, buffer, sprite, facing, plane, maxU, maxV, uMax, vMax, light);
            emitVertex(pose, buffer, sprite, facing, plane, maxU, minV, uMax, vMin, light);
            return;
        }
        emitVertex(pose, buffer, sprite, facing, plane, minU, minV, uMin, vMin, light);
        emitVertex(pose, buffer, sprite, facing, plane, maxU, minV, uMax, vMin, light);
        emitVertex(pose, buffer, sprite, facing, plane, maxU, maxV, uMax, vMax, light);
        emitVertex(pose, buffer, sprite, facing, plane, minU, maxV, uMin, vMax, light);
    }

    private static void emitColoredRect(Matrix4f pose, VertexConsumer buffer, TextureAtlasSprite sprite, Direction facing, float plane, float minU, float minV, float maxU, float maxV, float uMin, float vMin, float uMax, float vMax, int light, int color) {
        if (usesFlippedWinding(facing)) {
            emitColoredVertex(pose, buffer, sprite, facing, plane, minU, minV, uMin, vMin, light, color);
            emitColoredVertex(pose, buffer, sprite, facing, plane, minU, maxV, uMin, vMax, light, color);
            emitColoredVertex(pose, buffer, sprite, facing, plane, maxU, maxV, uMax, vMax, light, color);
            emitColoredVertex(pose, buffer, sprite, facing, plane, maxU, minV, uMax, vMin, light, color);
            return;
        }
        emitColoredVertex(pose, buffer, sprite, facing, plane, minU, minV, uMin, vMin, light, color);
        emitColoredVertex(pose, buffer, sprite, facing, plane, maxU, minV, uMax, vMin, light, color);
        emitColoredVertex(pose, buffer, sprite, facing, plane, maxU, maxV, uMax, vMax, light, color);
        emitColoredVertex(pose, buffer, sprite, facing, plane, minU, maxV, uMin, vMax, light, color);
    }

    /**
     * Unlike emitRect, the caller supplies the four corners and so fixes the winding. The sprite
     * is mapped a(0,0), b(1,0), c(1,1), d(0,1) regardless of the quad's size.
     */
    private static void emitQuad(Matrix4f pose, VertexConsumer buffer, TextureAtlasSprite sprite, Vec3 a, Vec3 b, Vec3 c, Vec3 d, Direction normal, int light) {
        emitQuadVertex(pose, buffer, sprite, a, normal, 0.0f, 0.0f, light);
        emitQuadVertex(pose, buffer, sprite, b, normal, 1.0f, 0.0f, light);
        emitQuadVertex(pose, buffer, sprite, c, normal, 1.0f, 1.0f, light);
        emitQuadVertex(pose, buffer, sprite, d, normal, 0.0f, 1.0f, light);
    }

    /**
     * No overlay element is written, matching the block vertex format of the cutout buffer these
     * quads go to. Colour -1 is opaque white, which leaves the sprite untinted.
     */
    private static void emitQuadVertex(Matrix4f pose, VertexConsumer buffer, TextureAtlasSprite sprite, Vec3 position, Direction normal, float u, float v, int light) {
        buffer.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
                .setColor(-1)
                .setUv(sprite.getU(u), sprite.getV(v))
                .setLight(light)
                .setNormal(normal.getStepX(), normal.getStepY(), normal.getStepZ());
    }

    /**
     * Same corner and UV layout as emitQuad, but tinted with the given ARGB colour.
     */
    private static void emitColoredQuad(Matrix4f pose, VertexConsumer buffer, TextureAtlasSprite sprite, Vec3 a, Vec3 b, Vec3 c, Vec3 d, Direction normal, int light, int color) {
        emitColoredQuadVertex(pose, buffer, sprite, a, normal, 0.0f, 0.0f, light, color);
        emitColoredQuadVertex(pose, buffer, sprite, b, normal, 1.0f, 0.0f, light, color);
        emitColoredQuadVertex(pose, buffer, sprite, c, normal, 1.0f, 1.0f, light, color);
        emitColoredQuadVertex(pose, buffer, sprite, d, normal, 0.0f, 1.0f, light, color);
    }

    private static void emitColoredQuadVertex(Matrix4f pose, VertexConsumer buffer, TextureAtlasSprite sprite, Vec3 position, Direction normal, float u, float v, int light, int color) {
        buffer.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
                .setColor(color)
                .setUv(sprite.getU(u), sprite.getV(v))
                .setLight(light)
                .setNormal(normal.getStepX(), normal.getStepY(), normal.getStepZ());
    }

    /**
     * Untinted form of emitColoredVertex, passing -1 so the texture keeps its own colours.
     */
    private static void emitVertex(Matrix4f pose, VertexConsumer buffer, TextureAtlasSprite sprite, Direction facing, float plane, float u, float v, float spriteU, float spriteV, int light) {
        emitColoredVertex(pose, buffer, sprite, facing, plane, u, v, spriteU, spriteV, light, -1);
    }

    /**
     * Places the vertex with the same axis mapping as localPosition and takes its normal from the
     * facing.
     */
    private static void emitColoredVertex(Matrix4f pose, VertexConsumer buffer, TextureAtlasSprite sprite, Direction facing, float plane, float u, float v, float spriteU, float spriteV, int light, int color) {
        float x;
        float y = v;
        float z;
        if (facing.getAxis() == Direction.Axis.Z) {
            x = u;
            z = plane;
        } else {
            x = plane;
            z = u;
        }

        buffer.addVertex(pose, x, y, z)
                .setColor(color)
                .setUv(sprite.getU(spriteU), sprite.getV(spriteV))
                .setLight(light)
                .setNormal(facing.getStepX(), facing.getStepY(), facing.getStepZ());
    }

    /**
     * Reverses vertex order for the facings where u runs against the viewer's right. Seen from the
     * north, x grows to the left, so the unflipped min-to-max order would wind clockwise; the same
     * holds for east, where z grows to the left.
     */
    private static boolean usesFlippedWinding(Direction facing) {
        return facing == Direction.UP || facing == Direction.NORTH || facing == Direction.EAST;
    }

    /**
     * Texture key for ClientPaintTextures; record equality means the same easel position and cell
     * map to the same texture entry.
     */
    private record EaselPaintKey(BlockPos pos, int x, int y) {
    }
}
