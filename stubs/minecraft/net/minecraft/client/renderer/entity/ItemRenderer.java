// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.entity.ItemRenderer (plain: block items use their block model, other items a flat sprite model).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;

public class ItemRenderer {
    private static final ModelPart.Cube CUBE = new ModelPart.Cube(0, 0, 0, 0, 0, 16, 16, 16, 64, 32);
    private static final ModelPart.Cube FLAT = new ModelPart.Cube(0, 0, 0, 0, 7.5F, 16, 16, 1, 34, 17);

    private final BlockEntityWithoutLevelRenderer blockEntityRenderer = new BlockEntityWithoutLevelRenderer();

    // An item whose block is drawn by its block entity, and the shield, go to the block-entity item renderer; others draw their model.
    public void render(ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay, BakedModel model) {
        if (stack.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        // The game applies the model's display transform for the context and centres it before
        // drawing, and hands items to the block-entity renderer when their model is a custom
        // renderer; this stub does neither, choosing by block render shape or the shield instead.
        if (stack.getItem() instanceof BlockItem blockItem && blockItem.getBlock().defaultBlockState().getRenderShape() == RenderShape.ENTITYBLOCK_ANIMATED
                || stack.is(Items.SHIELD)) {
            blockEntityRenderer.renderByItem(stack, displayContext, poseStack, buffers, light, overlay);
        } else {
            renderModelLists(model, stack, light, overlay, poseStack, buffers.getBuffer(model.getRenderTypes(stack, false).get(0)));
        }
        poseStack.popPose();
    }

    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        if (stack.getItem() instanceof BlockItem blockItem) {
            return Minecraft.getInstance().getBlockRenderer().getBlockModel(blockItem.getBlock().defaultBlockState());
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        ResourceLocation sprite = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "item/" + id.getPath());
        return new SimpleBakedModel(Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(sprite), false);
    }

    public void renderModelLists(BakedModel model, ItemStack stack, int light, int overlay, PoseStack poseStack, VertexConsumer consumer) {
        (model.isGui3d() ? CUBE : FLAT).compile(poseStack.last(), model.getParticleIcon().wrap(consumer), light, overlay, -1);
    }
}
