// Stand-in for Minecraft 1.21.1: net.minecraft.server.packs.resources.ResourceManager (plain: resources are the classpath's assets/<namespace>/<path>).
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    default Optional<Resource> getResource(ResourceLocation location) {
        // Classpath only; Minecraft searches the loaded packs.
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        return Optional.ofNullable(ResourceManager.class.getClassLoader().getResource(path)).map(Resource::new);
    }

    default InputStream open(ResourceLocation location) throws IOException {
        return getResource(location).orElseThrow(() -> new FileNotFoundException(location.toString())).open();
    }
}
