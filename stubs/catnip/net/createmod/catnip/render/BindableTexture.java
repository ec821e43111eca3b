// Stand-in for Catnip (net.createmod.catnip): render.BindableTexture (plain: a texture found by its location).
package net.createmod.catnip.render;

import net.minecraft.resources.ResourceLocation;

public interface BindableTexture {
    ResourceLocation getLocation();
}
