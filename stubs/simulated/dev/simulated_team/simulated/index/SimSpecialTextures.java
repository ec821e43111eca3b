// Stand-in for Create Simulated (dev.simulated_team.simulated): index.SimSpecialTextures (plain: the outline face textures, found under textures/special/).
package dev.simulated_team.simulated.index;

import java.util.Locale;
import net.createmod.catnip.render.BindableTexture;
import net.minecraft.resources.ResourceLocation;

public enum SimSpecialTextures implements BindableTexture {
    HONEY_GLUE;

    @Override
    public ResourceLocation getLocation() {
        return ResourceLocation.fromNamespaceAndPath("simulated", "textures/special/" + name().toLowerCase(Locale.ROOT) + ".png");
    }
}
