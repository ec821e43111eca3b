// Stand-in for Quark (org.violetmoon.quark): content.mobs.client.render.entity.FoxhoundRenderer (plain: a one-box dog model, with the collar layer).
package org.violetmoon.quark.content.mobs.client.render.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import org.violetmoon.quark.content.mobs.client.layer.foxhound.FoxhoundCollarLayer;
import org.violetmoon.quark.content.mobs.entity.Foxhound;

public class FoxhoundRenderer extends LivingEntityRenderer<Foxhound, EntityModel<Foxhound>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("quark", "textures/model/entity/foxhound/foxhound.png");

    public FoxhoundRenderer(EntityRendererProvider.Context context) {
        super(ShibaRenderer.dogModel());
        addLayer(new FoxhoundCollarLayer(this));
    }

    @Override
    public ResourceLocation getTextureLocation(Foxhound entity) {
        // Every Foxhound gets this one texture in this stub, while Quark's renderer chooses the
        // texture for each Foxhound from its state.
        return TEXTURE;
    }
}
