// Stand-in for Minecraft 1.21.1: net.minecraft.client.model.geom.ModelPart (plain, written from the mod's calls).
package net.minecraft.client.model.geom;

public class ModelPart {
    public static class Cube {
    }
}
