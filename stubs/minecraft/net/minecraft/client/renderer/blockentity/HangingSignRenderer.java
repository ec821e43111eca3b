// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.blockentity.HangingSignRenderer (its model; the renderer is named in a mixin handler only).
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;

public abstract class HangingSignRenderer extends SignRenderer {
    /**
     * Unlike the game's model, this one has no plank or chain parts, only root.
     */
    public static final class HangingSignModel extends Model {
        public final ModelPart root;

        public HangingSignModel(ModelPart root) {
            super(RenderType::entityCutoutNoCull);
            this.root = root;
        }

        public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
            root.render(poseStack, consumer, light, overlay, color);
        }
    }
}
