// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.texture.TextureAtlas (plain: sprites take 16x16 cells of a 1024x1024 sheet in first-asked order).
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    private static final int CELLS = 64;
    private final ResourceLocation location;
    public final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    /**
     * Any new name gets a fresh cell here; the game's atlas returns its missing sprite for names
     * it was not stitched with.
     */
    public TextureAtlasSprite getSprite(ResourceLocation name) {
        return sprites.computeIfAbsent(name, key -> {
            int cell = sprites.size();
            float u = (float) (cell % CELLS) / CELLS;
            float v = (float) (cell / CELLS) / CELLS;
            return new TextureAtlasSprite(location, key, u, u + 1.0F / CELLS, v, v + 1.0F / CELLS);
        });
    }
}
