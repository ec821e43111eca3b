// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.player.Abilities (plain, written from the mod's calls).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
    public boolean mayBuild = true;
}
