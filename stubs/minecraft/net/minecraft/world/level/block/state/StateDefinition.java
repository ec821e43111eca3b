// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.state.StateDefinition (plain, written from the mod's calls).
package net.minecraft.world.level.block.state;

public class StateDefinition<O, S> {
    public static class Builder<O, S> {
    }
}
