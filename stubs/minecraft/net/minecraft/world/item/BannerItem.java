// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.BannerItem (plain, written from the mod's calls).
package net.minecraft.world.item;

public class BannerItem extends net.minecraft.world.item.BlockItem {
}
