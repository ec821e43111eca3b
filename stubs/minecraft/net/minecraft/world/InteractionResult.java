// Stand-in for Minecraft 1.21.1: net.minecraft.world.InteractionResult (plain, written from the mod's calls).
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL;

    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME;
    }
}
