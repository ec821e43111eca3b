// Stand-in for Minecraft 1.21.1: net.minecraft.client.model.ShulkerModel (plain: parts are the root's children base, lid, head).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;

public class ShulkerModel<T extends Entity> extends EntityModel<T> {
    private final ModelPart base, lid, head;

    public ShulkerModel(ModelPart root) {
        super(RenderType::entityCutoutNoCullZOffset);
        base = root.getChild("base");
        lid = root.getChild("lid");
        head = root.getChild("head");
    }

    public ModelPart getLid() {
        return lid;
    }

    /**
     * Only the head turns in this stub; Minecraft's ShulkerModel also lifts and twists the lid
     * from the shulker's peek amount.
     */
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.xRot = (float) Math.toRadians(headPitch);
        head.yRot = (float) Math.toRadians(netHeadYaw);
    }

    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
        base.render(poseStack, consumer, light, overlay, color);
        lid.render(poseStack, consumer, light, overlay, color);
        head.render(poseStack, consumer, light, overlay, color);
    }
}
