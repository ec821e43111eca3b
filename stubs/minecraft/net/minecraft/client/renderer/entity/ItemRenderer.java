// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.entity.ItemRenderer (plain, written from the mod's calls).
package net.minecraft.client.renderer.entity;

public class ItemRenderer {
}
