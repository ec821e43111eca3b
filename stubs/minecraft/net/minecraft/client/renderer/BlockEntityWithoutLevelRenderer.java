// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer (plain: an item whose block is drawn by its block entity's renderer, on a block entity of its own with no level).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Map;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityWithoutLevelRenderer {
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers;

    @SuppressWarnings("unchecked")
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
        if (renderers == null) {
            renderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context());
        }
        if (stack.getItem() instanceof BlockItem item && item.getBlock() instanceof EntityBlock block) {
            BlockEntity blockEntity = block.newBlockEntity(BlockPos.ZERO, item.getBlock().defaultBlockState());
            BlockEntityRenderer<BlockEntity> renderer = blockEntity == null ? null : (BlockEntityRenderer<BlockEntity>) renderers.get(blockEntity.getType());
            if (renderer != null) {
                renderer.render(blockEntity, 0.0F, poseStack, buffers, light, overlay);
            }
        }
    }
}
