// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.entity.layers.WolfCollarLayer (mixin target only; nothing constructs it here).
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.animal.Wolf;

public abstract class WolfCollarLayer extends RenderLayer<Wolf, EntityModel<Wolf>> {
    public WolfCollarLayer(RenderLayerParent<Wolf, EntityModel<Wolf>> renderer) {
        super(renderer);
    }
}
