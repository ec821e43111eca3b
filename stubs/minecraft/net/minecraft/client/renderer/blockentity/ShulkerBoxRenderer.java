// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.blockentity.ShulkerBoxRenderer (plain: the shulker model turned to the box's facing, its lid raised and turned by the opening progress).
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.ShulkerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.resources.model.Material;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;

public class ShulkerBoxRenderer implements BlockEntityRenderer<ShulkerBoxBlockEntity> {
    private final ShulkerModel<?> model = new ShulkerModel<>(new ModelPart(List.of(), Map.of(
            "base", part(0, 28, -8, -8, -8, 16, 8, 16, 24), "lid", part(0, 0, -8, -16, -8, 16, 12, 16, 24), "head", part(0, 52, -3, 0, -3, 6, 6, 6, 12))));

    public ShulkerBoxRenderer(BlockEntityRendererProvider.Context context) {
    }

    private static ModelPart part(int u, int v, float x, float y, float z, float width, float height, float depth, float pivotY) {
        ModelPart part = new ModelPart(List.of(new ModelPart.Cube(u, v, x, y, z, width, height, depth, 64, 64)), Map.of());
        part.y = pivotY;
        return part;
    }

    @Override
    public void render(ShulkerBoxBlockEntity box, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
        Direction facing = box.getLevel() == null ? Direction.UP : box.getBlockState().getValue(ShulkerBoxBlock.FACING);
        DyeColor color = ((ShulkerBoxBlock) box.getBlockState().getBlock()).getColor();
        Material material = new Material(Sheets.SHULKER_SHEET, ResourceLocation.withDefaultNamespace("entity/shulker/shulker" + (color == null ? "" : "_" + color.getName())));
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.5F, 0.5F);
        // The game also scales by 0.9995 before this turn; this stub draws at full size.
        poseStack.mulPose(facing.getRotation());
        poseStack.scale(1.0F, -1.0F, -1.0F);
        poseStack.translate(0.0F, -1.0F, 0.0F);
        ModelPart lid = model.getLid();
        lid.y = 24.0F - box.getProgress(partialTick) * 8.0F;
        lid.yRot = (float) Math.toRadians(270.0F * box.getProgress(partialTick));
        model.renderToBuffer(poseStack, material.buffer(buffers, RenderType::entityCutoutNoCull), light, overlay);
        poseStack.popPose();
    }
}
