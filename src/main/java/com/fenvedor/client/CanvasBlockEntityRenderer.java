/*
 * Draws a canvas block entity as a thin slab set against one side of its block. The slab has a
 * white-wool front panel, a back face and side walls that use the frame block's particle sprite,
 * and a border strip around the front. Quads are emitted directly in block-local coordinates: u
 * runs across the face and v runs up it, the facing decides whether u maps to x (north/south) or
 * to z (east/west), and plane() supplies the depth coordinate. Each side wall and each border
 * strip is skipped when CanvasBlock.connectsToCanvas reports a neighbouring canvas on that side,
 * so adjacent canvases read as one surface.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenvedor.CanvasBlock;
import com.fenvedor.CanvasBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class CanvasBlockEntityRenderer implements BlockEntityRenderer<CanvasBlockEntity> {
    /**
     * The panel and the frame are nudged off the slab face by different amounts. The frame at
     * 0.003 lies further out than the panel at 0.0005, so the border draws over the wool without
     * z-fighting.
     */
    private static final float PANEL_OFFSET = 0.0005F;
    private static final float FRAME_OFFSET = 0.003F;
    /**
     * The slab depth and the border width are both 1/16 of a block.
     */
    private static final float CANVAS_THICKNESS = 0.0625F;
    private static final float BORDER = 0.0625F;
    private static final ResourceLocation CANVAS_TEXTURE = ResourceLocation.withDefaultNamespace("block/white_wool");

    public CanvasBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(
        CanvasBlockEntity blockEntity,
        float partialTick,
        PoseStack poseStack,
        MultiBufferSource bufferSource,
        int packedLight,
        int packedOverlay
    ) {
        // getValue(FACING) would throw if the block state were no longer a CanvasBlock, so
        // rendering stops here in that case.
        if (blockEntity.getLevel() == null || !(blockEntity.getBlockState().getBlock() instanceof CanvasBlock)) {
            return;
        }

        Direction facing = blockEntity.getBlockState().getValue(CanvasBlock.FACING);
        BlockPos pos = blockEntity.getBlockPos();
        // Light is sampled from the block the canvas faces toward, not from the canvas's own
        // position.
        int light = LevelRenderer.getLightColor(blockEntity.getLevel(), pos.relative(facing));
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.cutout());
        Matrix4f matrix = poseStack.last().pose();

        Minecraft minecraft = Minecraft.getInstance();
        TextureAtlasSprite canvasSprite = minecraft.getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
            .apply(CANVAS_TEXTURE);
        TextureAtlasSprite frameSprite = frameSprite(minecraft, blockEntity);

        // The back and walls go first, then the wool front, then the frame strips on top of it.
        renderCanvasThickness(blockEntity.getLevel(), pos, facing, matrix, consumer, frameSprite, light);
        emitRect(matrix, consumer, canvasSprite, facing, plane(facing, PANEL_OFFSET), 0.0F, 0.0F, 1.0F, 1.0F, light);
        renderFrame(blockEntity.getLevel(), pos, facing, matrix, consumer, frameSprite, light);
    }

    private static void renderCanvasThickness(
        BlockGetter level,
        BlockPos pos,
        Direction facing,
        Matrix4f matrix,
        VertexConsumer consumer,
        TextureAtlasSprite frameSprite,
        int light
    ) {
        // For NORTH, front is 0.937 and back is 1.0, so the slab hugs the block's south edge. For
        // SOUTH, front is 0.063 and back is 0.0.
        float front = plane(facing, PANEL_OFFSET);
        float back = plane(facing, -CANVAS_THICKNESS);
        Direction backNormal = facing.getOpposite();
        emitRect(matrix, consumer, frameSprite, backNormal, back, 0.0F, 0.0F, 1.0F, 1.0F, light);
        // For these facings the front plane lies past the back plane on its axis, so the wall
        // corners swap planes to keep each wall winding outward.
        if (facing == Direction.SOUTH || facing == Direction.WEST) {
            float swap = front;
            front = back;
            back = swap;
        }

        // The wall on the u = 0 side spans the full height, from the front plane to the back
        // plane.
        if (!CanvasBlock.connectsToCanvas(level, pos.relative(uMinusDirection(facing)), facing)) {
            Direction normal = leftNormal(facing);
            Vec3 a = localPosition(facing, front, 0.0F, 0.0F);
            Vec3 b = localPosition(facing, back, 0.0F, 0.0F);
            Vec3 c = localPosition(facing, back, 0.0F, 1.0F);
            Vec3 d = localPosition(facing, front, 0.0F, 1.0F);
            emitQuad(matrix, consumer, frameSprite, a, b, c, d, normal, light);
        }

        if (!CanvasBlock.connectsToCanvas(level, pos.relative(uPlusDirection(facing)), facing)) {
            Direction normal = leftNormal(facing).getOpposite();
            Vec3 a = localPosition(facing, front, 1.0F, 0.0F);
            Vec3 b = localPosition(facing, front, 1.0F, 1.0F);
            Vec3 c = localPosition(facing, back, 1.0F, 1.0F);
            Vec3 d = localPosition(facing, back, 1.0F, 0.0F);
            emitQuad(matrix, consumer, frameSprite, a, b, c, d, normal, light);
        }

        // The bottom and top walls run along the full u width at v = 0 and v = 1, with normals
        // DOWN and UP.
        if (!CanvasBlock.connectsToCanvas(level, pos.below(), facing)) {
            Vec3 a = localPosition(facing, front, 0.0F, 0.0F);
            Vec3 b = localPosition(facing, front, 1.0F, 0.0F);
            Vec3 c = localPosition(facing, back, 1.0F, 0.0F);
            Vec3 d = localPosition(facing, back, 0.0F, 0.0F);
            emitQuad(matrix, consumer, frameSprite, a, b, c, d, Direction.DOWN, light);
        }

        if (!CanvasBlock.connectsToCanvas(level, pos.above(), facing)) {
            Vec3 a = localPosition(facing, front, 0.0F, 1.0F);
            Vec3 b = localPosition(facing, back, 0.0F, 1.0F);
            Vec3 c = localPosition(facing, back, 1.0F, 1.0F);
            Vec3 d = localPosition(facing, front, 1.0F, 1.0F);
            emitQuad(matrix, consumer, frameSprite, a, b, c, d, Direction.UP, light);
        }
    }

    private static void renderFrame(
        BlockGetter level,
        BlockPos pos,
        Direction facing,
        Matrix4f matrix,
        VertexConsumer consumer,
        TextureAtlasSprite sprite,
        int light
    ) {
        float frontPlane = plane(facing, FRAME_OFFSET);
        // The top strip covers v from 0.9375 to 1, and the other strips mirror it at the bottom,
        // left and right edges. Corners overlap where two strips are both drawn.
        float innerTop = 1.0F - BORDER;

        if (!CanvasBlock.connectsToCanvas(level, pos.above(), facing)) {
            emitRect(matrix, consumer, sprite, facing, frontPlane, 0.0F, innerTop, 1.0F, 1.0F, light);
        }
        if (!CanvasBlock.connectsToCanvas(level, pos.below(), facing)) {
            emitRect(matrix, consumer, sprite, facing, frontPlane, 0.0F, 0.0F, 1.0F, BORDER, light);
        }
        if (!CanvasBlock.connectsToCanvas(level, pos.relative(uMinusDirection(facing)), facing)) {
            emitRect(matrix, consumer, sprite, facing, frontPlane, 0.0F, 0.0F, BORDER, 1.0F, light);
        }
        if (!CanvasBlock.connectsToCanvas(level, pos.relative(uPlusDirection(facing)), facing)) {
            emitRect(matrix, consumer, sprite, facing, frontPlane, 1.0F - BORDER, 0.0F, 1.0F, 1.0F, light);
        }
    }

    /**
     * A frame id that is missing from the block registry falls back to oak planks. The particle
     * icon of the default state's model serves as one sprite for every frame face.
     */
    private static TextureAtlasSprite frameSprite(Minecraft minecraft, CanvasBlockEntity blockEntity) {
        Block frameBlock = BuiltInRegistries.BLOCK.getOptional(blockEntity.frameBlockId()).orElse(Blocks.OAK_PLANKS);
        return minecraft.getBlockRenderer().getBlockModel(frameBlock.defaultBlockState()).getParticleIcon();
    }

    /**
     * The base depth is 1/16 from the side the slab sits on, and epsilon is added along the
     * facing's axis direction. Example: for NORTH with PANEL_OFFSET, 1 - 0.0625 = 0.9375, minus
     * 0.0005 gives 0.937. With -CANVAS_THICKNESS it gives 1.0. For SOUTH, 0.0625 + 0.0005 gives
     * 0.063.
     */
    private static float plane(Direction facing, float epsilon) {
        float positivePlaneOffset = switch (facing) {
            case SOUTH, EAST -> CANVAS_THICKNESS;
            default -> 1.0F - CANVAS_THICKNESS;
        };
        return positivePlaneOffset + (facing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? epsilon : -epsilon);
    }

    /**
     * For Z-axis facings u maps to x, so u = 0 lies to the west and u = 1 to the east. For X-axis
     * facings u maps to z, so those sides are north and south.
     */
    private static Direction uMinusDirection(Direction facing) {
        return facing.getAxis() == Direction.Axis.Z ? Direction.WEST : Direction.NORTH;
    }

    private static Direction uPlusDirection(Direction facing) {
        return facing.getAxis() == Direction.Axis.Z ? Direction.EAST : Direction.SOUTH;
    }

    /**
     * This gives the same direction as uMinusDirection and serves as the outward normal of the u =
     * 0 wall.
     */
    private static Direction leftNormal(Direction facing) {
        return facing.getAxis() == Direction.Axis.Z ? Direction.WEST : Direction.NORTH;
    }

    /**
     * v always becomes y, and the facing's axis decides whether u or plane becomes x.
     */
    private static Vec3 localPosition(Direction facing, float plane, float u, float v) {
        return facing.getAxis() == Direction.Axis.Z
            ? new Vec3(u, v, plane)
            : new Vec3(plane, v, u);
    }

    private static void emitRect(
        Matrix4f matrix,
        VertexConsumer consumer,
        TextureAtlasSprite sprite,
        Direction facing,
        float plane,
        float uMin,
        float vMin,
        float uMax,
        float vMax,
        int light
    ) {
        // Vertex order decides which side of the quad is front-facing. The order is reversed for
        // NORTH, EAST and UP, so the visible side points along the facing.
        if (usesFlippedWinding(facing)) {
            emitVertex(matrix, consumer, sprite, facing, plane, uMin, vMin, light);
            emitVertex(matrix, consumer, sprite, facing, plane, uMin, vMax, light);
            emitVertex(matrix, consumer, sprite, facing, plane, uMax, vMax, light);
            emitVertex(matrix, consumer, sprite, facing, plane, uMax, vMin, light);
        } else {
            emitVertex(matrix, consumer, sprite, facing, plane, uMin, vMin, light);
            emitVertex(matrix, consumer, sprite, facing, plane, uMax, vMin, light);
            emitVertex(matrix, consumer, sprite, facing, plane, uMax, vMax, light);
            emitVertex(matrix, consumer, sprite, facing, plane, uMin, vMax, light);
        }
    }

    /**
     * The whole sprite is stretched from corner a (0,0) to corner d (0,1) whatever the quad's
     * size. On a 1/16-deep wall the texture is therefore squeezed.
     */
    private static void emitQuad(
        Matrix4f matrix,
        VertexConsumer consumer,
        TextureAtlasSprite sprite,
        Vec3 a,
        Vec3 b,
        Vec3 c,
        Vec3 d,
        Direction normal,
        int light
    ) {
        emitQuadVertex(matrix, consumer, sprite, a, normal, 0.0F, 0.0F, light);
        emitQuadVertex(matrix, consumer, sprite, b, normal, 1.0F, 0.0F, light);
        emitQuadVertex(matrix, consumer, sprite, c, normal, 1.0F, 1.0F, light);
        emitQuadVertex(matrix, consumer, sprite, d, normal, 0.0F, 1.0F, light);
    }

    private static void emitQuadVertex(
        Matrix4f matrix,
        VertexConsumer consumer,
        TextureAtlasSprite sprite,
        Vec3 position,
        Direction normal,
        float u,
        float v,
        int light
    ) {
        // getU and getV map a 0..1 fraction into this sprite's region of the block atlas.
        consumer.addVertex(matrix, (float) position.x, (float) position.y, (float) position.z)
            .setColor(0xFFFFFFFF)
            .setUv(sprite.getU(u), sprite.getV(v))
            .setLight(light)
            .setNormal(normal.getStepX(), normal.getStepY(), normal.getStepZ());
    }

    /**
     * u and v serve both as the position and as the texture fraction, so a rectangle shows only
     * its matching part of the sprite. For example, the top border strip at v 0.9375..1 samples
     * the top 1/16 of the sprite.
     */
    private static void emitVertex(
        Matrix4f matrix,
        VertexConsumer consumer,
        TextureAtlasSprite sprite,
        Direction facing,
        float plane,
        float u,
        float v,
        int light
    ) {
        float x;
        float z;
        if (facing.getAxis() == Direction.Axis.Z) {
            x = u;
            z = plane;
        } else {
            x = plane;
            z = u;
        }
        // The normal is the facing itself, so every face drawn through this path is lit as if it
        // faced the viewer side.
        consumer.addVertex(matrix, x, v, z)
            .setColor(0xFFFFFFFF)
            .setUv(sprite.getU(u), sprite.getV(v))
            .setLight(light)
            .setNormal(facing.getStepX(), facing.getStepY(), facing.getStepZ());
    }

    private static boolean usesFlippedWinding(Direction facing) {
        return facing == Direction.UP || facing == Direction.NORTH || facing == Direction.EAST;
    }
}
