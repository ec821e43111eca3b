// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.RenderStateShard (plain value objects with a name).
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderStateShard {
    public static final RenderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_SHADER = new RenderStateShard("rendertype_entity_translucent");
    public static final RenderStateShard RENDERTYPE_ENTITY_CUTOUT_NO_CULL_SHADER = new RenderStateShard("rendertype_entity_cutout_no_cull");
    public static final RenderStateShard NO_TRANSPARENCY = new RenderStateShard("no_transparency");
    public static final RenderStateShard TRANSLUCENT_TRANSPARENCY = new RenderStateShard("translucent_transparency");
    public static final RenderStateShard NO_CULL = new RenderStateShard("no_cull");
    public static final RenderStateShard LIGHTMAP = new RenderStateShard("lightmap");
    public static final RenderStateShard OVERLAY = new RenderStateShard("overlay");
    public static final RenderStateShard COLOR_WRITE = new RenderStateShard("color_write");
    public static final RenderStateShard POLYGON_OFFSET_LAYERING = new RenderStateShard("polygon_offset_layering");
    protected final String name;

    public RenderStateShard(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }

    public static class TextureStateShard extends RenderStateShard {
        public final ResourceLocation texture;

        /**
         * blur and mipmap are ignored here; Minecraft's shard sets the texture filter from them
         * when it binds the texture.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture[" + texture + "]");
            this.texture = texture;
        }
    }
}
