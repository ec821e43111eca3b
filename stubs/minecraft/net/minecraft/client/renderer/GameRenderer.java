// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.GameRenderer (plain, written from the mod's calls).
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() {
        return mainCamera;
    }
}
