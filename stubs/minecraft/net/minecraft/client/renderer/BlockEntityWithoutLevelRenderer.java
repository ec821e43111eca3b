// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer (plain: an item whose block is drawn by its block entity's renderer, on a block entity of its own with no level; the shield by its model, its plate in the banner's colours once decorated).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.Map;
import net.minecraft.client.model.ShieldModel;
import net.minecraft.client.renderer.blockentity.BannerRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.resources.model.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityWithoutLevelRenderer {
    private static final Material SHIELD = new Material(ResourceLocation.withDefaultNamespace("textures/atlas/shield_patterns.png"), ResourceLocation.withDefaultNamespace("entity/shield_base"));
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers;
    private ShieldModel shieldModel = new ShieldModel();

    @SuppressWarnings("unchecked")
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
        if (renderers == null) {
            renderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context());
        }
        // Each call builds a fresh block entity at the zero position and applies no data from the
        // stack; Minecraft keeps fixed block entities for the blocks it draws this way and loads
        // data such as banner patterns from the stack.
        if (stack.getItem() instanceof BlockItem item && item.getBlock() instanceof EntityBlock block) {
            BlockEntity blockEntity = block.newBlockEntity(BlockPos.ZERO, item.getBlock().defaultBlockState());
            BlockEntityRenderer<BlockEntity> renderer = blockEntity == null ? null : (BlockEntityRenderer<BlockEntity>) renderers.get(blockEntity.getType());
            if (renderer != null) {
                renderer.render(blockEntity, 0.0F, poseStack, buffers, light, overlay);
            }
        } else if (stack.is(Items.SHIELD)) {
            DyeColor baseColor = stack.get(DataComponents.BASE_COLOR);
            poseStack.pushPose();
            poseStack.scale(1.0F, -1.0F, -1.0F);
            VertexConsumer consumer = SHIELD.buffer(buffers, shieldModel::renderType);
            shieldModel.handle().render(poseStack, consumer, light, overlay);
            if (baseColor != null) {
                BannerRenderer.renderPatterns(poseStack, buffers, light, overlay, shieldModel.plate(), SHIELD, false, baseColor,
                        stack.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY));
            } else {
                shieldModel.plate().render(poseStack, consumer, light, overlay);
            }
            poseStack.popPose();
        }
    }
}
