// Stand-in for Catnip (net.createmod.catnip): render.BindableTexture (plain, written from the mod's calls).
package net.createmod.catnip.render;

public interface BindableTexture {
}
