// Stand-in for Supplementaries (net.mehvahdjukaar.supplementaries): client.renderers.tiles.BuntingBlockTileRenderer, swinging buntings, or the still baked ones (plain).
package net.mehvahdjukaar.supplementaries.client.renderers.tiles;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;
import java.util.Map;

import net.mehvahdjukaar.supplementaries.client.ModMaterials;
import net.mehvahdjukaar.supplementaries.client.block_models.RopeBuntingsBakedModel;
import net.mehvahdjukaar.supplementaries.common.block.tiles.BuntingBlockTile;
import net.mehvahdjukaar.supplementaries.configs.ClientConfigs;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.resources.model.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;

public class BuntingBlockTileRenderer implements BlockEntityRenderer<BuntingBlockTile> {
    private static final ModelPart BUNTING = new ModelPart(List.of(new ModelPart.Cube(0, 0, -4, 0, 7, 8, 12, 0, 32, 32)), Map.of());
    private static final RopeBuntingsBakedModel MODEL = new RopeBuntingsBakedModel();

    @Override
    public void render(BuntingBlockTile tile, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            int packedOverlay) {
        if (!ClientConfigs.Blocks.BUNTING_ANIMATION.get()) {
            // Still buntings are the block's baked model, built from the tile's model data (the host meshes no chunks, so it lands here).
            VertexConsumer consumer = buffer.getBuffer(RenderType.cutout());
            PoseStack.Pose at = poseStack.last();
            for (BufferBuilder.Vertex v : MODEL.getBlockQuads(tile.getBlockState(), null, RandomSource.create(), RenderType.cutout(),
                    tile.getExtraModelData())) {
                consumer.addVertex(at.pose(), v.x, v.y, v.z).setColor(v.color).setUv(v.u, v.v).setOverlay(v.overlay).setLight(packedLight)
                        .setNormal(at, v.nx, v.ny, v.nz);
            }
            return;
        }
        long time = tile.getLevel() == null ? 0 : tile.getLevel().getGameTime();
        BlockPos pos = tile.getBlockPos();
        for (Direction side : Direction.Plane.HORIZONTAL) {
            DyeColor dye = BuntingBlockTile.dyeOf(tile.getItem(tile.slotForSide(side)));
            if (dye != null) {
                float animation = 0.1F * Mth.sin((time + partialTicks) / 20.0F + side.get2DDataValue());
                renderBunting(dye, side, animation, poseStack, null, buffer, packedLight, packedOverlay, pos, pos.asLong());
            }
        }
    }

    /** Draws one bunting on a side, swung by the animation angle, into the buffer (or into the given consumer when there is none). */
    public static void renderBunting(DyeColor color, Direction side, float animation, PoseStack poseStack, VertexConsumer vertexConsumer,
            MultiBufferSource buffer, int packedLight, int packedOverlay, BlockPos pos, long seed) {
        Map<DyeColor, Material> materials = ModMaterials.BUNTING_MATERIAL;
        Material material = materials.get(color);
        VertexConsumer consumer = buffer == null ? vertexConsumer : material.buffer(buffer, RenderType::entityCutoutNoCull);
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.5F, 0.5F);
        poseStack.mulPose(Axis.YP.rotationDegrees(-side.toYRot()));
        BUNTING.xRot = animation;
        BUNTING.render(poseStack, consumer, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
