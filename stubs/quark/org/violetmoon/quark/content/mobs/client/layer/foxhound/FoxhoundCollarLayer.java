// Stand-in for Quark (org.violetmoon.quark): content.mobs.client.layer.foxhound.FoxhoundCollarLayer (plain: a tame Foxhound's model drawn again with the collar texture in its collar colour).
package org.violetmoon.quark.content.mobs.client.layer.foxhound;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import org.violetmoon.quark.content.mobs.entity.Foxhound;

public class FoxhoundCollarLayer extends RenderLayer<Foxhound, EntityModel<Foxhound>> {
    private static final ResourceLocation COLLAR = ResourceLocation.fromNamespaceAndPath("quark", "textures/model/entity/foxhound/collar.png");

    public FoxhoundCollarLayer(RenderLayerParent<Foxhound, EntityModel<Foxhound>> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int light, Foxhound foxhound, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (foxhound.isTame() && !foxhound.isInvisible()) {
            int color = foxhound.getCollarColor().getTextureDiffuseColor();
            getParentModel().renderToBuffer(poseStack, buffers.getBuffer(RenderType.entityCutoutNoCull(COLLAR)), light, OverlayTexture.NO_OVERLAY, color);
        }
    }
}
