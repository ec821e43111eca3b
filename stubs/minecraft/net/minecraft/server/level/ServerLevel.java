// Stand-in for Minecraft 1.21.1: net.minecraft.server.level.ServerLevel (plain, written from the mod's calls).
package net.minecraft.server.level;

public class ServerLevel extends net.minecraft.world.level.Level {
}
