// Stand-in for Minecraft 1.21.1: com.mojang.blaze3d.vertex.VertexFormat (plain, written from the mod's calls).
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        LINES,
        QUADS
    }
}
