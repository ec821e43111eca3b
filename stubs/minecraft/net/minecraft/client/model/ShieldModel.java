// Stand-in for Minecraft 1.21.1: net.minecraft.client.model.ShieldModel (plain: the plate and the handle, one box each).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;

public class ShieldModel extends Model {
    private final ModelPart plate = new ModelPart(List.of(new ModelPart.Cube(0, 0, -6, -11, -2, 12, 22, 1, 64, 64)), Map.of());
    private final ModelPart handle = new ModelPart(List.of(new ModelPart.Cube(26, 0, -1, -3, -1, 2, 6, 6, 64, 64)), Map.of());

    /**
     * Built with no baked root part here, unlike Minecraft's ShieldModel, which takes its parts
     * from a root.
     */
    public ShieldModel() {
        super(RenderType::entitySolid);
    }

    public ModelPart plate() {
        return plate;
    }

    public ModelPart handle() {
        return handle;
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
        plate.render(poseStack, consumer, light, overlay, color);
        handle.render(poseStack, consumer, light, overlay, color);
    }
}
