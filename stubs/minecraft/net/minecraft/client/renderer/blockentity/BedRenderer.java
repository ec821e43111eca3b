// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.blockentity.BedRenderer (plain: each half of a bed drawn as one box with its colour's bed texture).
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.resources.model.Material;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.entity.BedBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;

public class BedRenderer implements BlockEntityRenderer<BedBlockEntity> {
    private final ModelPart headRoot = new ModelPart(List.of(new ModelPart.Cube(0, 0, 0, 0, 0, 16, 16, 6, 64, 64)), Map.of());
    private final ModelPart footRoot = new ModelPart(List.of(new ModelPart.Cube(0, 22, 0, 0, 0, 16, 16, 6, 64, 64)), Map.of());

    public BedRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(BedBlockEntity bed, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        BlockState state = bed.getBlockState();
        Material material = new Material(Sheets.BED_SHEET, ResourceLocation.withDefaultNamespace("entity/bed/" + ((BedBlock) state.getBlock()).getColor().getName()));
        if (bed.getLevel() == null) {
            renderPiece(poseStack, bufferSource, headRoot, Direction.SOUTH, material, packedLight, packedOverlay, false);
            renderPiece(poseStack, bufferSource, footRoot, Direction.SOUTH, material, packedLight, packedOverlay, true);
            return;
        }
        ModelPart part = state.getValue(BedBlock.PART) == BedPart.HEAD ? headRoot : footRoot;
        renderPiece(poseStack, bufferSource, part, state.getValue(BedBlock.FACING), material, packedLight, packedOverlay, false);
    }

    private void renderPiece(PoseStack poseStack, MultiBufferSource bufferSource, ModelPart modelPart, Direction direction, Material material, int packedLight, int packedOverlay, boolean foot) {
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.0F, 0.5F);
        poseStack.mulPose(Axis.YP.rotationDegrees(-direction.toYRot()));
        // The game also turns the model 90 degrees about X to lay it flat and raises it; here each
        // half's box is only turned about Y, and the foot is moved back one block.
        poseStack.translate(-0.5F, 0.0F, foot ? -1.5F : -0.5F);
        modelPart.render(poseStack, material.buffer(bufferSource, RenderType::entitySolid), packedLight, packedOverlay);
        poseStack.popPose();
    }
}
