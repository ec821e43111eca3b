// Stand-in for EpicDecorLite (com.psxga.epicdecorlite): the mod class, its id helper and the mixin gate.
package com.psxga.epicdecorlite;

import net.minecraft.resources.ResourceLocation;

public final class EpicDecorLite {
    public static final String MOD_ID = "epicdecorlite";

    private EpicDecorLite() {
    }

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
