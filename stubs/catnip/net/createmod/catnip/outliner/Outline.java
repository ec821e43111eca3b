// Stand-in for Catnip (net.createmod.catnip): outliner.Outline and its OutlineParams (plain: an outline drawn by its kind, with the face textures its params carry).
package net.createmod.catnip.outliner;

import com.mojang.blaze3d.vertex.PoseStack;
import net.createmod.catnip.render.BindableTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

public abstract class Outline {
    protected final OutlineParams params = new OutlineParams();

    public OutlineParams getParams() {
        return params;
    }

    public abstract void render(PoseStack poseStack, MultiBufferSource buffers, Vec3 camera);

    public static class OutlineParams {
        public BindableTexture faceTexture;
        public BindableTexture highlightedFaceTexture;

        public OutlineParams withFaceTexture(BindableTexture texture) {
            return withFaceTextures(texture, texture);
        }

        public OutlineParams withFaceTextures(BindableTexture texture, BindableTexture highlightTexture) {
            this.faceTexture = texture;
            this.highlightedFaceTexture = highlightTexture;
            return this;
        }
    }
}
