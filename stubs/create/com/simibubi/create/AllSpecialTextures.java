// Stand-in for Create (com.simibubi.create): AllSpecialTextures (plain: the outline face textures, found under textures/special/).
package com.simibubi.create;

import java.util.Locale;
import net.createmod.catnip.render.BindableTexture;
import net.minecraft.resources.ResourceLocation;

public enum AllSpecialTextures implements BindableTexture {
    GLUE,
    CHECKERED,
    HIGHLIGHT_CHECKERED;

    @Override
    public ResourceLocation getLocation() {
        return ResourceLocation.fromNamespaceAndPath(Create.ID, "textures/special/" + name().toLowerCase(Locale.ROOT) + ".png");
    }
}
