// Stand-in for Quark (org.violetmoon.quark): content.mobs.client.render.entity.FoxhoundRenderer (plain: a one-box dog model, with the collar layer).
package org.violetmoon.quark.content.mobs.client.render.entity;

import java.util.List;
import java.util.Map;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import org.violetmoon.quark.content.mobs.client.layer.foxhound.FoxhoundCollarLayer;
import org.violetmoon.quark.content.mobs.entity.Foxhound;

public class FoxhoundRenderer extends LivingEntityRenderer<Foxhound, EntityModel<Foxhound>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("quark", "textures/model/entity/foxhound/foxhound.png");

    public FoxhoundRenderer(EntityRendererProvider.Context context) {
        super(new HierarchicalModel<Foxhound>() {
            private final ModelPart body = new ModelPart(List.of(new ModelPart.Cube(0, 0, -3, 14, -5, 6, 6, 10, 64, 32)), Map.of());

            public ModelPart root() {
                return body;
            }

            public void setupAnim(Foxhound entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
            }
        });
        addLayer(new FoxhoundCollarLayer(this));
    }

    @Override
    public ResourceLocation getTextureLocation(Foxhound entity) {
        return TEXTURE;
    }
}
