// Stand-in for Minecraft 1.21.1: net.minecraft.client.player.AbstractClientPlayer (plain, written from the mod's calls).
package net.minecraft.client.player;

public abstract class AbstractClientPlayer extends net.minecraft.world.entity.player.Player {
}
