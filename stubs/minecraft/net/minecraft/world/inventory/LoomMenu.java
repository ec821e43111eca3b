// Stand-in for Minecraft 1.21.1: net.minecraft.world.inventory.LoomMenu (plain, written from the mod's calls).
package net.minecraft.world.inventory;

public class LoomMenu extends net.minecraft.world.inventory.AbstractContainerMenu {
}
