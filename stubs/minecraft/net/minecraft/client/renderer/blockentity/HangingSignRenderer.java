// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.blockentity.HangingSignRenderer (plain, written from the mod's calls).
package net.minecraft.client.renderer.blockentity;

public class HangingSignRenderer extends net.minecraft.client.renderer.blockentity.SignRenderer {
    public static class HangingSignModel extends net.minecraft.client.model.Model {
    }
}
