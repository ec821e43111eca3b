// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.texture.TextureManager (plain: keeps the registered textures by location).
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final Map<String, Integer> prefixRegister = new HashMap<>();

    public void register(ResourceLocation location, AbstractTexture texture) {
        AbstractTexture old = byPath.put(location, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    public ResourceLocation register(String prefix, DynamicTexture texture) {
        int id = prefixRegister.merge(prefix, 1, Integer::sum);
        ResourceLocation location = ResourceLocation.withDefaultNamespace(String.format("dynamic/%s_%d", prefix, id));
        register(location, texture);
        return location;
    }

    /**
     * An unknown location gives null here; the game's getTexture creates and registers a texture
     * for it.
     */
    public AbstractTexture getTexture(ResourceLocation location) {
        return byPath.get(location);
    }

    public void release(ResourceLocation location) {
        AbstractTexture texture = byPath.remove(location);
        if (texture != null) {
            texture.close();
        }
    }
}
