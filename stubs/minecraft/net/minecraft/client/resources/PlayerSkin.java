// Stand-in for Minecraft 1.21.1: net.minecraft.client.resources.PlayerSkin (plain, written from the mod's calls).
package net.minecraft.client.resources;

public class PlayerSkin {
    public enum Model {
        ;
    }
}
