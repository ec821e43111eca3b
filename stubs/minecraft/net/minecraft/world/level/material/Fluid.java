// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.material.Fluid (plain, written from the mod's calls).
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState defaultState = new FluidState(this);

    public FluidState defaultFluidState() {
        return defaultState;
    }
}
