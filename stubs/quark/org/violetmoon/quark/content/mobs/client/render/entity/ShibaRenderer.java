// Stand-in for Quark (org.violetmoon.quark): content.mobs.client.render.entity.ShibaRenderer (plain: a one-box dog model, with the collar layer).
package org.violetmoon.quark.content.mobs.client.render.entity;

import java.util.List;
import java.util.Map;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import org.violetmoon.quark.content.mobs.client.layer.shiba.ShibaCollarLayer;
import org.violetmoon.quark.content.mobs.entity.Shiba;

public class ShibaRenderer extends LivingEntityRenderer<Shiba, EntityModel<Shiba>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("quark", "textures/model/entity/shiba/shiba.png");

    public ShibaRenderer(EntityRendererProvider.Context context) {
        // The context is ignored in this stub; Quark's renderer bakes its own Shiba model from it.
        super(dogModel());
        addLayer(new ShibaCollarLayer(this));
    }

    // The one-box dog model Quark's dogs share here.
    static <T extends Entity> HierarchicalModel<T> dogModel() {
        return new HierarchicalModel<T>() {
            private final ModelPart body = new ModelPart(List.of(new ModelPart.Cube(0, 0, -3, 14, -5, 6, 6, 10, 64, 32)), Map.of());

            public ModelPart root() {
                return body;
            }

            public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
            }
        };
    }

    @Override
    public ResourceLocation getTextureLocation(Shiba entity) {
        return TEXTURE;
    }
}
