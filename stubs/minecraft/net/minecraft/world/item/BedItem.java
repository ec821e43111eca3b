// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.BedItem (plain, written from the mod's calls).
package net.minecraft.world.item;

public class BedItem extends net.minecraft.world.item.BlockItem {
}
