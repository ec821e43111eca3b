// Stand-in for Minecraft 1.21.1: com.mojang.blaze3d.vertex.BufferBuilder (plain: records every vertex it is given).
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores vertices as objects with no vertex format, so unset fields keep their defaults (colour
 * -1), whereas Minecraft's builder rejects a vertex missing an element of its format.
 */
public class BufferBuilder implements VertexConsumer {
    public final List<Vertex> vertices = new ArrayList<>();

    private Vertex last() {
        return vertices.get(vertices.size() - 1);
    }

    public VertexConsumer addVertex(float x, float y, float z) {
        Vertex vertex = new Vertex();
        vertex.x = x;
        vertex.y = y;
        vertex.z = z;
        vertices.add(vertex);
        return this;
    }

    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        last().color = alpha << 24 | red << 16 | green << 8 | blue;
        return this;
    }

    public VertexConsumer setUv(float u, float v) {
        last().u = u;
        last().v = v;
        return this;
    }

    public VertexConsumer setUv1(int u, int v) {
        last().overlay = u | v << 16;
        return this;
    }

    public VertexConsumer setUv2(int u, int v) {
        last().light = u | v << 16;
        return this;
    }

    public VertexConsumer setNormal(float x, float y, float z) {
        Vertex vertex = last();
        vertex.nx = x;
        vertex.ny = y;
        vertex.nz = z;
        return this;
    }

    public static final class Vertex {
        public float x, y, z, u, v, nx, ny, nz;
        public int color = -1, overlay, light;

        public String toString() {
            return String.format("(%.4f %.4f %.4f) #%08X uv(%.4f %.4f) o%d l%d n(%.2f %.2f %.2f)", x, y, z, color, u, v, overlay, light, nx, ny, nz);
        }
    }
}
