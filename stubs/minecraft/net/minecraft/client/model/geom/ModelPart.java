// Stand-in for Minecraft 1.21.1: net.minecraft.client.model.geom.ModelPart (plain: real cubes and children, rendered through the pose).
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ModelPart {
    public float x, y, z, xRot, yRot, zRot;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart part = children.get(name);
        if (part == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return part;
    }

    /**
     * No scaling here: Minecraft's ModelPart also applies its x, y and z scale after the rotation.
     */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay) {
        render(poseStack, consumer, light, overlay, -1);
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
        if (!visible || cubes.isEmpty() && children.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        translateAndRotate(poseStack);
        if (!skipDraw) {
            for (Cube cube : cubes) {
                cube.compile(poseStack.last(), consumer, light, overlay, color);
            }
        }
        for (ModelPart child : children.values()) {
            child.render(poseStack, consumer, light, overlay, color);
        }
        poseStack.popPose();
    }

    public static class Cube {
        private final List<float[]> faces = new ArrayList<>();

        /**
         * This stub always builds all six faces with no inflation or mirroring, where Minecraft's
         * Cube also takes grow sizes, a mirror flag and the set of faces to build.
         */
        public Cube(int texU, int texV, float x, float y, float z, float width, float height, float depth, float texWidth, float texHeight) {
            float[] min = {x, y, z};
            float[] size = {width, height, depth};
            float w = width, h = height, d = depth;
            face(min, size, 0, true, texU, texV + d, d, h, texWidth, texHeight);
            face(min, size, 0, false, texU + d + w, texV + d, d, h, texWidth, texHeight);
            face(min, size, 1, false, texU + d, texV, w, d, texWidth, texHeight);
            face(min, size, 1, true, texU + d + w, texV, w, d, texWidth, texHeight);
            face(min, size, 2, false, texU + d, texV + d, w, h, texWidth, texHeight);
            face(min, size, 2, true, texU + d + d + w, texV + d, w, h, texWidth, texHeight);
        }

        private void face(float[] min, float[] size, int axis, boolean positive, float u, float v, float uSize, float vSize, float texWidth, float texHeight) {
            float[] face = new float[22];
            face[0] = axis;
            face[1] = positive ? 1 : -1;
            int b = (axis + 1) % 3, c = (axis + 2) % 3;
            int[][] corners = positive ? new int[][]{{0, 0}, {1, 0}, {1, 1}, {0, 1}} : new int[][]{{0, 0}, {0, 1}, {1, 1}, {1, 0}};
            int[][] uvs = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
            for (int i = 0; i < 4; i++) {
                int at = 2 + i * 5;
                face[at + axis] = min[axis] + (positive ? size[axis] : 0);
                face[at + b] = min[b] + corners[i][0] * size[b];
                face[at + c] = min[c] + corners[i][1] * size[c];
                face[at + 3] = (u + uvs[i][0] * uSize) / texWidth;
                face[at + 4] = (v + uvs[i][1] * vSize) / texHeight;
            }
            faces.add(face);
        }

        public void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, int color) {
            Vector3f position = new Vector3f();
            Vector3f normal = new Vector3f();
            for (float[] face : faces) {
                normal.zero().setComponent((int) face[0], face[1]);
                pose.transformNormal(normal.x, normal.y, normal.z, normal);
                for (int i = 0; i < 4; i++) {
                    int at = 2 + i * 5;
                    pose.pose().transformPosition(face[at] / 16.0F, face[at + 1] / 16.0F, face[at + 2] / 16.0F, position);
                    consumer.addVertex(position.x, position.y, position.z, color, face[at + 3], face[at + 4], overlay, light, normal.x, normal.y, normal.z);
                }
            }
        }
    }
}
