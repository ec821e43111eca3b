// Stand-in for Minecraft 1.21.1: net.minecraft.client.player.LocalPlayer (plain, written from the mod's calls).
package net.minecraft.client.player;

public class LocalPlayer extends net.minecraft.client.player.AbstractClientPlayer {
}
