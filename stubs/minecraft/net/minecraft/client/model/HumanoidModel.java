// Stand-in for Minecraft 1.21.1: net.minecraft.client.model.HumanoidModel (plain: parts are the root's children head, hat, body, right_arm, left_arm, right_leg, left_leg).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head, hat, body, rightArm, leftArm, rightLeg, leftLeg;
    public boolean crouching;
    public float swimAmount;

    public HumanoidModel(ModelPart root) {
        head = root.getChild("head");
        hat = root.getChild("hat");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    private List<ModelPart> parts() {
        return List.of(head, hat, body, rightArm, leftArm, rightLeg, leftLeg);
    }

    /**
     * A reduced pose in this stub: head look, a walk swing, a crouch tilt and a right-arm attack
     * swing only; Minecraft's also handles arm poses, riding, swimming and the idle arm bob.
     */
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.yRot = (float) Math.toRadians(netHeadYaw);
        head.xRot = (float) Math.toRadians(headPitch);
        float swing = (float) Math.cos(limbSwing * 0.6662F) * limbSwingAmount;
        rightArm.xRot = -swing;
        leftArm.xRot = swing;
        rightLeg.xRot = swing * 1.4F;
        leftLeg.xRot = -swing * 1.4F;
        body.xRot = crouching ? 0.5F : 0.0F;
        if (crouching) {
            rightArm.xRot += 0.4F;
            leftArm.xRot += 0.4F;
        }
        if (attackTime > 0.0F) {
            rightArm.xRot -= (float) Math.sin(attackTime * Math.PI) * 1.2F;
        }
        hat.xRot = head.xRot;
        hat.yRot = head.yRot;
        hat.zRot = head.zRot;
    }

    public void copyPropertiesTo(HumanoidModel<T> other) {
        super.copyPropertiesTo(other);
        other.crouching = crouching;
        other.swimAmount = swimAmount;
        List<ModelPart> from = parts(), to = other.parts();
        for (int i = 0; i < from.size(); i++) {
            ModelPart a = from.get(i), b = to.get(i);
            b.x = a.x;
            b.y = a.y;
            b.z = a.z;
            b.xRot = a.xRot;
            b.yRot = a.yRot;
            b.zRot = a.zRot;
        }
    }

    public void setAllVisible(boolean visible) {
        for (ModelPart part : parts()) {
            part.visible = visible;
        }
    }

    public void translateToHand(HumanoidArm arm, PoseStack poseStack) {
        (arm == HumanoidArm.RIGHT ? rightArm : leftArm).translateAndRotate(poseStack);
    }

    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
        for (ModelPart part : parts()) {
            part.render(poseStack, consumer, light, overlay, color);
        }
    }
}
