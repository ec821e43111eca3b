// Stand-in for Minecraft 1.21.1: net.minecraft.world.inventory.AbstractContainerMenu (plain, written from the mod's calls).
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
}
