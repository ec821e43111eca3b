// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.RenderType (plain value objects with a name and state).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> MADE = new HashMap<>();
    public final CompositeState state;

    private RenderType(String name, CompositeState state) {
        super(name);
        this.state = state;
    }

    /**
     * Only the name and state are kept; the format, mode, buffer size and crumbling and sorting
     * flags are dropped, where Minecraft builds and draws buffers with them.
     */
    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, state);
    }

    private static RenderType made(String name, ResourceLocation texture, VertexFormat.Mode mode) {
        // Types built here hold only a texture shard, none of the shader, transparency, lightmap
        // or overlay state Minecraft gives them.
        return MADE.computeIfAbsent(name + "/" + texture, key -> {
            CompositeState.CompositeStateBuilder builder = CompositeState.builder();
            if (texture != null) {
                builder.setTextureState(new TextureStateShard(texture, false, false));
            }
            return create(name, DefaultVertexFormat.NEW_ENTITY, mode, 256, true, false, builder.createCompositeState(false));
        });
    }

    public ResourceLocation texture() {
        for (RenderStateShard shard : state.states) {
            if (shard instanceof TextureStateShard texture) {
                return texture.texture;
            }
        }
        return null;
    }

    public String toString() {
        return name + state.states;
    }

    public static RenderType cutout() {
        return made("cutout", TextureAtlas.LOCATION_BLOCKS, VertexFormat.Mode.QUADS);
    }

    public static RenderType lines() {
        return made("lines", null, VertexFormat.Mode.LINES);
    }

    public static RenderType debugQuads() {
        return made("debug_quads", null, VertexFormat.Mode.QUADS);
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        return made("entity_solid", texture, VertexFormat.Mode.QUADS);
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return made("entity_cutout", texture, VertexFormat.Mode.QUADS);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return made("entity_cutout_no_cull", texture, VertexFormat.Mode.QUADS);
    }

    public static RenderType entityCutoutNoCullZOffset(ResourceLocation texture) {
        return made("entity_cutout_no_cull_z_offset", texture, VertexFormat.Mode.QUADS);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return made("entity_translucent", texture, VertexFormat.Mode.QUADS);
    }

    public static RenderType entityTranslucentCull(ResourceLocation texture) {
        return made("entity_translucent_cull", texture, VertexFormat.Mode.QUADS);
    }

    public static RenderType entityNoOutline(ResourceLocation texture) {
        return made("entity_no_outline", texture, VertexFormat.Mode.QUADS);
    }

    public static final class CompositeState {
        public final List<RenderStateShard> states;

        private CompositeState(List<RenderStateShard> states) {
            this.states = states;
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        public static final class CompositeStateBuilder {
            private final List<RenderStateShard> states = new ArrayList<>();

            /**
             * Each setter appends here, so setting one kind of state twice keeps both and
             * texture() finds the first; Minecraft's builder keeps one value per kind.
             */
            private CompositeStateBuilder add(RenderStateShard shard) {
                states.add(shard);
                return this;
            }

            public CompositeStateBuilder setShaderState(RenderStateShard shard) {
                return add(shard);
            }

            public CompositeStateBuilder setTextureState(RenderStateShard shard) {
                return add(shard);
            }

            public CompositeStateBuilder setTransparencyState(RenderStateShard shard) {
                return add(shard);
            }

            public CompositeStateBuilder setCullState(RenderStateShard shard) {
                return add(shard);
            }

            public CompositeStateBuilder setLightmapState(RenderStateShard shard) {
                return add(shard);
            }

            public CompositeStateBuilder setOverlayState(RenderStateShard shard) {
                return add(shard);
            }

            public CompositeStateBuilder setWriteMaskState(RenderStateShard shard) {
                return add(shard);
            }

            public CompositeStateBuilder setLayeringState(RenderStateShard shard) {
                return add(shard);
            }

            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(List.copyOf(states));
            }
        }
    }
}
