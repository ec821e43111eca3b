// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.material.Fluids (plain: empty and still water, registered under their vanilla ids).
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;

public class Fluids {
    public static final Fluid EMPTY = register("empty");
    public static final Fluid WATER = register("water");

    static {
        // Minecraft loads this tag from data packs instead.
        BuiltInRegistries.FLUID.addToTag(FluidTags.WATER, WATER);
    }

    private static Fluid register(String id) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(id), new Fluid());
    }
}
