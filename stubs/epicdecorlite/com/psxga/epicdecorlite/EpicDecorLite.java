// Stand-in for EpicDecorLite (com.psxga.epicdecorlite): the mod class, its id helper and the mixin gate; initialising it adds the client's layer listener.
package com.psxga.epicdecorlite;

import com.psxga.epicdecorlite.client.EpicDecorLiteClient;
import host.Loader;
import net.minecraft.resources.ResourceLocation;

public final class EpicDecorLite {
    public static final String MOD_ID = "epicdecorlite";

    static {
        // The mod's client part adds its layer when the renderers are built, on the mod bus the loader gives it.
        Loader.MOD_BUS.addListener(EpicDecorLiteClient::addLayers);
    }

    private EpicDecorLite() {
    }

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
