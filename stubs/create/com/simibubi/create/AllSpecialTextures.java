// Stand-in for Create (com.simibubi.create): AllSpecialTextures (plain, written from the mod's calls).
package com.simibubi.create;

import net.createmod.catnip.render.BindableTexture;

public enum AllSpecialTextures implements BindableTexture {
    GLUE
}
