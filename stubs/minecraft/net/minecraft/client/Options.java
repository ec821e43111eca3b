// Stand-in for Minecraft 1.21.1: net.minecraft.client.Options (plain, written from the mod's calls).
package net.minecraft.client;

public class Options {
}
