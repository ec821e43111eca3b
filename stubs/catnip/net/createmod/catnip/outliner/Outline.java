// Stand-in for Catnip (net.createmod.catnip): outliner.Outline and its OutlineParams (plain, written from the mod's calls).
package net.createmod.catnip.outliner;

import net.createmod.catnip.render.BindableTexture;

public abstract class Outline {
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
