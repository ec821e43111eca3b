// Stand-in for Catnip (net.createmod.catnip): outliner.AABBOutline (plain: a box's twelve edges as white lines, and its six faces in the face texture when one is set).
package net.createmod.catnip.outliner;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

public class AABBOutline extends Outline {
    private final AABB bb;

    public AABBOutline(AABB bb) {
        this.bb = bb;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, Vec3 camera) {
        AABB box = bb.move(-camera.x, -camera.y, -camera.z);
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        Matrix4f pose = poseStack.last().pose();
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        // Along each axis run four edges, one at each corner of the other two axes.
        for (int axis = 0; axis < 3; axis++) {
            for (int corner = 0; corner < 4; corner++) {
                double[] from = new double[3];
                from[axis] = min[axis];
                from[(axis + 1) % 3] = (corner & 1) == 0 ? min[(axis + 1) % 3] : max[(axis + 1) % 3];
                from[(axis + 2) % 3] = (corner & 2) == 0 ? min[(axis + 2) % 3] : max[(axis + 2) % 3];
                double[] to = from.clone();
                to[axis] = max[axis];
                float nx = axis == 0 ? 1 : 0, ny = axis == 1 ? 1 : 0, nz = axis == 2 ? 1 : 0;
                // Edges are always white here and of one width, unlike Catnip, which draws them in
                // the colour and line width set on the params.
                lines.addVertex(pose, (float) from[0], (float) from[1], (float) from[2]).setColor(-1).setNormal(nx, ny, nz);
                lines.addVertex(pose, (float) to[0], (float) to[1], (float) to[2]).setColor(-1).setNormal(nx, ny, nz);
            }
        }
        if (params.faceTexture == null) {
            return;
        }
        VertexConsumer faces = buffers.getBuffer(RenderType.entityTranslucent(params.faceTexture.getLocation()));
        for (Direction face : Direction.values()) {
            int axis = face.getAxis().ordinal();
            for (int corner = 0; corner < 4; corner++) {
                int u = corner == 1 || corner == 2 ? 1 : 0;
                int v = corner >= 2 ? 1 : 0;
                double[] point = new double[3];
                point[axis] = face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? max[axis] : min[axis];
                point[(axis + 1) % 3] = u == 1 ? max[(axis + 1) % 3] : min[(axis + 1) % 3];
                point[(axis + 2) % 3] = v == 1 ? max[(axis + 2) % 3] : min[(axis + 2) % 3];
                faces.addVertex(pose, (float) point[0], (float) point[1], (float) point[2]).setColor(-1).setUv(u, v)
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.pack(15, 15)).setNormal(face.getStepX(), face.getStepY(), face.getStepZ());
            }
        }
    }
}
