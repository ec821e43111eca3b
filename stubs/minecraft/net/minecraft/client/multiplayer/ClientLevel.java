// Stand-in for Minecraft 1.21.1: net.minecraft.client.multiplayer.ClientLevel (plain, written from the mod's calls).
package net.minecraft.client.multiplayer;

public class ClientLevel extends net.minecraft.world.level.Level {
}
