/*
 * Draws a shingle-stair item stack by rendering its neutral variant's baked model with every
 * vertex forced to one opaque color resolved for the stack. render returns false when the stack is
 * not a shingle stair or when no color or no neutral stack is available. It returns true only once
 * at least one model list has been drawn. FixedColorVertexConsumer wraps each requested buffer and
 * replaces whatever vertex color the model lists supply.
 */
package com.fenvedor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenvedor.ItemTrueColorResolver;
import com.fenvedor.NamedPaintColor;
import com.fenvedor.QuarkDyeSupport;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemStack;

public final class QuarkDyeItemOverlayRenderer {
    public static boolean render(ItemStack stack, PoseStack poseStack,
            MultiBufferSource buffers, int packedLight, int packedOverlay) {
        if (!QuarkDyeSupport.isShingleStairItem(stack)) {
            return false;
        }
        NamedPaintColor color = ItemTrueColorResolver.color(stack);
        ItemStack neutral = QuarkDyeSupport.neutralShingleStairItem(stack);
        if (color == null || neutral.isEmpty()) {
            return false;
        }

        // When the buffers are a BufferSource, batches are ended before and after the draw, so
        // anything queued earlier and this recolored geometry are flushed separately.
        MultiBufferSource.BufferSource bufferSource = buffers instanceof MultiBufferSource.BufferSource source
                ? source : null;
        if (bufferSource != null) {
            bufferSource.endBatch();
        }
        boolean rendered = false;
        try {
            Minecraft minecraft = Minecraft.getInstance();
            ItemRenderer itemRenderer = minecraft.getItemRenderer();
            // The model comes from the neutral stack, not the original one, with no entity and a
            // seed of 0.
            BakedModel base = itemRenderer.getModel(neutral, minecraft.level, null, 0);
            // The alpha is forced to opaque and only the RGB is kept, e.g. 0x40123456 becomes
            // 0xFF123456.
            int argb = 0xff000000 | (color.argb() & 0x00ffffff);
            // Every render pass and each of its render types is drawn; if none yields a render
            // type, rendered stays false and the caller gets false.
            for (BakedModel model : base.getRenderPasses(neutral, true)) {
                for (RenderType type : model.getRenderTypes(neutral, true)) {
                    itemRenderer.renderModelLists(model, neutral, packedLight, packedOverlay,
                            poseStack, new FixedColorVertexConsumer(buffers.getBuffer(type), argb));
                    rendered = true;
                }
            }
        } finally {
            // Runs in finally, so the batch is still ended if model rendering throws.
            if (bufferSource != null) {
                bufferSource.endBatch();
            }
        }
        return rendered;
    }

    /**
     * Forwards vertex data to the wrapped consumer unchanged, except color, which always becomes
     * the channels fixed at construction.
     */
    private static final class FixedColorVertexConsumer implements VertexConsumer {
        private final VertexConsumer delegate;
        private final int red;
        private final int green;
        private final int blue;
        private final int alpha;

        private FixedColorVertexConsumer(VertexConsumer delegate, int argb) {
            this.delegate = delegate;
            // Unpacks ARGB by shifting, e.g. 0xFF123456 gives alpha 255, red 0x12, green 0x34,
            // blue 0x56.
            this.alpha = argb >>> 24 & 0xff;
            this.red = argb >>> 16 & 0xff;
            this.green = argb >>> 8 & 0xff;
            this.blue = argb & 0xff;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            // Returns the wrapper rather than the delegate's result, so chained setters keep
            // passing through the wrapper and a chained setColor is still overridden.
            delegate.addVertex(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            // The incoming channel arguments are ignored.
            delegate.setColor(this.red, this.green, this.blue, this.alpha);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            delegate.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u1, int v1) {
            delegate.setUv1(u1, v1);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u2, int v2) {
            delegate.setUv2(u2, v2);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            delegate.setNormal(x, y, z);
            return this;
        }
    }

    private QuarkDyeItemOverlayRenderer() {
    }
}
