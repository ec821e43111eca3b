// Stand-in for Create (com.simibubi.create): content.contraptions.glue.SuperGlueSelectionHandler, the mixin target and gate (plain).
package com.simibubi.create.content.contraptions.glue;

import com.simibubi.create.AllSpecialTextures;

import net.createmod.catnip.outliner.Outline;

public class SuperGlueSelectionHandler {
    public final Outline.OutlineParams selection = new Outline.OutlineParams();

    public void tick() {
        selection.withFaceTextures(AllSpecialTextures.GLUE, AllSpecialTextures.GLUE);
    }

    public void confirm() {
        selection.withFaceTextures(AllSpecialTextures.GLUE, AllSpecialTextures.GLUE);
    }
}
