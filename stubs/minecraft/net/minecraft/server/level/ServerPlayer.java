// Stand-in for Minecraft 1.21.1: net.minecraft.server.level.ServerPlayer (plain, written from the mod's calls).
package net.minecraft.server.level;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
}
