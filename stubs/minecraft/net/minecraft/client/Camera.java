// Stand-in for Minecraft 1.21.1: net.minecraft.client.Camera (plain: the host sets position and rotation).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    /**
     * Stores only the angles; Minecraft also updates the camera's rotation quaternion and look
     * vectors.
     */
    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 getPosition() {
        return position;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }
}
