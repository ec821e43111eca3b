// Stand-in for Create (com.simibubi.create): AllSpecialTextures (plain, written from the mod's calls).
package com.simibubi.create;

import net.createmod.catnip.render.BindableTexture;
import net.minecraft.resources.ResourceLocation;

public enum AllSpecialTextures implements BindableTexture {
    GLUE("glue.png");

    private final ResourceLocation location;

    AllSpecialTextures(String file) {
        this.location = ResourceLocation.fromNamespaceAndPath("create", "textures/special/" + file);
    }

    @Override
    public ResourceLocation getLocation() {
        return location;
    }
}
