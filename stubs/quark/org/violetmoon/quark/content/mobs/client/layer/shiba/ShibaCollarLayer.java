// Stand-in for Quark (org.violetmoon.quark): content.mobs.client.layer.shiba.ShibaCollarLayer (plain: a tame Shiba's model drawn again with the collar texture in its collar colour).
package org.violetmoon.quark.content.mobs.client.layer.shiba;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import org.violetmoon.quark.content.mobs.entity.Shiba;

public class ShibaCollarLayer extends RenderLayer<Shiba, EntityModel<Shiba>> {
    private static final ResourceLocation COLLAR = ResourceLocation.fromNamespaceAndPath("quark", "textures/model/entity/shiba/collar.png");

    public ShibaCollarLayer(RenderLayerParent<Shiba, EntityModel<Shiba>> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int light, Shiba shiba, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (shiba.isTame() && !shiba.isInvisible()) {
            int color = shiba.getCollarColor().getTextureDiffuseColor();
            getParentModel().renderToBuffer(poseStack, buffers.getBuffer(RenderType.entityCutoutNoCull(COLLAR)), light, OverlayTexture.NO_OVERLAY, color);
        }
    }
}
